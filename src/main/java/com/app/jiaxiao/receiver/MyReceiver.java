/*
 * Handles JPush broadcasts. Registration IDs and custom messages are only logged. A received
 * notification is re-broadcast within the app. An opened notification is first passed to
 * BaseActivity.ParesePushExra. When that returns false, the app opens MainActivity if it is
 * already running and LoadingActivity if it is not. The bundle from the last received notification
 * is kept in pushBundle and merged into the extras of those launches.
 */
package com.app.jiaxiao.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.app.jiaxiao.activity.LoadingActivity;
import com.app.jiaxiao.activity.MainActivity;
import com.app.jiaxiao.base.BaseActivity;

import java.util.List;

public class MyReceiver extends BroadcastReceiver {
	public static final String TAG = "MyReceiver";
	public Bundle pushBundle = null;
	public static final String RECEIVER_ACTION = "MyReveiver_Action";
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if(bundle == null){
			return;
		}
		String base = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.e(TAG, "MyReceiver1:base=" + base);
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.e(TAG, "接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.e(TAG, "接受到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
			// The same extras are re-sent under RECEIVER_ACTION. setPackage limits delivery to
			// receivers in this app's own package.
			Intent msgrcv = new Intent();
			msgrcv.setAction(RECEIVER_ACTION);
			msgrcv.setPackage(context.getPackageName());
			pushBundle = bundle;
			msgrcv.putExtras(bundle);
			context.sendBroadcast(msgrcv);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// Running means the top activity of some task belongs to this app's package. The extra
			// boolean passed to ParesePushExra below is used only in the not-running branch.
			if(appIsRunning(context)){
				Log.e(TAG, "MyReceiver1");
				Log.e(TAG, "MyReceiver1:bundle=" + bundle.getString("pushCode"));
				boolean isRead = BaseActivity.ParesePushExra(context, bundle);
				if(!isRead){
					Intent i = new Intent(context, MainActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
					// non-activity context.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if(pushBundle != null){
						i.putExtras(pushBundle);
					}
					// Extras are added in this order, so on a duplicate key the opened
					// notification's value replaces the one from pushBundle.
					i.putExtras(bundle);
					context.startActivity(i);
				}
			}else{
				if (bundle.getString(JPushInterface.EXTRA_EXTRA) != null) {
					boolean isRead = BaseActivity.ParesePushExra(context, bundle, true);
					if(!isRead){
						Intent i = new Intent(context, LoadingActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if(pushBundle != null){
							i.putExtras(pushBundle);
						}
						i.putExtras(bundle);
						context.startActivity(i);
					}
				} else if(bundle.getString(JPushInterface.EXTRA_EXTRA) == null){
					Intent i = new Intent(context, LoadingActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if(pushBundle != null){
						i.putExtras(pushBundle);
					}
					i.putExtras(bundle);
					context.startActivity(i);
				}
			
			}
		} else {
			Log.e(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
	/**
	 * Lists each key with Bundle.getString. Values that are not strings come out as null, and a
	 * null bundle gives an empty string.
	 */
	public static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		if(bundle != null){
			for (String key : bundle.keySet()) {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	public static Boolean appIsRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Tasks whose topActivity is null are skipped. The loop stops at the first match, and an
		// empty task list gives false.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
		Boolean isAppRunning = false;
		for (ActivityManager.RunningTaskInfo runningTaskInfo : taskInfo) {
			ComponentName top = runningTaskInfo.topActivity;
			if(top == null){

				continue;
			}
			String packnameString = top.getPackageName();
			if(packnameString != null && "com.app.jiaxiao".equals(packnameString)) { 
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}
}
