// Stand-in for the JPush client's custom notification layout builder.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {
    public int statusBarDrawable;
    public int layoutIconDrawable;

    /**
     * The ids are ignored here, while JPush builds its notification layout from them.
     */
    public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
    }
}
