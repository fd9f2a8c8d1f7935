// Stand-in for the Umeng update agent: status 1 (no update) unless a test set an update (status 0).
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static UmengUpdateListener sListener;
    private static UpdateResponse sTestUpdate;

    /**
     * Ignored here; the Umeng agent checks only over Wi-Fi when this is true.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateCheckConfig(boolean check) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    /** Test call: the answer later update() calls give (null: no update). */
    public static void setTestUpdate(UpdateResponse response) {
        sTestUpdate = response;
    }

    public static void update(Context context) {
        final UmengUpdateListener listener = sListener;
        final UpdateResponse response = sTestUpdate;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onUpdateReturned(response != null ? 0 : 1, response));
        }
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle("发现新版本")
                .setMessage(response.version + "\n" + response.updateLog)
                .setNegativeButton("以后再说", null).show();
    }
}
