/*
 * Lists the coach's students one month at a time. A calendar starts at the current month, the
 * arrows move it back or forward, and each move asks GetTask again for that month's students and
 * replaces the adapter's rows with the reply. The forward arrow is hidden at the current month,
 * and the all button opens the calendar screen with query "all".
 */
package com.app.jiaxiao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.adapter.StudentManagementAdapter;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.util.DateUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 学员管理：按月列出我的学员
 */
public class StudentManagementActivity extends BaseActivity implements View.OnClickListener {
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
	@ViewInject(R.id.stu_management_listview)
	private ListView mListView;
	@ViewInject(R.id.stu_management_all_btn)
	private Button mAllBtn;
	private StudentManagementAdapter mAdapter;
	private Calendar mCalendar;
	private GetTask task;

	@Override
	protected int getLayoutId() {
		return R.layout.student_management;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mNavTitle.setText("学员管理");
		mAdapter = new StudentManagementAdapter(this);
		mListView.setAdapter(mAdapter);
		mLeftArrow.setOnClickListener(this);
		mRightArrow.setOnClickListener(this);
		mAllBtn.setOnClickListener(this);
		mCalendar = Calendar.getInstance();
		showMonth();
	}

	/**显示当前月份并请求该月学员*/
	private void showMonth() {
		mYearText.setText("" + mCalendar.get(Calendar.YEAR));
		mMonthText.setText((mCalendar.get(Calendar.MONTH) + 1) + "月");
		Calendar now = Calendar.getInstance();
		// 当前月不能再往后翻
		if (mCalendar.get(Calendar.YEAR) * 12 + mCalendar.get(Calendar.MONTH) < now.get(Calendar.YEAR) * 12
				+ now.get(Calendar.MONTH)) {
			mRightArrow.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the arrow's layout space, unlike GONE.
			mRightArrow.setVisibility(View.INVISIBLE);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("time", DateUtil.format(mCalendar.getTimeInMillis(), "yyyy-MM"));
		// task holds whatever getInterface returned last; onDestroy cancels it.
		task = GetTask.getInterface();
		task.getString("http://app.example/jiaxiao/coaches/getMyStudents.do", params, getUiChange);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stu_management_left_arrow:
			// Calendar.add rolls the year over, so going back from January lands on December of
			// the year before.
			mCalendar.add(Calendar.MONTH, -1);
			showMonth();
			break;
		case R.id.stu_management_right_arrow:
			mCalendar.add(Calendar.MONTH, 1);
			showMonth();
			break;
		case R.id.stu_management_all_btn: {
			Bundle bundle = new Bundle();
			bundle.putString("query", "all");
			bundle.putString("title", "学员课程安排");
			pushView(CalendarViewActivity.class, bundle);
			break;
		}
		default:
			break;
		}
	}

	private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			// The students array under the reply's data replaces the current rows, so the list
			// shows only the month just chosen.
			mAdapter.refreshUIByReplaceData(AppUtil.JsonArrayToList(AppUtil.getJsonArray(AppUtil.getDataJson((String) result), "students")));
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancelTask();
		}
	}
}
