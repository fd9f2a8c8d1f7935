/*
 * Android UI helpers: one shared progress dialog, a yes/no confirmation dialog, and a lookup that
 * picks the other id from a colon-separated id pair.
 */
package com.app.jiaxiao.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;

public class DemoUtil {

    /**
     * Shared by all callers, it keeps the Context it was first built with until
     * dismissProgressDialog clears it.
     */
    private static ProgressDialog mProgressDialog;


    public synchronized static void showProgressDialog(Context context, String title) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
        }

        // An empty title leaves any earlier title on the reused dialog.
        if (!TextUtils.isEmpty(title)) {
            mProgressDialog.setTitle(title);
        }
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("加载中，请稍候...");
        mProgressDialog.show();
    }

    public synchronized static void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Clearing the field makes the next show build a fresh dialog with the new Context.
        mProgressDialog = null;
    }

    /**
     * Only the positive button notifies the callback; the negative one just closes the dialog.
     */
    public static void showAlertDialog(Context context, String title, final DialogCallback callback) {
        new AlertDialog.Builder(context).setTitle(title).setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.onPositive();
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Splits cid on ':' and returns, as text, the part that differs from the signed-in open id.
     * For example, cid "12:34" with open id 12 gives id 34, then nameId 32 % 9 = 5, so the result
     * is "34". Null comes back when there is no auth info, for an id below 2, or when parsing
     * throws, since the exception is caught.
     */
    public static String getNickname(String cid) {
        String name = null;
        try {
            AuthInfo authInfo = AuthService.getInstance().latestAuthInfo();
            if (authInfo != null) {
                String[] ids = cid.split(":");
                long id = Long.parseLong(ids[0]) != authInfo.getOpenId() ? Long.parseLong(ids[0]) : Long.parseLong(ids[1]);
                // nameId is only a range check; the other participant's id is returned.
                int nameId = (int) (id - 2) % 9;
                if (nameId >= 0 && nameId < 9) {
                    name = id + "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    public interface DialogCallback {

        void onPositive();

    }
}
