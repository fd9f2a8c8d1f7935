/*
 * Registers a JPush alias on the application context, built from a user id or a given push id,
 * with an optional comma-separated tag list.
 */
package com.app.jiaxiao.util;

import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.entiy.User;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushUtil {

    /**
     * An empty alias does nothing, and one invalid tag abandons the whole call rather than
     * dropping just that tag. Both public callers pass null for the tags.
     */
    private static void setPushAliasAndTag(String alias, String tag) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        Set<String> tagSet = new HashSet<String>();
        if (AppUtil.isNotEmpty(tag)) {
            String[] sArray = tag.split(",");
            for (String sTagItme : sArray) {
                if (!isValidTagAndAlias(sTagItme)) {
                    return;
                }
                tagSet.add(sTagItme);
            }
        }
        JPushInterface.setAliasAndTags(MyApplication.mContext, alias, tagSet);
    }


    public static boolean isValidTagAndAlias(String s) {
        // Accepts letters, digits, '_', '-' and characters in the CJK range 一 to 龥. The pattern is
        // compiled on every call.
        Pattern p = Pattern.compile("^[一-龥0-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    public static void setPushUser(User user) {
        // Ids of zero or below are not registered.
        if (user != null && user.id > 0) {
            Log.d("MyMain", "user.id:" + user.id);
            setPushAliasAndTag(String.valueOf(user.id), null);
        }
    }

    public static void setPushUser(String pushId) {
        if (pushId != null && pushId.length() > 0) {
            setPushAliasAndTag(pushId, null);
        }
    }
}
