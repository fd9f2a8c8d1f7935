/*
 * Shows a coach's recommendation rewards, either for recommended coaches or for recommended
 * students, chosen by the "from" intent extra. initView sets the wording and title colour for that
 * mode, wires all four buttons to onClick and then calls getData, which requests the matching
 * endpoint through GetTask with getUiChange as the callback. The callback shows a dialog when the
 * request starts, then parses the JSON reply. A rollList fills spannerlist and posts to tophandler
 * to build the image carousel, and the count object picks between the no-recommendation layout and
 * the list layout fed to the adapter. Button clicks pass the same mode on to the ranking and share
 * screens, and onDestroy cancels the request.
 */
package com.app.jiaxiao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.app.jiaxiao.util.MyImageSet;
import com.app.jiaxiao.view.MyImgScroll;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能:我的推荐教练或学员
 */
public class RecommendCoachActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;//标题
	@ViewInject(R.id.no_rec_text)
	private TextView mNorecText;//说明内容
	@ViewInject(R.id.no_rec_layout)
	private ScrollView mNorecLayout;//没推荐时的布局
	@ViewInject(R.id.no_rec_price)
	private TextView mNorecPrice;//没推荐时的奖励
	@ViewInject(R.id.no_rec_count_text)
	private TextView mNoRecCountText;//文字
	@ViewInject(R.id.no_rec_paiming_btn)
	private Button mNorecPaimingBtn;//排名按钮
	@ViewInject(R.id.no_rec_tuijian_btn)
	private Button mNoRecTuijianBtn;//推荐按钮
	@ViewInject(R.id.rec_layout)
	private RelativeLayout mRecLayout;//推荐了的布局
	@ViewInject(R.id.rec_img)
	private RelativeLayout mRecImgLayout;//图片展示
	@ViewInject(R.id.rec_viewPager)
	private MyImgScroll mRecViewPager;//自定义切换图片的view
	/**
	 * Passed to mRecViewPager.start together with the ad_bottom_item layout, its ad_item_v id and
	 * the focused and normal dot drawables.
	 */
	@ViewInject(R.id.rec_vb)
	private LinearLayout mRecVb;
	@ViewInject(R.id.rec_success_count)
	private TextView mSuccessCount;//成功推荐数量
	@ViewInject(R.id.rec_success_price)
	private TextView mSuccessPrice;//奖金
	@ViewInject(R.id.rec_listview)
	private ListView mListView;//展示
	@ViewInject(R.id.rec_tuijian_btn)
	private Button mRecTuijianBtn;//推荐按钮
	@ViewInject(R.id.rec_paiming_btn)
	private Button mRecPainmingBtn;//排名表
	private RecommedncoachAdapter mAdapter;

	/**
	 * Set only by getData, and only for the two known modes, so it stays null for any other "from"
	 * value; onDestroy checks for that before cancelling.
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
		// Only "coaches" and "student" set texts and a title colour; any other value keeps the
		// layout's own texts, though the adapter and buttons are still set up.
		fromActvity = mIntent.getStringExtra("from");
		if (fromActvity.equals("coaches")) {
			mNavTitle.setText("推荐教练奖励");
			mNorecText
					.setText(Html
									.fromHtml("赶快推荐其他教练入驻“OK学车”<br>注册成功，您与他将立即到账<font color=\"#ef8200\"><big><big>50</big></big></font>元！<br>多推多得啊！"));
			setTitleBgColor(0xFF00A63C);
			mNoRecCountText.setText("您还未成功推荐教练，奖励为");
		} else if (fromActvity.equals("student")) {
			mNavTitle.setText("推荐学员奖励");
			mNorecText
					.setText(Html
									.fromHtml("推荐您的学员，下载“OK学车”学员端APP<br>直接选择向您报名，<br>您将立得<font color=\"#ef8200\"><big><big>150</big></big></font>元现金奖励！<br>活动期数量有限哦！<br>又赚钱又赚人气，爽！</br>"));
			setTitleBgColor(0xFF4B8CCB);
			mNoRecCountText.setText("您还未成功推荐学员，奖励为");
		}
		// The no-recommendation reward always reads ￥0, with the currency sign shrunk by three
		// nested small tags; the server reply never changes this view.
		mNorecPrice.setText(Html
				.fromHtml("<small><small><small>￥</small></small></small>0"));
		mAdapter = new RecommedncoachAdapter(fromActvity);
		mListView.setAdapter(mAdapter);
		mNorecPaimingBtn.setOnClickListener(this);
		mRecPainmingBtn.setOnClickListener(this);
		mNoRecTuijianBtn.setOnClickListener(this);
		mRecTuijianBtn.setOnClickListener(this);
		// The request starts only after the adapter and listeners exist, because the reply
		// callback writes into the adapter and switches the layouts.
		getData();
	}

	/**
	 * Mode read from the intent in initView and empty until then; getData, lateUiChange and
	 * onClick all branch on it.
	 */
	String fromActvity = "";
	/**
	 * Callback handed to GetTask: preUiChange runs when the request starts, and lateUiChange
	 * receives the response, which it casts to String.
	 */
	private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object obj) {
			hideDialog();
			// The carousel area is made visible for every reply, even an empty one, before any
			// parsing.
			mRecImgLayout.setVisibility(View.VISIBLE);
			String result = (String) obj;
			boolean isNotEmpty = AppUtil.isNotEmpty(result);
			// Each nested check goes on only when the level above is non-empty: reply text, root
			// object, data, then count. An exception thrown while parsing is caught and ignored,
			// so the views keep whatever was set up to that point.
			try {
				if (isNotEmpty) {
					JSONObject jErrorJson = new JSONObject(result);
					if (AppUtil.jsonIsNotEmpty(jErrorJson)) {
						JSONObject jData = AppUtil.getJsonObject(jErrorJson,
								"data");
						if (AppUtil.jsonIsNotEmpty(jData)) {
							// 轮播图
							JSONArray jRollList=AppUtil.getJsonArray(jData, "rollList");
							// spannerlist is replaced as a whole, so tophandler always reads the
							// latest roll list.
							spannerlist=AppUtil.JsonArrayToList(jRollList);
							if(spannerlist!=null&&spannerlist.size()>0){
								// The carousel is built through tophandler, only when at least one
								// roll entry exists.
								tophandler.sendEmptyMessage(0);
							}
							// 展示信息
							JSONObject jCount = AppUtil.getJsonObject(jData,
									"count");
							if (AppUtil.jsonIsNotEmpty(jCount)) {
								// 推荐数量
								int iCount = AppUtil
										.getJsonIntegerValue(jCount, "count");
								// Example: count 3 and allPrice 450 show "您已成功推荐3位…", ￥450 and the
								// info list. A count of zero or below shows the no-recommendation
								// layout instead.
								if (iCount > 0) {
									// 有推荐
									mNorecLayout.setVisibility(View.GONE);
									mRecLayout.setVisibility(View.VISIBLE);
									// Any mode other than "coaches" gets the student wording here.
									if (fromActvity.equals("coaches")) {
										mSuccessCount.setText(Html
												.fromHtml("您已成功推荐<big><font color=\"#ef8200\">"
														+ iCount
														+ "</font></big>位教练，加油啊！"));
									} else {
										mSuccessCount.setText(Html
												.fromHtml("您已成功推荐<big><font color=\"#ef8200\">"
														+ iCount
														+ "</font></big>位学员，加油啊！"));
									}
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
									// The converted info list replaces the adapter's rows rather
									// than adding to them.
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
	/**
	 * Carousel entries, one map each; its pic value is the image path, and the whole map is sent
	 * on when that image is tapped.
	 */
	List<Map<String, Object>> spannerlist=new ArrayList<Map<String,Object>>();
	/**
	 * Runs on the message posted by lateUiChange and builds one ImageView per roll entry, then
	 * starts the carousel with them.
	 */
	private Handler tophandler=new Handler(){
		public void handleMessage(Message msg) {
			List<View> mImages=new ArrayList<View>();
			if (spannerlist!=null) {
				for (int i = 0; i < spannerlist.size(); i++) {
					// The map is final so that each image's click listener keeps its own entry.
					final Map<String, Object>map=spannerlist.get(i);

					ImageView image=new ImageView(thisActivity);
					image.setAdjustViewBounds(true);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Each image fills the width, wraps its height and is centre-cropped.
					RelativeLayout.LayoutParams   imageParams=new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					image.setLayoutParams(imageParams);

					String path=AppUtil.getString(map, "pic");
					// The tag holds the image path.
					image.setTag(path);
					MyImageSet.loadImage(path, image);
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The tapped entry's map is turned into a JSON string and passed to
							// BaseActivity.ParesePushExra, with false as its last argument.
							JSONObject jMessage = new JSONObject(map);
							BaseActivity.ParesePushExra(thisActivity,jMessage.toString(), false);
						}
					});
					mImages.add(image);
				}
			}
			// The images are passed to mRecViewPager with the value 3 * 1000, that is 3000,
			// together with mRecVb and the indicator layout, id and drawables.
			mRecViewPager.start(thisActivity,mImages, 3 * 1000, mRecVb,
					R.layout.ad_bottom_item,R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
		}
	};

	// 请求推荐信息
	private void getData() {
		// Each mode has its own endpoint and sends no parameters; the GetTask instance is kept in
		// task so onDestroy can cancel it.
		if (fromActvity.equals("coaches")) {
			task = GetTask.getInterface();
			task.getString("https://app.drivingschool.example/jiaxiao/coaches/getPersonalCoachesRecommendInfo.do", null,
					getUiChange);
		} else if (fromActvity.equals("student")) {
			task = GetTask.getInterface();
			task.getString("https://app.drivingschool.example/jiaxiao/coachesRecommendStudentInCome.do", null,
					getUiChange);
		}
		
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		// The current mode goes into the bundle so the next screen receives the same "from" value.
		bundle.putString("from", fromActvity);
		switch (v.getId()) {
		// Both layouts have their own ranking and share buttons, and each pair shares one case.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The request is cancelled only if getData started one.
		if (task != null) {
			task.cancelTask();
		}

	}

	
}
