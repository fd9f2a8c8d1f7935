package com.app.jiaxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.app.jiaxiao.activity.BillingSummaryActivity;
import com.app.jiaxiao.activity.ChatActivity;
import com.app.jiaxiao.activity.LoadingActivity;
import com.app.jiaxiao.activity.MainActivity;
import com.app.jiaxiao.activity.RecommendCoachActivity;
import com.app.jiaxiao.activity.RegistStepTwoActivity;
import com.app.jiaxiao.activity.ShareActivity;
import com.app.jiaxiao.activity.StudentManagementActivity;
import com.app.jiaxiao.activity.UpdatePayMethodActivity;
import com.app.jiaxiao.activity.WebViewActivity;
import com.app.jiaxiao.entiy.User;
import com.app.jiaxiao.util.BaiduMapManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** Chat with support, push, the message notification, location and the update check, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ChatPushTest {

	private long mId;
	private String mCid;

	@Before
	public void setUp() throws Exception {
		IMEngine.reset();
		mId = AppDriver.server().addCoach("137" + (System.nanoTime() % 100000000L), 4);
		mCid = "122:" + mId;
		try (InputStream in = new URL(AppDriver.server().baseUrl() + "/jiaxiao/coaches/getUserInfo.do?userId=" + mId).openStream()) {
			User.constructUser(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
		MyApplication.config.edit().putBoolean("isFirst", false).commit();
	}

	@Test
	public void chatShowsHistoryAndSendsText() {
		for (int i = 1; i <= 20; i++) {
			IMEngine.supportWrites(mCid, "客服消息" + i);
		}
		ChatActivity chat = openChat(start()).get();
		ListView list = (ListView) chat.findViewById(R.id.listview);
		assertEquals(20, list.getCount());
		assertEquals(19, list.getLastVisiblePosition());
		assertEquals("客服消息19", text(list, 18));
		assertEquals("客服消息20", text(list, 19));
		Message last = (Message) list.getItemAtPosition(19);
		assertTrue(last.iHaveRead());
		assertEquals(0, conversation(chat).unreadMessageCount());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(last.createdAt())),
				((TextView) row(list, 19).findViewById(R.id.tv_sendtime)).getText().toString());

		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("我想咨询报名");
		chat.findViewById(R.id.btn_send).performClick();
		AppDriver.pump(200);
		assertEquals(21, list.getCount());
		assertEquals("我想咨询报名", text(list, 20));
		assertEquals("", input.getText().toString());
		View own = row(list, 20), theirs = row(list, 19);
		assertTrue(own.findViewById(R.id.iv_userhead).getLeft() > own.findViewById(R.id.tv_chatcontent).getLeft());
		assertTrue(theirs.findViewById(R.id.iv_userhead).getLeft() < theirs.findViewById(R.id.tv_chatcontent).getLeft());

		input.setText("   ");
		chat.findViewById(R.id.btn_send).performClick();
		AppDriver.pump(200);
		assertEquals(21, list.getCount());
	}

	@Test
	public void chatSendsAPickedImage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ChatActivity chat = openChat(start()).get();
		chat.findViewById(R.id.btn_send_img).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		sPicked = picked.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		AppDriver.pump(300);
		ListView list = (ListView) chat.findViewById(R.id.listview);
		assertEquals(1, list.getCount());
		Message sent = (Message) list.getItemAtPosition(0);
		assertEquals(Message.MessageStatus.SENT, sent.status());
		assertTrue(new File(((MessageContent.MediaContent) sent.messageContent()).url()).exists());
		ImageView image = (ImageView) row(list, 0).findViewById(R.id.iv_imgcontent);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_chatcontent).getVisibility());

		// two images picked before the first is sent: each send removes its own temp file
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Thread.sleep(2);
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		AppDriver.pump(300);
		assertEquals(3, list.getCount());
		assertEquals(0, Environment.getExternalStorageDirectory().list((dir, name) -> name.endsWith("_tmp.png")).length);
	}

	@Test
	public void failedMessageIsSentAgainOnConfirmation() {
		ChatActivity chat = openChat(start()).get();
		IMEngine.failNextSends(true);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("网络不好");
		chat.findViewById(R.id.btn_send).performClick();
		AppDriver.pump(200);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("消息发送失败"));
		ListView list = (ListView) chat.findViewById(R.id.listview);
		View fail = row(list, 0).findViewById(R.id.tv_sendFail);
		assertEquals(View.VISIBLE, fail.getVisibility());

		IMEngine.failNextSends(false);
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("还有一个问题");
		fail.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.pump(200);
		assertEquals(1, list.getCount());
		assertEquals(Message.MessageStatus.SENT, ((Message) list.getItemAtPosition(0)).status());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_sendFail).getVisibility());
		assertEquals("还有一个问题", input.getText().toString());
	}

	@Test
	public void unfinishedTextIsKeptAsTheDraft() {
		Activity main = start();
		ActivityController<ChatActivity> first = openChat(main);
		((EditText) first.get().findViewById(R.id.et_sendmessage)).setText("明天几点");
		first.pause().stop().destroy();
		ChatActivity chat = openChat(main).get();
		assertEquals("明天几点", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
	}

	@Test
	public void supportMessageNotifiesOnlyWhileItsChatIsClosed() {
		Activity main = start();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		IMEngine.supportWrites(mCid, "您的资料已审核");
		AppDriver.pump(200);
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue(n.tickerText.toString().endsWith(":您的资料已审核"));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("frompush", false));

		ChatActivity chat = (ChatActivity) AppDriver.open(tap);
		ListView list = (ListView) chat.findViewById(R.id.listview);
		assertEquals("您的资料已审核", text(list, 0));
		nm.cancelAll();
		IMEngine.supportWrites(mCid, "还有问题吗");
		AppDriver.pump(200);
		assertEquals(0, shadowOf(nm).size());
		assertEquals("还有问题吗", text(list, 1));
		assertEquals(0, conversation(chat).unreadMessageCount());
	}

	@Test
	public void receivedPushRefreshesTheStatusText() {
		Activity main = start();
		assertEquals(String.valueOf(mId), JPushInterface.getAlias());
		TextView status = (TextView) main.findViewById(R.id.main_registes);
		assertTrue(status.getText().toString().contains("0位学员"));
		AppDriver.server().enrol(mId, "王小明", "13800001111", "c1", "学生班", 4200, System.currentTimeMillis());
		JPushInterface.deliver(main, JPushInterface.ACTION_NOTIFICATION_RECEIVED, "新学员", "王小明报名了", "{\"pushCode\":10001}");
		AppDriver.waitFor(() -> status.getText().toString().contains("1位学员"));
	}

	@Test
	public void openedPushOpensTheScreenOfItsCode() {
		start();
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
		Object[][] codes = { { 10001, StudentManagementActivity.class, null }, { 10002, RecommendCoachActivity.class, "student" },
				{ 10003, RecommendCoachActivity.class, "coaches" }, { 10004, RecommendCoachActivity.class, "student" },
				{ 10005, RegistStepTwoActivity.class, null }, { 10006, UpdatePayMethodActivity.class, null },
				{ 10007, WebViewActivity.class, null }, { 10008, UpdatePayMethodActivity.class, null },
				{ 10009, ShareActivity.class, "coaches" }, { 10010, ShareActivity.class, "student" },
				{ 10013, BillingSummaryActivity.class, null }, { 10011, MainActivity.class, null } };
		for (Object[] c : codes) {
			Intent opened = opened(app, "{\"pushCode\":" + c[0] + ",\"title\":\"账单\",\"url\":\"http://app.example/a.html\",\"time\":1700000000000}");
			assertEquals("code " + c[0], ((Class<?>) c[1]).getName(), opened.getComponent().getClassName());
			assertEquals("code " + c[0], c[2], opened.getStringExtra("from"));
		}
		assertEquals("http://app.example/a.html", opened(app, "{\"pushCode\":10007,\"url\":\"http://app.example/a.html\"}").getStringExtra("url"));
		assertEquals(MainActivity.class.getName(), opened(app, null).getComponent().getClassName());

		shadowOf(am).setTasks(Collections.emptyList());
		assertEquals(LoadingActivity.class.getName(), opened(app, "{\"pushCode\":10011}").getComponent().getClassName());
		assertEquals(LoadingActivity.class.getName(), opened(app, null).getComponent().getClassName());
		assertEquals(StudentManagementActivity.class.getName(), opened(app, "{\"pushCode\":10001}").getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	@Test
	public void resumeStoresTheLocationThatLaterRequestsUse() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.32);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setLocality("广州市");
		address.setSubLocality("天河区");
		address.setAddressLine(0, "广东省广州市天河区天河路208号");
		Field geocoder = BaiduMapManager.class.getDeclaredField("mGeocoder");
		geocoder.setAccessible(true);
		shadowOf((Geocoder) geocoder.get(BaiduMapManager.getInstance())).setFromLocation(Collections.singletonList(address));
		Activity main = start();
		AppDriver.waitFor(() -> MyApplication.location != null);
		assertEquals("23.13", MyApplication.config.getString("latitude", null));
		assertEquals("113.32", MyApplication.config.getString("longitude", null));
		assertEquals("广东省广州市天河区天河路208号", MyApplication.config.getString("address", null));
		assertEquals("广州", MyApplication.getNowCity());
		assertEquals("天河区", MyApplication.getNowDistrict());
		main.findViewById(R.id.main_myinfo).performClick();
		Activity info = AppDriver.follow();
		info.findViewById(R.id.next_step).performClick();
		Activity quote = AppDriver.follow();
		AppDriver.pump(500);
		assertTrue(AppDriver.describe(quote), AppDriver.describe(quote).contains("天河区暂无其他教练报价"));
	}

	@Test
	public void updateDialogShowsOnlyWhenAnUpdateIsGiven() {
		UmengUpdateAgent.setTestUpdate(null);
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		UmengUpdateAgent.setTestUpdate(new UpdateResponse("1.2.0", "修复了已知问题"));
		try {
			start();
		} finally {
			UmengUpdateAgent.setTestUpdate(null);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.2.0"));
	}

	/** Delivers an opened notification with the given extra and returns the screen it starts. */
	private static Intent opened(Context app, String extra) {
		JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_OPENED, "标题", "内容", extra);
		Intent[] next = new Intent[1];
		AppDriver.waitFor(() -> (next[0] = AppDriver.nextStarted()) != null);
		return next[0];
	}

	private static String sPicked;

	/** The gallery: every image row's DATA is sPicked. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { sPicked });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Activity start() {
		AppDriver.launch(LoadingActivity.class);
		Activity main = AppDriver.follow();
		assertTrue(main instanceof MainActivity);
		return main;
	}

	/** Taps the support button and brings up the chat it starts. */
	private ActivityController<ChatActivity> openChat(Activity main) {
		main.findViewById(R.id.bottom_btn).performClick();
		Intent[] next = new Intent[1];
		AppDriver.waitFor(() -> (next[0] = AppDriver.nextStarted()) != null);
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, next[0]).setup();
		AppDriver.pump(200);
		return chat;
	}

	private static Conversation conversation(Activity chat) {
		return (Conversation) chat.getIntent().getSerializableExtra("conversation");
	}

	private static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.tv_chatcontent)).getText().toString();
	}
}
