/*
 * Shows the coach's income for one calendar month in two lists: tuition fees and coach awards. The
 * two lists sit on a two-page ViewFlipper, and two buttons switch between them. The starting month
 * comes from the "time" extra or the current time. mCalendar then holds the displayed month, and
 * the arrows, the month labels, getData and the summary link all read it. Each month change resets
 * priceCount before getData. lateUiChange then fills both adapters from data.fee and
 * data.recommend and adds every row's amounts into the shown total. onNewIntent clears the flipper
 * and runs initView again for the new time.
 */
package com.app.jiaxiao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.jiaxiao.R;
import com.app.jiaxiao.adapter.CoachAwardAdapter;
import com.app.jiaxiao.adapter.TuitionfeeAdapter;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.util.AppUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyIncomeActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.stu_management_year_text)
	private TextView mYearText;
	@ViewInject(R.id.stu_management_month_text)
	private TextView mMonthText;
	@ViewInject(R.id.stu_management_left_arrow)
	private ImageView mLeftArrow;
	@ViewInject(R.id.stu_management_right_arrow)
	private ImageView mRightArrow;
	@ViewInject(R.id.myincome_price_count)
	private TextView mPriceCount;
	@ViewInject(R.id.myincome_viewflipper)
	private ViewFlipper mViewflipper;
	@ViewInject(R.id.myincome_tuitionfee_btn)
	private Button mTuitionfeeBtn;
	@ViewInject(R.id.myincome_coach_btn)
	private Button mCoachBtn;
	private ListView mTuitionfeeListView;
	private ListView mCoachListView;
	private TuitionfeeAdapter mTuitionfeeAdapter;
	private CoachAwardAdapter mCoachAwardAdapter;
	/**
	 * Used only for the first month shown; later navigation moves mCalendar instead.
	 */
	private long time = 0;
	private Calendar mCalendar;
	private int year = 0;
	/**
	 * Kept 1-based for display, since Calendar.MONTH counts from 0.
	 */
	private int month = 0;
	@ViewInject(R.id.myincome_price_text)
	private TextView mPriceText;
	@ViewInject(R.id.top_layout)
	private RelativeLayout mTopLayout;
	@ViewInject(R.id.nav_text)
	private TextView mNavText;

	@Override
	protected int getLayoutId() {
		return R.layout.myincome;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setTitleBgColor(0xffef8200);
		mNavTitle.setText("我的收入");
		// The total reads 0 until a response arrives, with the currency sign shrunk by the two
		// small tags.
		mPriceCount.setText(Html.fromHtml("<small><small>￥</small></small>" + 0));
		mPriceText.setText(Html.fromHtml("合计"));
		mRightArrow.setOnClickListener(this);
		mRightArrow.setVisibility(View.INVISIBLE);
		mLeftArrow.setOnClickListener(this);
		// Both pages inflate the same listview layout. The tuition page is added first, so it is
		// child 0 and the award page is child 1, matching setDisplayedChild in onClick.
		View tuitionfeePage = inflater.inflate(R.layout.listview, null);
		mTuitionfeeListView = (ListView) tuitionfeePage.findViewById(R.id.listview);
		mTuitionfeeAdapter = new TuitionfeeAdapter();
		mTuitionfeeListView.setAdapter(mTuitionfeeAdapter);
		View coachPage = inflater.inflate(R.layout.listview, null);
		mCoachListView = (ListView) coachPage.findViewById(R.id.listview);
		mCoachAwardAdapter = new CoachAwardAdapter();
		mCoachListView.setAdapter(mCoachAwardAdapter);
		mViewflipper.addView(tuitionfeePage);
		mViewflipper.addView(coachPage);
		mTuitionfeeBtn.setSelected(true);
		mTuitionfeeBtn.setOnClickListener(this);
		mCoachBtn.setOnClickListener(this);
		// A missing, zero or negative extra falls back to the current time.
		if (getIntent().getLongExtra("time", 0) > 0) {
			time = getIntent().getLongExtra("time", 0);
		} else {
			time = System.currentTimeMillis();
		}
		// Compares whole calendar months, not milliseconds. For example, month index 2 of the
		// current year against current index 4 gives 2 < 4, so the forward arrow shows, while any
		// day of the current month hides it.
		if (monthOf(time) < monthOf(System.currentTimeMillis())) {
			mRightArrow.setVisibility(View.VISIBLE);
		} else {
			mRightArrow.setVisibility(View.INVISIBLE);
		}
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(time);
		year = mCalendar.get(Calendar.YEAR);
		month = mCalendar.get(Calendar.MONTH) + 1;
		mYearText.setText("" + year);
		mMonthText.setText(month + "月");
		// Must be reset before the request because lateUiChange adds to priceCount rather than
		// assigning it.
		priceCount = 0;
		getData(time);
		mNavText.setText(month + "月总账单");
		// When opened with "from" equal to "bill", the summary link is hidden; otherwise it is
		// shown.
		if (mIntent.getStringExtra("from") != null
				&& mIntent.getStringExtra("from").equals("bill")) {
			mNavText.setVisibility(View.GONE);
		} else {
			mNavText.setVisibility(View.VISIBLE);
		}
		mNavText.setOnClickListener(this);
	}

	/** 年*12+月，按日历月比较 */
	private static int monthOf(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		// Works across year boundaries: December of year Y gives Y*12+11 and January of the next
		// year gives Y*12+12, so the later month always compares greater.
		return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
	}

	private void getData(long time) {
		Map<String, String> params = new HashMap<String, String>();
		// The server gets seconds, not milliseconds: 90500 ms is sent as "90".
		params.put("time", time / 1000 + "");
		// Each month change stores a new GetTask here, and onDestroy cancels only the last one.
		task = GetTask.getInterface();
		task.getString("http://app.coach-service.example/jiaxiao/coaches/getCoachesIncome.do",
				params, getUiChange);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.stu_management_left_arrow: {
			// Calendar.add rolls the year, so stepping back from January gives December of the
			// previous year; that is why year is read again.
			mCalendar.add(Calendar.MONTH, -1);
			year = mCalendar.get(Calendar.YEAR);
			month = mCalendar.get(Calendar.MONTH) + 1;
			mYearText.setText("" + year);
			mMonthText.setText(month + "月");
			mNavText.setText(month + "月总账单");
			// Stepping back can only make the forward arrow visible; it is never hidden in this
			// branch.
			if (monthOf(mCalendar.getTimeInMillis()) < monthOf(System.currentTimeMillis())) {
				mRightArrow.setVisibility(View.VISIBLE);
			}
			priceCount = 0;
			getData(mCalendar.getTimeInMillis());
			break;
		}
		case R.id.stu_management_right_arrow: {
			mCalendar.add(Calendar.MONTH, 1);
			year = mCalendar.get(Calendar.YEAR);
			month = mCalendar.get(Calendar.MONTH) + 1;
			mYearText.setText("" + year);
			mMonthText.setText(month + "月");
			mNavText.setText(month + "月总账单");
			// Hides the forward arrow once the current month is reached, so navigation cannot pass
			// it.
			if (monthOf(mCalendar.getTimeInMillis()) >= monthOf(System.currentTimeMillis())) {
				mRightArrow.setVisibility(View.INVISIBLE);
			}
			priceCount = 0;
			getData(mCalendar.getTimeInMillis());
			break;
		}
		case R.id.myincome_tuitionfee_btn: // 学费
			// Tapping the tab that is already shown does nothing.
			if (mViewflipper.getDisplayedChild() != 0) {
				mTuitionfeeBtn.setSelected(true);
				mCoachBtn.setSelected(false);
				mViewflipper.setDisplayedChild(0);
			}
			break;
		case R.id.myincome_coach_btn:
			if (mViewflipper.getDisplayedChild() != 1) {
				mCoachBtn.setSelected(true);
				mTuitionfeeBtn.setSelected(false);
				mViewflipper.setDisplayedChild(1);
			}
			break;
		case R.id.nav_text: {
			Bundle bundle = new Bundle();
			// Passes the displayed month's time and a title built from its 1-based month number.
			bundle.putLong("time", mCalendar.getTimeInMillis());
			bundle.putString("title",
					mCalendar.get(Calendar.MONTH) + 1 + "月总账单");
			pushView(BillingSummaryActivity.class, bundle);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * A running sum for one response. Callers zero it before each getData, and lateUiChange adds
	 * to it.
	 */
	private int priceCount = 0;
	private GetTask task;

	@SuppressWarnings("unchecked")
	private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String type) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String msg = (String) result;
			// Both lists start empty. A missing data object, an empty array or a parsing exception
			// therefore clears both adapters, and the total stays at its reset value.
			List<Map<String, Object>> fee = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> recommend = new ArrayList<Map<String, Object>>();
			try {
				JSONObject myIncomeJson = new JSONObject(msg);
				if (AppUtil.jsonIsNotEmpty(myIncomeJson)) {
					JSONObject data = AppUtil.getJsonObject(myIncomeJson,
							"data");
					if (AppUtil.jsonIsNotEmpty(data)) {
						JSONArray array = AppUtil.getJsonArray(data, "fee");
						if (array.length() > 0) {
							fee = AppUtil.JsonArrayToList(array);
						}
						array = AppUtil.getJsonArray(data, "recommend");
						if (array.length() > 0) {
							recommend = AppUtil.JsonArrayToList(array);
						}
					}
				}
			} catch (Exception e) {
			}
			// Each fee row adds actuallyIncome, p2 and p3, and each recommend row adds price. A
			// fee row of 100, 20 and 5 plus one award of 50 gives a total of 175.
			for (int i = 0; i < fee.size(); i++) {
				Map<String, Object> map = fee.get(i);
				priceCount = priceCount
						+ AppUtil.getInteger(map, "actuallyIncome")
						+ AppUtil.getInteger(map, "p2")
						+ AppUtil.getInteger(map, "p3");
			}
			mTuitionfeeAdapter.refreshUIByReplaceData(fee);
			for (int i = 0; i < recommend.size(); i++) {
				Map<String, Object> map = recommend.get(i);
				priceCount = priceCount + AppUtil.getInteger(map, "price");
			}
			mCoachAwardAdapter.refreshUIByReplaceData(recommend);
			mPriceCount.setText(Html.fromHtml("<small><small>￥</small></small>"
					+ priceCount));
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent in initView read the new "time" extra, and mIntent is replaced
		// so the "from" check sees the new intent too.
		setIntent(intent);
		mIntent = intent;
		Log.d("myIncome", "myIncom=" + getIntent().getLongExtra("time", 0));
		// initView 重新加入两页列表和选中学费页
		mViewflipper.removeAllViews();
		// initView only marks the tuition button selected, so the coach button must be cleared
		// here to keep the two buttons consistent.
		mCoachBtn.setSelected(false);
		// Runs the whole setup again. This re-adds both pages with new adapters, re-attaches the
		// listeners, resets priceCount and requests the new month.
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancelTask();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("myIncome", "onResume");
	}

}
