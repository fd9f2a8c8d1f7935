/*
 * onCreate fills the shared fields (mContext, mApp, mIntent, inflater) first, so subclasses can
 * use them right after super.onCreate. It sets the content view before injecting views and wiring
 * nav_back, and it calls locationListener last. Navigation wraps each class and bundle in an
 * Intent. Push routing runs as a chain: the bundle overload pulls the EXTRA_EXTRA string, and the
 * string overload parses it and switches on pushCode to build one Intent. That Intent is started
 * alone, or with MainActivity under it on a cold start.
 */
package com.app.jiaxiao.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.activity.BillingSummaryActivity;
import com.app.jiaxiao.activity.ChatActivity;
import com.app.jiaxiao.activity.MainActivity;
import com.app.jiaxiao.activity.RecommendCoachActivity;
import com.app.jiaxiao.activity.RegistStepTwoActivity;
import com.app.jiaxiao.activity.ShareActivity;
import com.app.jiaxiao.activity.StudentManagementActivity;
import com.app.jiaxiao.activity.UpdatePayMethodActivity;
import com.app.jiaxiao.activity.WebViewActivity;
import com.app.jiaxiao.imageutil.ImageFetcher;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.util.AppUtil;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every screen: sets getLayoutId() (0 = none), fills the @ViewInject fields, makes
 * nav_back go back, and offers navigation, a progress dialog and push routing.
 */
public abstract class BaseActivity extends Activity {

	public interface LocationListener {
		boolean startLocation();
	}

	protected Context mContext;
	protected Activity thisActivity;
	protected MyApplication mApp;
	protected Intent mIntent;
	protected LayoutInflater inflater;
	protected ImageFetcher mImageFetcher;
	/**
	 * onCreate checks this only once, at its end, so a subclass must assign it before calling
	 * super.onCreate or location never starts; the boolean that startLocation returns is ignored.
	 */
	protected LocationListener locationListener;
	private ProgressDialog mProgressDialog;

	/**
	 * Return a layout resource id, or 0 to skip setContentView, view injection and nav_back
	 * wiring; onCreate calls it twice, so it should return the same value each time.
	 */
	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		thisActivity = this;
		mApp = (MyApplication) getApplication();
		mIntent = getIntent();
		inflater = LayoutInflater.from(this);
		if (getLayoutId() != 0) {
			setContentView(getLayoutId());
			// Must follow setContentView, since before that findViewById finds nothing and every
			// injected field would be null.
			injectViews();
			// nav_back is optional; layouts without it just get no back handler.
			View back = findViewById(R.id.nav_back);
			if (back != null) {
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popView();
					}
				});
			}
		}
		if (locationListener != null) {
			locationListener.startLocation();
		}
	}

	/** Sets each @ViewInject field of this screen's class to the view with its id. */
	private void injectViews() {
		// getDeclaredFields covers only the concrete class, so @ViewInject fields declared in an
		// intermediate superclass are not filled.
		for (Field field : getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			// An id of 0 is skipped; an id absent from the layout sets the field to null rather
			// than failing.
			if (inject != null && inject.value() != 0) {
				try {
					// Lets private fields be written.
					field.setAccessible(true);
					field.set(this, findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					// An access failure is rethrown unchecked, carrying the field's name, which
					// stops the screen's creation.
					throw new IllegalStateException(field.toString(), e);
				}
			}
		}
	}

	public void pushView(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * The result arrives in this activity's onActivityResult with the same requestCode.
	 */
	public void pushForResultView(Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	public void popView() {
		finish();
	}

	/** Shows the loading dialog. */
	public void showDialog() {
		// Created once and reused, so repeated showDialog calls show the same dialog rather than
		// stacking new ones.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("加载中...");
		}
		mProgressDialog.show();
	}

	public void hideDialog() {
		// Does nothing if showDialog was never called.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/** Colours the title bar (top_layout). */
	public void setTitleBgColor(int color) {
		// Throws NullPointerException when the layout has no top_layout view.
		findViewById(R.id.top_layout).setBackgroundColor(color);
	}

	/** Creates mImageFetcher for images of about size px. */
	public void initImageFetcher(int size) {
		mImageFetcher = new ImageFetcher(size);
	}

	/** Logs the coach into the IM service; messages are told apart by this id. */
	public void aliwukongRegist() {
		AuthService.getInstance().login(MyApplication.getUserId());
	}

	/** Opens the chat with support (member 122). */
	public void pushChatActivity() {
		// The callback is asynchronous; on success the conversation goes to ChatActivity as a
		// Serializable extra under "conversation".
		IMEngine.getIMService(ConversationService.class).createConversation(new Callback<Conversation>() {
			@Override
			public void onSuccess(Conversation conversation) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("conversation", conversation);
				pushView(ChatActivity.class, bundle);
			}

			@Override
			public void onException(String code, String reason) {
				Log.d("aliwukong", "code=" + code + " reason=" + reason);
				// On failure the code is logged and a toast shown; no screen opens.
				AppUtil.showShortMessage(mContext, "连接客服失败，请稍后再试");
			}

			@Override
			public void onProgress(Conversation conversation, int progress) {
			}
		}, "客服", "", null, 1, 122L);
	}

	/**
	 * Same as passing coldStart false, so the screen opens on top of the current one.
	 */
	public static boolean ParesePushExra(Context context, Bundle bundle) {
		return ParesePushExra(context, bundle, false);
	}

	/** Routes the push JSON in the bundle's EXTRA_EXTRA. */
	public static boolean ParesePushExra(Context context, Bundle bundle, boolean coldStart) {
		// A null bundle or an absent extra gives false, the bundle case here and the
		// missing-string case through the empty check below.
		return bundle != null && ParesePushExra(context, bundle.getString(JPushInterface.EXTRA_EXTRA), coldStart);
	}

	/**
	 * Opens the screen for json's "pushCode"; with coldStart MainActivity is put under it. False
	 * for no, bad or unknown JSON and for the car codes (10011, 10012), which have no screen here.
	 */
	public static boolean ParesePushExra(Context context, String json, boolean coldStart) {
		if (AppUtil.isEmpty(json)) {
			return false;
		}
		JSONObject push;
		try {
			push = new JSONObject(json);
		} catch (JSONException e) {
			return false;
		}
		Intent intent;
		// A missing pushCode is read as -1.
		switch (push.optInt("pushCode", -1)) {
		case PushCode.studentList:
			intent = new Intent(context, StudentManagementActivity.class);
			break;
		// Both codes open the same screen with the same "from" value.
		case PushCode.comein:
		case PushCode.recommendStudent:
			intent = new Intent(context, RecommendCoachActivity.class).putExtra("from", "student");
			break;
		case PushCode.recommendCoach:
			intent = new Intent(context, RecommendCoachActivity.class).putExtra("from", "coaches");
			break;
		case PushCode.userInfo:
			intent = new Intent(context, RegistStepTwoActivity.class);
			break;
		case PushCode.bankAccount:
		case PushCode.updateBankAccount:
			intent = new Intent(context, UpdatePayMethodActivity.class);
			break;
		case PushCode.webview:
			// optString turns a missing title or url into an empty string.
			intent = new Intent(context, WebViewActivity.class)
					.putExtra("title", push.optString("title"))
					.putExtra("url", push.optString("url"));
			break;
		case PushCode.coachesShare:
			intent = new Intent(context, ShareActivity.class).putExtra("from", "coaches");
			break;
		case PushCode.studentShare:
			intent = new Intent(context, ShareActivity.class).putExtra("from", "student");
			break;
		case PushCode.billSum:
			// A missing time becomes 0.
			intent = new Intent(context, BillingSummaryActivity.class)
					.putExtra("time", push.optLong("time"))
					.putExtra("title", push.optString("title"));
			break;
		default:
			return false;
		}
		if (coldStart) {
			// On a cold start MainActivity is placed under the target, so Back from the target
			// returns to MainActivity; NEW_TASK on the first intent lets this run from a
			// non-Activity context.
			Intent main = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivities(new Intent[] { main, intent });
		} else {
			// A non-Activity context, such as a receiver or the application, needs NEW_TASK to
			// start an activity.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
		return true;
	}
}
