/*
 * Robolectric tests that take a coach who has already signed up through the home screen's
 * features, each starting from LoadingActivity. Every test first calls coach. It registers a coach
 * of a given status on the CoachServer from AppDriver, marks the guide as seen and loads that
 * coach's getUserInfo answer into User, so a launch lands on MainActivity. Data the screens read,
 * such as enrolments, recommendations and classes, is put on the server beforehand through
 * CoachServer methods or raw GETs made with get. Helpers click views, follow the activities those
 * clicks start and pump the main looper before assertions read the visible texts.
 */
package com.app.jiaxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.jiaxiao.activity.CalendarViewActivity;
import com.app.jiaxiao.activity.LoadingActivity;
import com.app.jiaxiao.activity.MainActivity;
import com.app.jiaxiao.activity.MyIncomeActivity;
import com.app.jiaxiao.activity.QuoteUpdateActivity;
import com.app.jiaxiao.activity.ShareActivity;
import com.app.jiaxiao.activity.WebViewActivity;
import com.app.jiaxiao.entiy.User;
import com.app.jiaxiao.util.DateUtil;
import com.app.jiaxiao.view.InfoEditText;
import com.app.jiaxiao.view.LabelEditText;
import com.app.jiaxiao.view.QuoteItemView;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CoachServer;

/** The approved coach's screens, from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoachScreensTest {

	/**
	 * Counter mixed into generated phone numbers. It is static, so it keeps growing across tests
	 * in one JVM.
	 */
	private static int phones;
	/**
	 * Set by coach. Every test must call coach before get, addClass or home.
	 */
	private CoachServer srv;
	private long id;

	/** Makes a coach with this status on the stand-in and stores its getUserInfo answer, as sign-in does. */
	private void coach(int status) throws Exception {
		srv = AppDriver.server();
		// The phone is 1364 followed by seven digits: microsecond time plus the counter, modulo
		// 10^7. A remainder of 42 gives 13640000042. The time part keeps numbers apart even
		// between test classes whose counters both start at zero.
		id = srv.addCoach(String.format("1364%07d", (System.nanoTime() / 1000 + ++phones) % 10000000), status);
		// With isFirst still true, LoadingActivity would route to the guide instead of the home
		// screen.
		MyApplication.config.edit().putBoolean("isFirst", false).commit();
		// Storing the coach's own getUserInfo answer through User.constructUser leaves the app in
		// the signed-in state that routing reads.
		User.constructUser(new JSONObject(get("coaches/getUserInfo.do?userId=" + id)));
	}

	/** A class for the student on the day of ms, as the calendar screen adds it. */
	private void addClass(long student, long ms) throws Exception {
		get("studentClass.do?type=0&coachesId=" + id + "&studentId=" + student + "&studyTime=" + ms / 1000 + "&subject="
				+ URLEncoder.encode("科目二", "UTF-8") + "&content=" + URLEncoder.encode("上车", "UTF-8"));
	}

	private String get(String path) throws Exception {
		// A blocking GET whose body is decoded as UTF-8, so Chinese text in the JSON answers
		// compares correctly.
		return new String(new URL(srv.baseUrl() + "/jiaxiao/" + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** From LoadingActivity to the home screen. */
	private static Activity home() {
		// LoadingActivity routes by the stored user. For status 3 or 4 it must reach MainActivity,
		// and the pump lets queued main-thread work run before callers read the screen.
		AppDriver.launch(LoadingActivity.class);
		Activity main = AppDriver.follow();
		assertTrue(main instanceof MainActivity);
		AppDriver.pump(200);
		return main;
	}

	/**
	 * Clicks, opens whatever activity the click started and pumps 300 ms so it has loaded. Calls
	 * chain, as in tap(tap(home(), ...), ...).
	 */
	private static Activity tap(Activity a, int viewId) {
		a.findViewById(viewId).performClick();
		Activity next = AppDriver.follow();
		AppDriver.pump(300);
		return next;
	}

	/** Asserts that the screen's visible texts contain part. */
	private static void shows(Activity a, String part) {
		// AppDriver.describe renders visible texts as bracketed items, so expected parts are
		// written like [合计] [￥4250]. The whole description doubles as the failure message.
		String d = AppDriver.describe(a);
		assertTrue(d, d.contains(part));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Draws the calendar once, as the screen does: its grid is built when first drawn. */
	private static void drawCalendar(Activity a) {
		View v = ((ViewGroup) a.findViewById(R.id.calendar)).getChildAt(0);
		// Bitmap.createBitmap rejects a zero width or height, so the calendar child must already
		// be laid out when this runs.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		AppDriver.pump(100);
	}

	/** The grid cell of this day number: the last one of the grid, or else the first that can be tapped. */
	private static View cell(Activity a, int day, boolean last) {
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.calendar_content);
		View found = null;
		for (int i = 0; i < grid.getChildCount(); i++) {
			View c = grid.getChildAt(i);
			View num = c.findViewById(R.id.calendar_day_num);
			// Precedence reads this as last || (found == null && clickable). With last, every
			// match overwrites found and the final copy wins; otherwise only the first match with
			// click listeners is kept. A number can appear twice, for example 30 of the previous
			// month at the grid's start and 30 of this month near its end.
			if (num != null && text(num).equals("" + day) && (last || found == null && c.hasOnClickListeners())) {
				found = c;
			}
		}
		return found;
	}

	private static String dayText(View cell) {
		View t = cell.findViewById(R.id.calendar_day_text);
		// Hidden day text reads as empty, so a day without classes compares equal to "".
		return t.getVisibility() == View.VISIBLE ? text(t) : "";
	}

	private static ListView popup() {
		// Pumped first so the popup opened by the last click is showing before the application
		// shadow is asked for its latest popup window.
		AppDriver.pump(200);
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_listView);
	}

	private static void pick(ListView list, int position) {
		// Selecting and pumping first brings the target row, such as position 12 at the end of a
		// long list, into the laid-out list before it is clicked. The longer pump afterwards lets
		// the calendar take in the result.
		list.setSelection(position);
		AppDriver.pump(100);
		shadowOf(list).performItemClick(position);
		AppDriver.pump(400);
	}

	@Test
	public void featureButtonsOpenOnlyAfterApproval() throws Exception {
		// Status 3 means the profile still awaits approval, so the feature buttons must only
		// toast.
		coach(3);
		Activity main = home();
		int[] buttons = { R.id.main_studentManagement_btn, R.id.main_myincome_btn, R.id.main_myinfo,
				R.id.recommendcoach_btn, R.id.recommendstudent_btn };
		for (int b : buttons) {
			main.findViewById(b).performClick();
		}
		// One toast per button, and no activity was started.
		assertEquals(5, ShadowToast.shownToastCount());
		assertEquals("亲，您的资料正在审核中，马上就能开通使用啦！", ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.nextStarted());

		srv.review(id, true, "");
		// This broadcast action makes the app reload the user's status; waitFor blocks until it
		// reads 4.
		main.sendBroadcast(new Intent("MyReveiver_Action"));
		AppDriver.waitFor(() -> MyApplication.getUserStatus() == 4);
		StringBuilder opened = new StringBuilder();
		for (int b : buttons) {
			main.findViewById(b).performClick();
			// nextStarted yields the intent this click started, so each pass of the loop reads its
			// own button's target.
			Intent next = AppDriver.nextStarted();
			opened.append(next.getComponent().getShortClassName()).append(' ').append(next.getStringExtra("from")).append(';');
		}
		// Both recommend buttons open the same activity and differ only in their from extra.
		assertEquals(".activity.StudentManagementActivity null;.activity.MyIncomeActivity null;.activity.MyInfoActivity null;"
				+ ".activity.RecommendCoachActivity coaches;.activity.RecommendCoachActivity student;", opened.toString());
		// Still five: clicks after approval add no toasts.
		assertEquals(5, ShadowToast.shownToastCount());
	}

	@Test
	public void profileQuoteAndPayoutAccount() throws Exception {
		coach(4);
		Activity info = tap(home(), R.id.main_myinfo);
		InfoEditText name = (InfoEditText) info.findViewById(R.id.regist_name);
		assertEquals("张建国", name.getContent());
		// The name is shown but not focusable, so it cannot be edited on this screen.
		assertFalse(name.getContentView().isFocusable());
		shows(info, "[38岁]");
		shows(info, "[南山驾校] [*] [车型] [捷达]");

		info.findViewById(R.id.next_step).performClick();
		// The intent is kept. It is reopened later to check that the new price persisted, and it
		// is also used to build QuoteUpdateActivity.
		Intent quoteIntent = AppDriver.nextStarted();
		Activity quote = AppDriver.open(quoteIntent);
		AppDriver.pump(300);
		View c1 = ((ViewFlipper) quote.findViewById(R.id.myquote_viewpager)).getCurrentView();
		QuoteItemView first = (QuoteItemView) c1.findViewById(R.id.price_edit_one);
		assertEquals("￥4200", first.getContentText());
		assertTrue(text(c1.findViewById(R.id.quote_text)).startsWith("您的报价均价4500元"));

		first.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.orange_edittext_edit)).setText("4100");
		dialog.findViewById(R.id.dialog_btn).performClick();
		AppDriver.pump(400);
		assertEquals("￥4100", first.getContentText());
		// Lowering one of the three prices by 100 takes the sum from 4500 × 3 = 13500 to 13400.
		// 13400 / 3 is 4466.67, shown as 4466.
		assertTrue(text(c1.findViewById(R.id.quote_text)).startsWith("修改后您的报价均价4466元"));
		quote.findViewById(R.id.next_step).performClick();
		AppDriver.pump(400);
		assertEquals(MainActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		// A fresh QuoteActivity from the same intent shows 4100, so the change reached the server.
		Activity again = AppDriver.open(quoteIntent);
		AppDriver.pump(300);
		View againC1 = ((ViewFlipper) again.findViewById(R.id.myquote_viewpager)).getCurrentView();
		assertEquals("￥4100", ((QuoteItemView) againC1.findViewById(R.id.price_edit_one)).getContentText());

		// setup runs create, start and resume. The controller is kept so the screen can later be
		// paused and resumed.
		ActivityController<QuoteUpdateActivity> account = Robolectric.buildActivity(QuoteUpdateActivity.class, quoteIntent).setup();
		Activity acc = account.get();
		acc.findViewById(R.id.myquotequery_accountnumber_btn).performClick();
		AppDriver.pump(300);
		shows(acc, "[开户银行] [中国工商银行] [卡号/账号] [6222020200012345678] [户名] [张建国]");
		Activity pay = tap(acc, R.id.update_info_layout);
		pay.findViewById(R.id.pay_select_bank).performClick();
		// The bank list is started for a result; the chosen bank is handed back to the payout
		// screen through receiveResult.
		Intent forBank = shadowOf(pay).getNextStartedActivityForResult().intent;
		Activity banks = AppDriver.open(forBank);
		// Position 5 is the bank shown afterwards as 招商银行.
		shadowOf((ListView) banks.findViewById(R.id.bank_listview)).performItemClick(5);
		shadowOf(pay).receiveResult(forBank, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		((LabelEditText) pay.findViewById(R.id.pay_bank_num)).getContentView().setText("6225880012345678");
		((LabelEditText) pay.findViewById(R.id.pay_bank_name)).getContentView().setText("张建国");
		pay.findViewById(R.id.confirm_btn).performClick();
		AppDriver.waitFor(pay::isFinishing);
		// Pausing and resuming the account screen makes it show the account just saved.
		account.pause().resume();
		shows(acc, "[开户银行] [招商银行] [卡号/账号] [6225880012345678] [户名] [张建国]");
	}

	@Test
	public void quoteOfThreeClassesWithoutVip() throws Exception {
		coach(4);
		get("coaches/updateCoachInfo.do?userId=" + id + "&countyId=440304"); // 福田区: C2 has no VIP class
		srv.review(id, true, "");
		Activity quote = tap(tap(home(), R.id.main_myinfo), R.id.next_step);
		// The auto button moves the flipper to the next class page. In county 440304 its first
		// price reads ￥4600.
		quote.findViewById(R.id.quote_update_auto_btn).performClick();
		View c2 = ((ViewFlipper) quote.findViewById(R.id.myquote_viewpager)).getCurrentView();
		assertEquals("￥4600", ((QuoteItemView) c2.findViewById(R.id.price_edit_one)).getContentText());
	}

	@Test
	public void incomeByMonthAndBill() throws Exception {
		coach(4);
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		long now = System.currentTimeMillis();
		// This month: tuition 4200 plus a 50 reward for a recommended coach gives ￥4250. Last
		// month: 4900 plus a 150 reward gives ￥5050.
		srv.enrol(id, "王小明", "13911110001", "C1", "学生班", 4200, now);
		srv.enrol(id, "赵丽", "13911110002", "C2", "普通班", 4900, last.getTimeInMillis());
		srv.recommendJoined(id, "coaches", "刘教练", "13911110003", 50, now);
		srv.recommendJoined(id, "student", "孙同学", "13911110004", 150, last.getTimeInMillis());
		Activity income = tap(home(), R.id.main_myincome_btn);
		// Calendar.MONTH is zero-based, so +1 gives the number shown before 月.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		shows(income, "[" + month + "月] [合计] [￥4250] [学费收入] [推荐奖励] [王小明] [C1学生班] [4200]");
		// The right arrow is invisible on the current month, so no later month can be opened.
		assertEquals(View.INVISIBLE, income.findViewById(R.id.stu_management_right_arrow).getVisibility());
		// The rewards tab lists each recommendation with its date.
		income.findViewById(R.id.myincome_coach_btn).performClick();
		AppDriver.pump(200);
		shows(income, "[推荐奖励] [" + DateUtil.format(now, "yyyy.MM.dd") + "] [刘教练] [50]");

		// The left arrow steps back one month and reloads its totals.
		income.findViewById(R.id.stu_management_left_arrow).performClick();
		AppDriver.pump(400);
		shows(income, "[" + (last.get(Calendar.MONTH) + 1) + "月] [合计] [￥5050]");
		shows(income, "[推荐奖励] [" + DateUtil.format(last.getTimeInMillis(), "yyyy.MM.dd") + "] [孙同学] [150]");
		income.findViewById(R.id.myincome_tuitionfee_btn).performClick();
		AppDriver.pump(200);
		shows(income, "[推荐奖励] [赵丽] [C2普通班] [4900] [实际收入：] [4900]");

		// nav_text opens the bill for the month on screen.
		Activity bill = tap(income, R.id.nav_text);
		String m = (last.get(Calendar.MONTH) + 1) + "月";
		shows(bill, m + "总账单");
		shows(bill, "[" + m + "收到学员赵丽学费4900元]");
		shows(bill, "[" + m + "推荐学员孙同学奖励150元]");

		income.findViewById(R.id.stu_management_right_arrow).performClick();
		AppDriver.pump(400);
		shows(income, "[" + month + "月] [合计] [￥4250]");
		assertEquals(View.INVISIBLE, income.findViewById(R.id.stu_management_right_arrow).getVisibility());

		// brought back by a new intent for last month's bill
		income.findViewById(R.id.myincome_coach_btn).performClick();
		// A new intent with a time and from=bill moves the open screen to that month on the
		// tuition tab, although the rewards tab was selected just before. It also hides nav_text.
		new Instrumentation().callActivityOnNewIntent(income, new Intent(income, MyIncomeActivity.class)
				.putExtra("time", last.getTimeInMillis()).putExtra("from", "bill"));
		AppDriver.pump(400);
		shows(income, "[" + (last.get(Calendar.MONTH) + 1) + "月] [合计] [￥5050] [学费收入] [推荐奖励] [赵丽]");
		assertFalse(income.findViewById(R.id.myincome_coach_btn).isSelected());
		assertEquals(View.GONE, income.findViewById(R.id.nav_text).getVisibility());
	}

	@Test
	public void studentsAndTheirClasses() throws Exception {
		coach(4);
		long student = srv.enrol(id, "王小明", "13911110001", "C1", "学生班", 4200, System.currentTimeMillis());
		Activity students = tap(home(), R.id.main_studentManagement_btn);
		shows(students, "[1] [王小明] [C1] [学生班] [4200] [13911110001]");
		ListView list = (ListView) students.findViewById(R.id.stu_management_listview);
		list.getChildAt(0).findViewById(R.id.stu_management_item_phone_layout).performClick();
		// Tapping the phone area starts a dial intent for the student's number.
		Intent dial = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_DIAL + " tel:13911110001", dial.getAction() + " " + dial.getData());

		list.getChildAt(0).findViewById(R.id.stu_management_item_btn).performClick();
		// The row's button opens the class calendar for this one student.
		Activity cal = AppDriver.follow();
		assertEquals("为王小明安排课程", text(cal.findViewById(R.id.nav_title)));
		drawCalendar(cal);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// add: the last subject item, reached by scrolling the popup
		cell(cal, today, false).performClick();
		pick(popup(), 12);
		// A day cell shows subject and content on two lines.
		assertEquals("科三\n模拟二", dayText(cell(cal, today, false)));
		// change: another item of the day
		cell(cal, today, false).performClick();
		pick(popup(), 4);
		assertEquals("科二\n上车", dayText(cell(cal, today, false)));
		// The server stores the full subject name 科目二, while the cell shows the short form.
		assertTrue(get("studentClass.do?type=1&coachesId=" + id + "&studentId=" + student)
				.contains("\"subject\":\"科目二\",\"content\":\"上车\""));
		// delete: the checked item
		cell(cal, today, false).performClick();
		ListView items = popup();
		// The item already set for the day is ticked, and picking it again clears the day.
		assertEquals(View.VISIBLE, items.getChildAt(4).findViewById(R.id.pop_gou).getVisibility());
		pick(items, 4);
		assertEquals("", dayText(cell(cal, today, false)));
	}

	@Test
	public void dayOverviewOfAllStudents() throws Exception {
		coach(4);
		long now = System.currentTimeMillis();
		long a = srv.enrol(id, "王小明", "13911110001", "C1", "学生班", 4200, now);
		long b = srv.enrol(id, "赵丽", "13911110002", "C2", "普通班", 4900, now);
		// a month from now that needs six grid rows, and its last day
		Calendar m = Calendar.getInstance();
		int ahead = 0;
		// (DAY_OF_WEEK + 5) % 7 is the offset of the 1st in a Monday-first week: Monday (2) gives
		// 0 and Sunday (1) gives 6. Offset plus month length above 35 puts the last day in a sixth
		// row of seven; a 30-day month starting on Sunday needs 36 cells. ahead counts the months
		// stepped forward.
		do {
			m.add(Calendar.MONTH, 1);
			m.set(Calendar.DAY_OF_MONTH, 1);
			ahead++;
		} while ((m.get(Calendar.DAY_OF_WEEK) + 5) % 7 + m.getActualMaximum(Calendar.DAY_OF_MONTH) <= 35);
		m.set(Calendar.DAY_OF_MONTH, m.getActualMaximum(Calendar.DAY_OF_MONTH));
		addClass(a, now);
		addClass(b, now);
		// Only one student has a class on that far-off last day.
		addClass(b, m.getTimeInMillis());

		Activity students = tap(home(), R.id.main_studentManagement_btn);
		Activity all = tap(students, R.id.stu_management_all_btn);
		assertEquals("学员课程安排", text(all.findViewById(R.id.nav_title)));
		drawCalendar(all);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Today's cell counts the students with classes that day.
		assertEquals("2人", dayText(cell(all, today, false)));
		cell(all, today, false).performClick();
		AppDriver.pump(400);
		ListView people = popup();
		// A header row with the date, then one row per student.
		assertEquals(3, people.getCount());
		assertTrue(texts(people.getChildAt(0)).startsWith("[" + DateUtil.format(now, "MM月dd日") + "]"));
		assertEquals("[王小明][赵丽]", texts(people.getChildAt(1)) + texts(people.getChildAt(2)));
		// The call icon dials that student without opening the row.
		people.getChildAt(2).findViewById(R.id.call_people_icon).performClick();
		assertEquals("tel:13911110002", AppDriver.nextStarted().getData().toString());
		// Clicking a student row opens that student's calendar in query mode one.
		shadowOf(people).performItemClick(2);
		Intent one = AppDriver.nextStarted();
		assertEquals(CalendarViewActivity.class.getName(), one.getComponent().getClassName());
		assertEquals("one " + b + " 为赵丽安排课程", one.getStringExtra("query") + " " + one.getStringExtra("studentId") + " "
				+ one.getStringExtra("title"));

		// Steps the grid forward as many months as the search loop did.
		for (int i = 0; i < ahead; i++) {
			all.findViewById(R.id.calendar_nextmonth).performClick();
			AppDriver.pump(300);
		}
		// last is needed because the first row shows the previous month's closing days, which can
		// repeat this day number.
		View lastDay = cell(all, m.get(Calendar.DAY_OF_MONTH), true);
		assertEquals("1人", dayText(lastDay));
		lastDay.performClick();
		AppDriver.pump(400);
		assertEquals("[赵丽]", texts(popup().getChildAt(1)));
	}

	private static String texts(View v) {
		// Depth-first: every TextView adds its text in brackets, an EditText included. Views that
		// are neither TextView nor ViewGroup add nothing.
		if (v instanceof TextView) {
			return "[" + text(v) + "]";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	@Test
	public void aStudentWithoutClassesShowsNoSchedule() throws Exception {
		coach(4);
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		long a = srv.enrol(id, "王小明", "13911110001", "C1", "学生班", 4200, System.currentTimeMillis());
		// This student is enrolled last month and gets no class.
		srv.enrol(id, "赵丽", "13911110002", "C2", "普通班", 4900, last.getTimeInMillis());
		addClass(a, System.currentTimeMillis());
		Activity students = tap(home(), R.id.main_studentManagement_btn);
		ListView list = (ListView) students.findViewById(R.id.stu_management_listview);
		// The status mark shows for a student who has a class.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.stu_management_item_status).getVisibility());
		// The left arrow lists the previous month's enrolments.
		students.findViewById(R.id.stu_management_left_arrow).performClick();
		AppDriver.pump(400);
		assertEquals("赵丽", text(list.getChildAt(0).findViewById(R.id.stu_management_item_name)));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.stu_management_item_status).getVisibility());
	}

	@Test
	public void recommendationsBannerRankingAndShare() throws Exception {
		coach(4);
		// No banner entries yet.
		srv.setBanner();
		Activity main = home();
		Activity coaches = tap(main, R.id.recommendcoach_btn);
		// With no coach recommended, the empty state shows a zero reward and the ranking and
		// recommend buttons.
		shows(coaches, "[您还未成功推荐教练，奖励为] [￥0] [排行榜] [立即推荐]");
		Activity share = tap(coaches, R.id.no_rec_tuijian_btn);
		share.findViewById(R.id.share_btn).performClick();
		// Sharing goes through a chooser that wraps an ACTION_SEND intent carrying the invitation
		// text.
		Intent chooser = AppDriver.nextStarted();
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND, chooser.getAction() + " " + send.getAction());
		assertEquals("张建国教练邀请您入驻学车教练端APP，注册成功，您与张建国教练都将立即到账50元！", send.getStringExtra(Intent.EXTRA_TEXT));
		Activity coachRanking = tap(coaches, R.id.no_rec_paiming_btn);
		assertEquals("教练推荐教练排名榜", text(coachRanking.findViewById(R.id.nav_title)));
		// Whatever dialog came last is no longer showing once the ranking screen is up.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		long now = System.currentTimeMillis();
		// Two student rewards of 150 each give ￥300. The older one is dated a day earlier, so the
		// newer one lists first.
		srv.recommendJoined(id, "student", "孙同学", "13911110004", 150, now - 86400000L);
		srv.recommendJoined(id, "student", "周同学", "13911110005", 150, now);
		// The banner images are served by the test server, and their URLs are also the tags of the
		// banner's page views.
		String pic1 = srv.baseUrl() + "/banner1.png", pic2 = srv.baseUrl() + "/banner2.png";
		// pushCode 10007 with a url opens the web view under the given title; 10010 opens the
		// student share screen.
		srv.setBanner(pic1, "{\"pushCode\":10007,\"title\":\"活动\",\"url\":\"http://app.example/jiaxiao/networkprotocol.jsp\"}",
				pic2, "{\"pushCode\":10010}");
		Activity rec = tap(main, R.id.recommendstudent_btn);
		shows(rec, "[您已成功推荐2位学员，加油啊！] [￥300]");
		ListView list = (ListView) rec.findViewById(R.id.rec_listview);
		assertEquals(2, list.getCount());
		assertEquals("[" + DateUtil.format(now, "yyyy.MM.dd") + "][推荐学员][周同学][150]", texts(list.getChildAt(0)));
		ViewPager banner = (ViewPager) rec.findViewById(R.id.rec_viewPager);
		assertEquals(0, banner.getCurrentItem());
		banner.findViewWithTag(pic1).performClick();
		Intent web = AppDriver.nextStarted();
		assertEquals(WebViewActivity.class.getName() + " 活动", web.getComponent().getClassName() + " " + web.getStringExtra("title"));
		// Idling 3.1 s of main-looper time advances the banner one page. With two pages, the next
		// advance wraps back to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(1, banner.getCurrentItem());
		banner.findViewWithTag(pic2).performClick();
		Intent studentShare = AppDriver.nextStarted();
		assertEquals(ShareActivity.class.getName() + " student", studentShare.getComponent().getClassName() + " "
				+ studentShare.getStringExtra("from"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(0, banner.getCurrentItem());

		Activity ranking = tap(rec, R.id.rec_paiming_btn);
		shows(ranking, "[第1名] [张建国\u00a0教练] [已推荐学员:2] [已奖励：300]");
		share = tap(ranking, R.id.next_step);
		share.findViewById(R.id.share_btn).performClick();
		send = (Intent) AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("我是张建国教练，邀请你下载学车学员端APP，直接选择向我报名，一起轻松拿驾照！", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
