/*
 * Robolectric tests that take a new coach from the app's start through SMS sign-up, the profile
 * screens, the class quote, the payout account and the approval outcome. setUp takes the server
 * from AppDriver and marks the guide as seen, so start() reaches the screen LoadingActivity picks
 * for the stored user. login puts a coach of a given status on the server and stores its
 * getUserInfo answer as the signed-in user. Sub-screens are driven by clicking and following the
 * activity started, and their results go back with backTo, which also replays the parent's return
 * to the front. Assertions read views, toasts and dialogs, and they check what the app sent
 * through the server's getUserInfo and tuition answers.
 */
package com.app.jiaxiao;

import static com.app.jiaxiao.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.jiaxiao.activity.*;
import com.app.jiaxiao.entiy.User;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.view.InfoEditText;
import com.app.jiaxiao.view.LabelEditText;
import com.app.jiaxiao.view.SkipInfoEditText;
import com.app.jiaxiao.view.sidebar.QuoteVipView;
import com.app.jiaxiao.view.sidebar.SortModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.CoachServer;

/** From the app's start through sign-up, profile, quote, payout account and review, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	private static int phones;
	private CoachServer server;

	@Before
	public void setUp() {
		server = server();
		MyApplication.config.edit().putBoolean("isFirst", false).commit();
	}

	private static String newPhone() {
		// 13650 plus a six-digit counter. The third call gives 13650000003, and the static counter
		// keeps numbers distinct across tests in one JVM.
		return String.format("13650%06d", ++phones);
	}

	/** A GET on the stand-in, as the app would send it for coach id. */
	private JSONObject get(String path, Object id) throws Exception {
		// id is appended as userId. Callers add more parameters by putting them after it in the
		// same string, such as id + "&type=1".
		try (InputStream in = new URL(server.baseUrl() + "/jiaxiao/" + path + "?userId=" + id).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A coach of this status on the stand-in, stored in the app as after getUserInfo. */
	private long login(int status) throws Exception {
		// Statuses as launchRoutesByStatus shows them: 0 and 5 open the profile, 1 the quote, 2
		// the payout account, and 3 and 4 the home screen.
		long id = server.addCoach(newPhone(), status);
		User.constructUser(get("coaches/getUserInfo.do", id));
		return id;
	}

	/** The app's start: LoadingActivity, then the screen it routes to. */
	private static Activity start() {
		launch(LoadingActivity.class);
		return follow();
	}

	/** Signs a new phone up with its code; returns the next screen. */
	private Activity signUp(String phone) {
		Activity one = start();
		type(one, R.id.regist_phone, phone);
		one.findViewById(R.id.regist_getcode).performClick();
		// The code is requested in the background; waiting until the server holds one for this
		// phone avoids typing null.
		waitFor(() -> server.lastCode(phone) != null);
		type(one, R.id.regist_code, server.lastCode(phone));
		one.findViewById(R.id.next_step).performClick();
		return follow();
	}

	private static void type(Activity a, int id, String text) {
		View v = a.findViewById(id);
		// InfoEditText and LabelEditText wrap their input, so the text goes to the inner content
		// view. Any other id must be a TextView.
		if (v instanceof InfoEditText) {
			v = ((InfoEditText) v).getContentView();
		} else if (v instanceof LabelEditText) {
			v = ((LabelEditText) v).getContentView();
		}
		((TextView) v).setText(text);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String skip(Activity a, int id) {
		return ((SkipInfoEditText) a.findViewById(id)).getContent();
	}

	private static void pick(ListView list, int position) {
		// Rows are populated first, so the item click has a laid-out row to act on.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
	}

	/** The school names in the list, in order. */
	private static String names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((SortModel) list.getAdapter().getItem(i)).getName());
		}
		return names.toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** child has finished: its result goes to parent, which comes back to the front. */
	private static void backTo(Activity parent, Activity child) {
		// The child must already have finished. Its result is delivered under the child's own
		// intent, then the parent restarts, starts and resumes as when it comes back to the front.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		resume(parent);
	}

	private static void resume(Activity a) {
		Instrumentation in = new Instrumentation();
		// Replays a stopped activity's return, then pumps so work posted by these callbacks runs.
		in.callActivityOnRestart(a);
		in.callActivityOnStart(a);
		in.callActivityOnResume(a);
		pump(200);
	}

	/** The gallery returns a small PNG written here. */
	private static void galleryPick(Activity a, int id, String name) throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// An 8×8 RGB image, whose bytes are later compared with what the server stored.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		a.findViewById(id).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick intent is answered with RESULT_OK and a file URI pointing at that image.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	/** Types price into the open price dialog and confirms it. */
	private static Dialog price(String price) {
		// Returns the dialog so callers can check whether an invalid price kept it open.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.orange_edittext_edit)).setText(price);
		d.findViewById(R.id.dialog_btn).performClick();
		return d;
	}

	@Test
	public void launchRoutesByStatus() throws Exception {
		Class<?>[] screens = { RegistStepTwoActivity.class, QuoteActivity.class, PayActivity.class, MainActivity.class,
				MainActivity.class, RegistStepTwoActivity.class };
		// With no stored user, the start is the phone sign-up screen; each status is then stored
		// in turn and routed.
		assertEquals(RegistStepOneActivity.class, start().getClass());
		for (int status = 0; status <= 5; status++) {
			login(status);
			Activity screen = start();
			System.out.println(status + ": " + describe(screen));
			assertEquals(screens[status], screen.getClass());
		}
	}

	@Test
	public void phoneCodeSignsUpNewCoach() {
		Activity one = start();
		View getCode = one.findViewById(R.id.regist_getcode);
		String phone = newPhone();
		// Ten digits leave the code button disabled, and the eleventh enables it.
		type(one, R.id.regist_phone, phone.substring(0, 10));
		assertFalse(getCode.isClickable());
		type(one, R.id.regist_phone, phone);
		assertTrue(getCode.isClickable());
		getCode.performClick();
		waitFor(() -> one.getString(R.string.msg_send).equals(toast()));
		assertFalse(getCode.isClickable());
		// The button counts down 60 s. After 20 s it shows 40 s left, and 41 s later it has its
		// label back and is clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals("重新获取(40s)", text(getCode));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
		assertEquals("获取验证码", text(getCode));
		assertTrue(getCode.isClickable());
		// a second code: the SMS inbox is still watched once, until the screen goes
		int toasts = ShadowToast.shownToastCount();
		getCode.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		Uri sms = Uri.parse("content://sms");
		assertEquals(1, shadowOf(one.getContentResolver()).getContentObservers(sms).size());

		// Picks whichever of two fixed codes differs from the real one, so the typed code is sure
		// to be wrong.
		type(one, R.id.regist_code, server.lastCode(phone).equals("000000") ? "111111" : "000000");
		one.findViewById(R.id.next_step).performClick();
		waitFor(() -> one.getString(R.string.validate_fail).equals(toast()));
		// A wrong code keeps the screen open.
		assertFalse(one.isFinishing());

		one.findViewById(R.id.protocol_text).performClick();
		Activity web = follow();
		System.out.println(describe(web));
		// The protocol page loads from the server's base URL.
		assertEquals(server.baseUrl() + "/jiaxiao/networkprotocol.jsp",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		type(one, R.id.regist_code, server.lastCode(phone));
		one.findViewById(R.id.next_step).performClick();
		Activity two = follow();
		System.out.println(describe(two));
		assertEquals(RegistStepTwoActivity.class, two.getClass());
		assertEquals(one.getString(R.string.validate_success), toast());
		// Success finishes the screen, and destroying it unregisters its SMS observer.
		assertTrue(one.isFinishing());
		new Instrumentation().callActivityOnDestroy(one);
		assertEquals(0, shadowOf(one.getContentResolver()).getContentObservers(sms).size());
	}

	@Test
	public void profileWithSubScreensSubmitsToQuote() throws Exception {
		Activity two = signUp(newPhone());
		// no city known yet: the coach picks city, then county, then the school
		two.findViewById(R.id.regist_myschool).performClick();
		Activity school = follow();
		school.findViewById(R.id.nav_title_img).performClick();
		Activity area = follow();
		area.findViewById(R.id.nowcity_layout).performClick();
		Activity province = follow();
		ListView places = (ListView) province.findViewById(R.id.province_listview);
		// The same list first shows provinces, then the cities of the picked province.
		pick(places, 0); // 广东省
		System.out.println(describe(province));
		pick(places, 0); // 深圳
		assertTrue(province.isFinishing());
		// Picking a city finishes the province screen, and the area screen comes back with that
		// city's counties.
		resume(area);
		System.out.println(describe(area));
		ViewGroup counties = (ViewGroup) area.findViewById(R.id.citys_layout);
		assertEquals("南山区", text(counties.getChildAt(0)));
		// The first county is drawn in the opaque color 0xff4c4948.
		assertEquals(0xff4c4948, ((TextView) counties.getChildAt(0)).getCurrentTextColor());
		counties.getChildAt(0).performClick();
		backTo(school, area);
		System.out.println(describe(school));
		ListView list = (ListView) school.findViewById(R.id.search_listview);
		assertEquals("[科技园驾驶培训中心, 南山驾校, 蛇口驾校]", names(list));
		View bar = school.findViewById(R.id.search_sidebar);
		// A touch at 18.5/27 of the bar's height lands in the middle of section 18 of 27. That
		// section shows S and selects position 2, the first school under S.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 18.5f / 27, 0));
		assertEquals("S", text(school.findViewById(R.id.dialog)));
		assertEquals(2, list.getSelectedItemPosition());
		// A Latin-letter query also narrows the list.
		type(school, R.id.search_edit, "nanshan");
		assertEquals("[南山驾校]", names(list));
		type(school, R.id.search_edit, "蛇口");
		pick(list, 0);
		backTo(two, school);
		assertEquals("蛇口驾校", skip(two, R.id.regist_myschool));
		// a school not in the list
		two.findViewById(R.id.regist_myschool).performClick();
		school = follow();
		// The bottom entry opens a form for a school that is not listed.
		school.findViewById(R.id.search_bottom_layout).performClick();
		Activity other = follow();
		System.out.println(describe(other));
		type(other, R.id.regist_school_name, "学府驾校");
		type(other, R.id.regist_school_sheet, "学府路8号");
		other.findViewById(R.id.next_step).performClick();
		waitFor(other::isFinishing);
		backTo(school, other);
		backTo(two, school);
		assertEquals("学府驾校", skip(two, R.id.regist_myschool));
		// it is listed with its region and the typed address
		two.findViewById(R.id.regist_myschool).performClick();
		school = follow();
		ListView schools = (ListView) school.findViewById(R.id.search_listview);
		// The list refills from the server. The new school comes fourth, and its address is the
		// region followed by the typed street.
		waitFor(() -> schools.getCount() == 4);
		assertEquals("[科技园驾驶培训中心, 南山驾校, 蛇口驾校, 学府驾校]", names(schools));
		assertEquals("广东省深圳市南山区学府路8号", ((SortModel) schools.getAdapter().getItem(3)).getAddress());
		pick(schools, 3);
		backTo(two, school);
		// car model: picked, then a new one
		two.findViewById(R.id.regist_carmodel).performClick();
		Activity car = follow();
		System.out.println(describe(car));
		pick((ListView) car.findViewById(R.id.carmodel_list), 2);
		backTo(two, car);
		assertEquals("爱丽舍", skip(two, R.id.regist_carmodel));
		two.findViewById(R.id.regist_carmodel).performClick();
		car = follow();
		// A typed model is submitted instead of one picked from the list.
		type(car, R.id.regist_carmodel, "大众朗逸");
		car.findViewById(R.id.next_step).performClick();
		waitFor(car::isFinishing);
		backTo(two, car);
		assertEquals("大众朗逸", skip(two, R.id.regist_carmodel));
		// introduction from a template
		type(two, R.id.regist_name, "王小明");
		type(two, R.id.regist_coach_age, "6");
		two.findViewById(R.id.regist_personal_edit).performClick();
		Activity intro = follow();
		System.out.println(describe(intro));
		ViewGroup templates = (ViewGroup) intro.findViewById(R.id.template_layout);
		// The last template fills in the typed name and years of teaching.
		templates.getChildAt(templates.getChildCount() - 1).findViewById(R.id.template_text).performClick();
		String desc = "我是王小明教练，从事驾驶培训6年，教学耐心细致，因材施教，让每位学员都能轻松掌握驾驶技能。";
		assertEquals(desc, text(intro.findViewById(R.id.personal_edit)));
		intro.findViewById(R.id.template_btn).performClick();
		backTo(two, intro);
		assertEquals(desc, skip(two, R.id.regist_personal_edit));
		// missing fields stop the submit
		two.findViewById(R.id.next_step).performClick();
		assertEquals("请上传您的头像", toast());
		galleryPick(two, R.id.regist_head_layout, "head.png");
		assertEquals(View.VISIBLE, two.findViewById(R.id.regist_head_pic).getVisibility());
		two.findViewById(R.id.next_step).performClick();
		assertEquals("请选择您的性别", toast());
		two.findViewById(R.id.sex_women_layout).performClick();
		two.findViewById(R.id.next_step).performClick();
		assertEquals("请填写您的年龄", toast());
		type(two, R.id.regist_age, "33");
		two.findViewById(R.id.next_step).performClick();
		assertEquals("请上传您的教练证", toast());
		galleryPick(two, R.id.regist_coach_edit, "coach.png");
		galleryPick(two, R.id.regist_xing_edit, "star.png");
		System.out.println(describe(two));
		two.findViewById(R.id.next_step).performClick();
		Activity quote = follow();
		System.out.println(describe(quote));
		assertEquals(QuoteActivity.class, quote.getClass());
		assertTrue(two.isFinishing());

		// userStats 1 means the profile went in, which routes to the quote next.
		JSONObject info = get("coaches/getUserInfo.do", MyApplication.getUserId()).getJSONObject("data");
		assertEquals(1, info.getInt("userStats"));
		info = info.getJSONObject("userInfo");
		// sex 2 follows from the women option, and countyId 440305 is the county picked on the
		// area screen.
		assertEquals("王小明 2 33 6 学府驾校 大众朗逸 440305", info.getString("name") + " " + info.getString("sex") + " "
				+ info.getInt("age") + " " + info.getInt("workYear") + " " + info.getString("schoolName") + " "
				+ info.getString("carModel") + " " + info.getInt("countyId"));
		assertEquals(desc, info.getString("personalDesc"));
		String photo = info.getString("personalPhotoUrl");
		// The app stores the upload under its image host's URL. AppUtil.toServer maps it onto the
		// test server, so its bytes can be compared with the picked file.
		assertTrue(photo, photo.startsWith("http://jiaxiao.b0.upaiyun.com/"));
		try (InputStream in = new URL(AppUtil.toServer(photo)).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png").toPath()),
					in.readAllBytes());
		}
		assertNotEquals("", info.getString("coachesPicUrl"));
		assertNotEquals("", info.getString("StarPicUrl"));
		// rejected: the stored profile and the reason come back, and go again as they are
		server.review(MyApplication.getUserId(), false, "头像不清晰");
		Activity back = start();
		System.out.println(describe(back));
		assertEquals("头像不清晰", text(back.findViewById(R.id.error_text)));
		assertEquals("王小明", ((InfoEditText) back.findViewById(R.id.regist_name)).getContent());
		assertEquals("学府驾校 大众朗逸 已上传教练证 已上传星级证", skip(back, R.id.regist_myschool) + " "
				+ skip(back, R.id.regist_carmodel) + " " + skip(back, R.id.regist_coach_edit) + " " + skip(back, R.id.regist_xing_edit));
		// The head photo loads in the background from its stored URL.
		waitFor(() -> ((ImageView) back.findViewById(R.id.regist_head_pic)).getDrawable() != null);
		back.findViewById(R.id.next_step).performClick();
		assertEquals(QuoteActivity.class, follow().getClass());
		// Resubmitting unchanged keeps the stored photo URL.
		assertEquals(photo, get("coaches/getUserInfo.do", MyApplication.getUserId()).getJSONObject("data")
				.getJSONObject("userInfo").getString("personalPhotoUrl"));
	}

	@Test
	public void schoolListTakesNamelessSchoolsAndEmptyCounties() throws Exception {
		// A school with an empty name and address goes straight into county 440306.
		new URL(server.baseUrl() + "/jiaxiao/insertFahrschule.do?countyId=440306&schoolName=&address=").openStream().close();
		login(0);
		// A known city and district let the school list load without the area screen.
		MyApplication.config.edit().putString("city", "深圳").putString("district", "宝安区").commit();
		Activity two = start();
		two.findViewById(R.id.regist_myschool).performClick();
		Activity school = follow();
		ListView list = (ListView) school.findViewById(R.id.search_listview);
		waitFor(() -> list.getCount() == 4);
		// The nameless school sorts last and shows as an empty name.
		assertEquals("[宝安驾校, 福永驾驶培训中心, 西乡驾校, ]", names(list));
		// a county without schools: none of the last county's are left to pick
		school.findViewById(R.id.nav_title_img).performClick();
		Activity area = follow();
		ViewGroup counties = (ViewGroup) area.findViewById(R.id.citys_layout);
		assertEquals("罗湖区", text(counties.getChildAt(3)));
		counties.getChildAt(3).performClick();
		backTo(school, area);
		// A county without schools empties the list instead of keeping the previous county's
		// schools.
		assertEquals(0, list.getCount());
	}

	@Test
	public void failedUploadKeepsProfileUnsent() throws Exception {
		long id = login(3);
		// A rejected coach goes from status 3 to 5.
		server.review(id, false, "请上传头像");
		Activity two = start();
		galleryPick(two, R.id.regist_head_layout, "head.png");
		galleryPick(two, R.id.regist_coach_edit, "gone.png");
		// Deleting the picked certificate file makes its upload fail.
		assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").delete());
		two.findViewById(R.id.next_step).performClick();
		waitFor(() -> "上传图片失败，请重试".equals(toast()));
		assertFalse(two.isFinishing());
		// The failed submit leaves the server at 5.
		assertEquals(5, get("coaches/getUserInfo.do", id).getJSONObject("data").getInt("userStats"));
		galleryPick(two, R.id.regist_coach_edit, "coach.png");
		two.findViewById(R.id.next_step).performClick();
		assertEquals(QuoteActivity.class, follow().getClass());
		// After a good pick the profile goes through, and the status becomes 1.
		assertEquals(1, get("coaches/getUserInfo.do", id).getJSONObject("data").getInt("userStats"));
	}

	@Test
	public void quoteRangeAverageVipAndWarningsThenPay() throws Exception {
		long id = login(1);
		Activity quote = start();
		ViewFlipper pages = (ViewFlipper) quote.findViewById(R.id.myquote_viewpager);
		View page = pages.getCurrentView();
		QuoteVipView vip = (QuoteVipView) ((ViewGroup) page.findViewById(R.id.quote_vip_list)).getChildAt(0);
		// Pricing the VIP class before the ordinary one only toasts.
		vip.getButton().performClick();
		assertEquals("亲~您还有普通班报价未填写哦！", toast());

		page.findViewById(R.id.price_edit_one).performClick();
		// 9999 is refused: the dialog stays open, its warning shows beside the 4200 area
		// reference, and the price label is unchanged.
		Dialog d = price("9999");
		assertTrue(d.isShowing());
		assertEquals(View.VISIBLE, d.findViewById(R.id.price_dialog_text).getVisibility());
		assertEquals("所在区域参考价 /4200元 /", text(d.findViewById(R.id.price_dialog_area_text)));
		assertEquals("报价", text(page.findViewById(R.id.quote_item_price)));
		price("4000");
		assertFalse(d.isShowing());
		assertEquals("￥4000", text(page.findViewById(R.id.quote_item_price)));
		page.findViewById(R.id.price_edit_two).performClick();
		price("4500");
		// The average stays hidden until all three prices are in.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.bottom_text_avg).getVisibility());
		page.findViewById(R.id.price_edit_three).performClick();
		price("4200");
		waitFor(() -> page.findViewById(R.id.bottom_text_avg).getVisibility() == View.VISIBLE);
		System.out.println(describe(quote));
		// (4000 + 4500 + 4200) / 3 = 4233.33, shown as 4233.
		assertTrue(text(page.findViewById(R.id.quote_text)).startsWith("您的报价均价4233元，南山区教练报价均价"));

		// Next step warns about the first unpriced class, here the C1 VIP class.
		quote.findViewById(R.id.next_step).performClick();
		AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲~您的C1VIP班\n还没有报价哦!", shadowOf(warn).getMessage().toString());
		quote.findViewById(R.id.quote_auto_btn).performClick();
		// The negative button keeps the quote open with its first page shown.
		warn.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		pump(0);
		assertEquals(0, pages.getDisplayedChild());
		vip.getButton().performClick();
		price("6600");
		assertEquals("￥6600", vip.getPriceText());

		quote.findViewById(R.id.next_step).performClick();
		warn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲~您的C2自动班\n还没有报价哦!", shadowOf(warn).getMessage().toString());
		// The positive button goes on to pay even though C2 is still unpriced.
		warn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity pay = follow();
		System.out.println(describe(pay));
		assertEquals(PayActivity.class, pay.getClass());
		// With type=1, c1 entry 0 holds 4000 and entry 3 the VIP 6600, while the unpriced c2
		// entries are empty strings.
		JSONObject tuition = get("coaches/getAverageTuitionSecond.do", id + "&type=1").getJSONObject("data");
		assertEquals("4000", tuition.getJSONArray("c1").getJSONObject(0).getString("tuition"));
		assertEquals("6600", tuition.getJSONArray("c1").getJSONObject(3).getString("tuition"));
		assertEquals("", tuition.getJSONArray("c2").getJSONObject(0).getString("tuition"));
	}

	@Test
	public void quoteOfThreeClassesWithoutVip() throws Exception {
		// The county changes before the user is stored, so the quote opens for 440304.
		long id = server.addCoach(newPhone(), 1);
		get("coaches/updateCoachInfo.do", id + "&countyId=440304"); // 福田区: C2 has no VIP class
		User.constructUser(get("coaches/getUserInfo.do", id));
		Activity quote = start();
		quote.findViewById(R.id.quote_auto_btn).performClick();
		View page = ((ViewFlipper) quote.findViewById(R.id.myquote_viewpager)).getCurrentView();
		// The C2 page starts with 学生班, whose area reference is 4600.
		assertEquals("学生班", text(page.findViewById(R.id.quote_item_text)));
		page.findViewById(R.id.price_edit_one).performClick();
		assertEquals("所在区域参考价 /4600元 /", text(ShadowDialog.getLatestDialog().findViewById(R.id.price_dialog_area_text)));
	}

	@Test
	public void bankAccountThenReviewThenHome() throws Exception {
		long id = login(2);
		Activity pay = start();
		System.out.println(describe(pay));
		// The back button is hidden, so the payout step cannot be left.
		assertEquals(View.GONE, pay.findViewById(R.id.nav_back).getVisibility());
		View confirm = pay.findViewById(R.id.confirm_btn);
		confirm.performClick();
		assertEquals("亲~请选择您的银行", toast());
		pay.findViewById(R.id.pay_select_bank).performClick();
		Activity banks = follow();
		pick((ListView) banks.findViewById(R.id.bank_listview), 5);
		backTo(pay, banks);
		assertTrue(describe(pay).contains("[招商银行]"));
		// Checks run bank, then card length, then name. A 12-digit card and a one-character name
		// are refused; 16 digits and a three-character name pass.
		type(pay, R.id.pay_bank_num, "622202020009");
		confirm.performClick();
		assertEquals("亲~您输入的卡号位数有误", toast());
		type(pay, R.id.pay_bank_num, "6225880212345678");
		type(pay, R.id.pay_bank_name, "王");
		confirm.performClick();
		assertEquals("亲~您输入的姓名错误", toast());
		type(pay, R.id.pay_bank_name, "张建国");
		confirm.performClick();
		Activity end = follow();
		System.out.println(describe(end));
		assertTrue(pay.isFinishing());
		JSONObject bank = get("coaches/getUserInfo.do", id).getJSONObject("data").getJSONObject("bankAccount");
		// List position 5 is stored as bankId 6.
		assertEquals("6 6225880212345678 张建国", bank.getInt("bankId") + " " + bank.getString("bankAccount") + " " + bank.getString("userName"));

		end.findViewById(R.id.next_step).performClick();
		Activity main = follow();
		System.out.println(describe(main));
		assertEquals("亲，您的资料正在审核中！", text(main.findViewById(R.id.main_registes)));
		main.findViewById(R.id.main_myinfo).performClick();
		assertEquals("亲，您的资料正在审核中，马上就能开通使用啦！", toast());
		assertNull(nextStarted());

		// One enrolment gives the approved home screen a count of one student.
		server.enrol(id, "刘洋", "13712345678", "C1", "学生班", 4000, System.currentTimeMillis());
		// Approval with a null reason; resuming MainActivity reloads the status and greeting.
		server.review(id, true, null);
		resume(main);
		System.out.println(describe(main));
		assertEquals("张建国教练\n到今天已有1位学员关注过您!", text(main.findViewById(R.id.main_registes)));
		int[] buttons = { R.id.main_studentManagement_btn, R.id.main_myincome_btn, R.id.main_myinfo,
				R.id.recommendcoach_btn, R.id.recommendstudent_btn };
		Class<?>[] screens = { StudentManagementActivity.class, MyIncomeActivity.class, MyInfoActivity.class,
				RecommendCoachActivity.class, RecommendCoachActivity.class };
		// Each feature button now opens its own screen.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void untickedProtocolStopsNextStep() {
		Activity one = start();
		String phone = newPhone();
		type(one, R.id.regist_phone, phone);
		one.findViewById(R.id.regist_getcode).performClick();
		waitFor(() -> server.lastCode(phone) != null);
		type(one, R.id.regist_code, server.lastCode(phone));
		// Unticking the protocol toasts at once.
		one.findViewById(R.id.protocol_icon).performClick();
		assertEquals("您未同意网络协议，无法注册", toast());
		one.findViewById(R.id.next_step).performClick();
		pump(300);
		assertNull(nextStarted());
		// -1 means no user was stored, so next step did nothing.
		assertEquals(-1, MyApplication.getUserId());
		one.findViewById(R.id.protocol_icon).performClick();
		one.findViewById(R.id.next_step).performClick();
		assertEquals(RegistStepTwoActivity.class, follow().getClass());
	}

	@Test
	public void alipayAccountChecksThenSaves() throws Exception {
		long id = login(2);
		Activity pay = start();
		// Switches the payout form to the Alipay fields, which have their own checks.
		pay.findViewById(R.id.pay_alipay_btn).performClick();
		System.out.println(describe(pay));
		pay.findViewById(R.id.confirm_btn).performClick();
		assertEquals("亲~请输入您的支付宝账号", toast());
		type(pay, R.id.pay_alipay_num, "coach@example.com");
		pay.findViewById(R.id.confirm_btn).performClick();
		assertEquals("亲~请输入您的支付宝姓名", toast());
		type(pay, R.id.pay_alipay_name, "张建国");
		pay.findViewById(R.id.confirm_btn).performClick();
		assertEquals(RegistStepEndActivity.class, follow().getClass());
		JSONObject bank = get("coaches/getUserInfo.do", id).getJSONObject("data").getJSONObject("bankAccount");
		// The account is saved with the bank name 支付宝 and the typed account.
		assertEquals("支付宝 coach@example.com", bank.getString("bankName") + " " + bank.getString("bankAccount"));
	}
}
