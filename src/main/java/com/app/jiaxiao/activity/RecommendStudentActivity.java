/*
 * Student-only version of the recommendation reward screen. It uses the same recommendcoach_layout
 * and RecommedncoachAdapter as RecommendCoachActivity, but with the mode fixed to "student".
 * initView fills the student texts, wires the four buttons and starts the request right away.
 * getUiChange then chooses between the no-recommendation layout and the list layout from the count
 * in the reply, and onClick passes "student" on to the ranking and share screens.
 */
package com.app.jiaxiao.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.adapter.RecommedncoachAdapter;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.util.AppUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能:我的推荐教练或学员
 */
public class RecommendStudentActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;//标题
	@ViewInject(R.id.no_rec_text)
	private TextView mNorecText;//说明内容
	@ViewInject(R.id.no_rec_layout)
	private ScrollView mNorecLayout;//没推荐时的布局
	@ViewInject(R.id.no_rec_price)
	private TextView mNorecPrice;//没推荐时的奖励
	@ViewInject(R.id.no_rec_paiming_btn)
	private Button mNorecPaimingBtn;//排名按钮
	@ViewInject(R.id.no_rec_tuijian_btn)
	private Button mNorecTuijianBtn;//推荐按钮
	@ViewInject(R.id.rec_layout)
	private RelativeLayout mRecLayout;//推荐了的布局
	@ViewInject(R.id.rec_success_count)
	private TextView mSuccessCount;//成功推荐数量
	@ViewInject(R.id.rec_success_price)
	private TextView mSuccessPrice;//学员奖金
	@ViewInject(R.id.rec_listview)
	private ListView mListView;//展示
	@ViewInject(R.id.rec_tuijian_btn)
	private Button mRecTuijianBtn;//推荐按钮
	@ViewInject(R.id.rec_paiming_btn)
	private Button mRecPainmingBtn;//排名表
	/**
	 * Built with the fixed "student" mode and refilled from the info array on each reply that has
	 * a positive count.
	 */
	private RecommedncoachAdapter mAdapter;

	/**
	 * Holds the GetTask instance that initView uses for the request.
	 */
	private GetTask task;

	@Override
	protected int getLayoutId() {
		return R.layout.recommendcoach_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	// UI设置和初始化
	private void initView() {
		// Student wording, and the student recommendation endpoint, as RecommendCoachActivity
		// uses for "student".
		mNavTitle.setText("推荐学员奖励");
		mNorecText
				.setText(Html
								.fromHtml("推荐您的学员，下载“OK学车”学员端APP<br>直接选择向您报名，<br>您将立得<font color=\"#ef8200\"><big><big>150</big></big></font>元现金奖励！<br>活动期数量有限哦！<br>又赚钱又赚人气，爽！</br>"));
		// The no-recommendation reward always reads ￥0; the reply never updates this view.
		mNorecPrice.setText(Html
				.fromHtml("<small><small><small>￥</small></small></small>0"));
		mAdapter = new RecommedncoachAdapter("student");
		mListView.setAdapter(mAdapter);
		mNorecPaimingBtn.setOnClickListener(this);
		mRecPainmingBtn.setOnClickListener(this);
		mNorecTuijianBtn.setOnClickListener(this);
		mRecTuijianBtn.setOnClickListener(this);
		// The request goes out last in initView, after the adapter exists, because the reply
		// writes into it.
		task = GetTask.getInterface();
		task.getString("https://app.drivingschool.example/jiaxiao/coachesRecommendStudentInCome.do", null,
				getUiChange);
	}

	/**
	 * Unlike the coach screen, this callback has no carousel step and never touches the image
	 * area.
	 */
	private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object obj) {
			hideDialog();
			String result = (String) obj;
			boolean isNotEmpty = AppUtil.isNotEmpty(result);
			// Each nested check stops at the first empty level: reply text, root, data, then
			// count. Exceptions from JSON parsing are caught and ignored, leaving the views as
			// they were.
			try {
				if (isNotEmpty) {
					JSONObject jErrorJson = new JSONObject(result);
					if (AppUtil.jsonIsNotEmpty(jErrorJson)) {
						JSONObject jData = AppUtil.getJsonObject(jErrorJson,
								"data");
						if (AppUtil.jsonIsNotEmpty(jData)) {
							// 展示信息
							JSONObject jCount = AppUtil.getJsonObject(jData,
									"count");
							if (AppUtil.jsonIsNotEmpty(jCount)) {
								// 推荐数量
								int iCount = AppUtil
										.getJsonIntegerValue(jCount, "count");
								// Example: count 2 and allPrice 300 show "您已成功推荐2位学员", ￥300 and
								// the list. A count of 0 shows the no-recommendation layout again.
								if (iCount > 0) {
									// 有推荐
									mNorecLayout.setVisibility(View.GONE);
									mRecLayout.setVisibility(View.VISIBLE);
									mSuccessCount.setText(Html
											.fromHtml("您已成功推荐<big><font color=\"#ef8200\">"
													+ iCount
													+ "</font></big>位学员，加油啊！"));
									// 钱数
									int allPrice = AppUtil.getJsonIntegerValue(
											jCount, "allPrice");
									mSuccessPrice
											.setText(Html
													.fromHtml("<small><small><small>￥</small></small></small>"
															+ allPrice));

									JSONArray jInfo = AppUtil.getJsonArray(
											jData, "info");
									List<Map<String, Object>> mData = AppUtil
											.JsonArrayToList(jInfo);
									// The converted info list replaces all of the adapter's rows.
									mAdapter.refreshUIByReplaceData(mData);
								} else {
									// 没推荐
									mNorecLayout.setVisibility(View.VISIBLE);
									mRecLayout.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			} catch (Exception e) {

			}
		}
	};

	@Override
	public void onClick(View v) {
		// 排名和分享页按 from 选学员版
		Bundle bundle = new Bundle();
		bundle.putString("from", "student");
		switch (v.getId()) {
		// Each ranking button and each share button from the two layouts share one case.
		case R.id.no_rec_paiming_btn:// 无推荐排名
		case R.id.rec_paiming_btn:
			// 推荐排名
			pushView(TuijianActivity.class, bundle);
			break;

		case R.id.no_rec_tuijian_btn:// 无推荐按钮分享
		case R.id.rec_tuijian_btn:
			// 推荐按钮分享
			pushView(ShareActivity.class, bundle);
			break;
		}
	}

}
