/*
 * Loads, shows and lets the user revise tuition quotes for two groups of class types (keyed c1 and
 * c2) and shows the payout bank account, in two tabs of an outer flipper. Creation fires one
 * tuition request; its response fills a page per group, and both pages go into an inner flipper
 * switched by the manual and auto buttons. Each item writes into shared maps: priceParams collects
 * every classId-to-price pair that submission sends, while cOneMap and cTwoMap count the filled
 * regular prices that gate VIP editing, average lookups and submission. Items are editable only if
 * the server's ableupdate flag was true when the pages were bound.
 */
package com.app.jiaxiao.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.entiy.BankAccount;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.util.ShowQuoteDialog;
import com.app.jiaxiao.view.QuoteItemView;
import com.app.jiaxiao.view.sidebar.QuoteVipView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QuoteUpdateActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.myquotequery_quote_btn)
	private Button mQuoteBtn;
	@ViewInject(R.id.myquotequery_accountnumber_btn)
	private Button mAccountNumberBtn;
	@ViewInject(R.id.myquotequery_viewflipper)
	private ViewFlipper mViewFlipper;

	/**
	 * The quote page's own next_step button replaces this reference in initQuoteView, and only
	 * that button gets the click listener.
	 */
	@ViewInject(R.id.next_step)
	private Button mNextStep;
	private RelativeLayout avgLayout;
	private Button mAccountBtn;
	private LinearLayout mUpdateInfoLayout;// 更改账户布局
	private LinearLayout mConeVip;// vip布局
	/**
	 * Reused for the submit request: sendData clears and refills it every time.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private GetTask getTuitionTask;// 获取班型
	private GetTask sendAverageTask;// 提交班型
	/**
	 * Class id to price for regular and VIP items on both pages, so ids are assumed distinct
	 * across pages; an empty string marks a cleared price and is still sent.
	 */
	private Map<String, String> priceParams = new HashMap<String, String>();
	/**
	 * Only regular c1 items with a non-empty price; a size of three means all three regular prices
	 * are set, which unlocks VIP editing, average lookups and submission.
	 */
	private Map<String, String> cOneMap = new HashMap<String, String>();
	/**
	 * VIP c1 prices, stored even when empty; nothing in this class reads the VIP maps for gating.
	 */
	private Map<String, String> cOneVipMap = new HashMap<String, String>();
	private Map<String, String> cTwoMap = new HashMap<String, String>();
	private Map<String, String> cTwoVipMap = new HashMap<String, String>();
	/**
	 * Read by itemClick at binding time, so it must be assigned before the pages are built.
	 */
	private boolean ableupdate = false;// 是否可修改
	private GetTask getAvgTask;// 获取平均价格
	private RelativeLayout mQueryBtnLayout;// 查询按钮布局
	private RelativeLayout mUpdateBtnLayout;// 修改按钮布局
	private RelativeLayout mBottomTextTwo;// 底部提示txt
	private TextView mBottomText;// 底部提示txt
	private Button mManualBtn;// 手动报价按钮
	private Button mAutoBtn;// 自动报价按钮
	private ViewFlipper mMyquoteViewpager;// 报价view
	private View oneView;// c1viewpager布局
	private View twoView;// c2viewpager布局
	private TextView circle;
	/**
	 * Set once a first-payment message has been shown, so later switches to the account tab skip
	 * the request.
	 */
	private boolean getFristPrice = false;// 是否获取第一次支付信息
	private GetTask getFristTextTask;// 第一次支付信息获取数据任务
	private TextView mPayText;// 显示第一次支付信息
	/**
	 * Reassigned for each page, so after both pages are built these point at the c2 page's items.
	 */
	private QuoteItemView mOneStuItem;
	private QuoteItemView mOneFourItem;
	private QuoteItemView mOneOtherItem;

	private TextView avgtextView;// 显示平均报价文字
	// 银行卡信息
	private TextView mBankName;
	private TextView mBankNum;
	private TextView mUserName;

	@Override
	protected int getLayoutId() {
		return R.layout.myquotequery;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView dereferences the annotated view fields, so it runs after super.onCreate.
		initView();
	}

	private void initView() {
		mNavTitle.setText("我的报价");
		View quoteView = inflater.inflate(R.layout.quote_layout, null);
		initQuoteView(quoteView);
		View accountView = inflater.inflate(R.layout.myquote_query_accountnumber, null);
		mUpdateInfoLayout = (LinearLayout) accountView.findViewById(R.id.update_info_layout);
		mAccountBtn = (Button) accountView.findViewById(R.id.myquote_btn);
		mBankName = (TextView) accountView.findViewById(R.id.bank_name);
		mBankNum = (TextView) accountView.findViewById(R.id.bank_card);
		mUserName = (TextView) accountView.findViewById(R.id.banker_name);
		mPayText = (TextView) accountView.findViewById(R.id.pay_text);

		// The same fill is repeated in onResume so changes made on the pay-method screen show on
		// return.
		BankAccount bankAccount = MyApplication.getBankAccount();
		if (bankAccount != null) {
			mBankName.setText(bankAccount.bankName);
			mBankNum.setText(bankAccount.bankAccount);
			mUserName.setText(bankAccount.userName);
		}
		// Add order fixes the child indexes the tab buttons use: 0 is the quote page, 1 the
		// account page.
		mViewFlipper.addView(quoteView);
		mViewFlipper.addView(accountView);
		mQuoteBtn.setSelected(true);
		mQuoteBtn.setOnClickListener(this);
		mAccountNumberBtn.setOnClickListener(this);
		mUpdateInfoLayout.setOnClickListener(this);
		mAccountBtn.setOnClickListener(this);
	}

	// 初始化我的报价界面
	private void initQuoteView(View quoteView) {
		mNextStep = (Button) quoteView.findViewById(R.id.next_step);
		mQueryBtnLayout = (RelativeLayout) quoteView.findViewById(R.id.quote_query_btn_layout);
		// The shared quote layout has a query mode and an update mode; this screen hides the
		// former and shows the latter.
		mQueryBtnLayout.setVisibility(View.GONE);
		mUpdateBtnLayout = (RelativeLayout) quoteView.findViewById(R.id.quote_update_btn_layout);
		mUpdateBtnLayout.setVisibility(View.VISIBLE);
		mNextStep.setText("确定");
		mNextStep.setOnClickListener(this);

		mManualBtn = (Button) quoteView.findViewById(R.id.quote_update_manual_btn);
		mManualBtn.setSelected(true);
		mAutoBtn = (Button) quoteView.findViewById(R.id.quote_update_auto_btn);
		mBottomTextTwo = (RelativeLayout) quoteView.findViewById(R.id.bottom_text_two);
		mBottomText = (TextView) quoteView.findViewById(R.id.bottom_text_two_text);
		mMyquoteViewpager = (ViewFlipper) quoteView.findViewById(R.id.myquote_viewpager);
		// Both pages come from the same layout and are added to the inner flipper only when
		// tuition data arrives, c1 first, so index 0 is c1 and index 1 is c2.
		oneView = inflater.inflate(R.layout.quote_manual, null);
		twoView = inflater.inflate(R.layout.quote_manual, null);

		// 设置监听
		mManualBtn.setOnClickListener(this);
		mAutoBtn.setOnClickListener(this);
		Map<String, String> params = new HashMap<String, String>();
		// A negative county id means none is known, so the city and district names go in its
		// place.
		if (MyApplication.getCountyId() < 0) {
			params.put("city", MyApplication.getNowCity());
			params.put("county", MyApplication.getNowDistrict());
		} else {
			params.put("countyId", "" + MyApplication.getCountyId());
			Log.d("result", "countyId=" + MyApplication.getCountyId());
		}
		params.put("type", "1");
		getTuitionTask = GetTask.getInterface();
		// Asynchronous; getUiChange shows a progress dialog before the call and builds the pages
		// from the reply.
		getTuitionTask.getString("http://app.quote-service.example/jiaxiao/coaches/getAverageTuitionSecond.do", params,
				getUiChange);
	}

	// 获取的c1c2数据
	private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String str = (String) result;
			JSONObject dataJson = AppUtil.getDataJson(str);
			if (AppUtil.jsonIsNotEmpty(dataJson)) {
				// Defaults to true when the key is missing, so the bottom hint shows unless the
				// server sends false.
				boolean flag = AppUtil.getJsonBooleanValue(dataJson, "flag", true);
				// Assigned before either initQuoteOnePage call, because item listeners are wired
				// only when this is true at bind time.
				ableupdate = AppUtil.getJsonBooleanValue(dataJson, "ableupdate", false);
				String c1msg = AppUtil.getJsonStringValue(dataJson, "c1_msg");
				String c2msg = AppUtil.getJsonStringValue(dataJson, "c2_msg");
				Log.d("result", "ableupdate-" + ableupdate);
				if (flag) {
					String msg = AppUtil.getJsonStringValue(dataJson, "msg");
					mBottomTextTwo.setVisibility(View.VISIBLE);
					mBottomText.setText(msg);
				} else {
					mBottomTextTwo.setVisibility(View.GONE);
				}
				List<Map<String, Object>> cOneList = AppUtil.JsonArrayToList(
						AppUtil.getJsonArray(dataJson, "c1"));
				Map<String, Object> oneMap = getDataMap(cOneList);
				initQuoteOnePage(oneView, oneMap, 1, c1msg);
				List<Map<String, Object>> cTwoList = AppUtil.JsonArrayToList(
						AppUtil.getJsonArray(dataJson, "c2"));
				Map<String, Object> twoMap = getDataMap(cTwoList);
				initQuoteOnePage(twoView, twoMap, 2, c2msg);
			}
		}
	};

	// 遍历list数据并整合
	private Map<String, Object> getDataMap(List<Map<String, Object>> list) {
		Map<String, Object> oneMap = new HashMap<String, Object>();
		if (list != null && list.size() >= 3) {
			Map<String, Object> stuMap = list.get(0);
			Map<String, Object> fourMap = list.get(1);
			Map<String, Object> otherMap = list.get(2);
			List<Map<String, Object>> vipOneList = new ArrayList<Map<String, Object>>();
			for (int i = 3; i < list.size(); i++) {
				vipOneList.add(list.get(i));
			}
			oneMap.put("student", stuMap);
			oneMap.put("fourage", fourMap);
			oneMap.put("other", otherMap);
			oneMap.put("vip", vipOneList);
		}
		return oneMap;
	}

	// 初始化c1c2数据
	private void initQuoteOnePage(View view, Map<String, Object> map, int type,
			String avgmsg) {
		if (map != null) {
			// Overwritten for each page; only the local page's list is filled here.
			mConeVip = (LinearLayout) view.findViewById(R.id.quote_vip_list);

			mOneStuItem = (QuoteItemView) view.findViewById(R.id.price_edit_one);
			mOneFourItem = (QuoteItemView) view.findViewById(R.id.price_edit_two);
			mOneOtherItem = (QuoteItemView) view.findViewById(R.id.price_edit_three);
			avgLayout = ((RelativeLayout) view.findViewById(R.id.bottom_text_avg));
			avgtextView = ((TextView) view.findViewById(R.id.quote_text));
			Log.d("result", "msg=" + avgmsg);
			if (AppUtil.isNotEmpty(avgmsg)) {
				// The server message is rendered as HTML.
				avgtextView.setText(Html.fromHtml(avgmsg));
				avgLayout.setVisibility(View.VISIBLE);
			}

			Map<String, Object> stumap = (Map<String, Object>) map.get("student");
			itemClick(mOneStuItem, stumap, type);
			Map<String, Object> fourmap = (Map<String, Object>) map.get("fourage");
			itemClick(mOneFourItem, fourmap, type);
			Map<String, Object> othermap = (Map<String, Object>) map.get("other");
			itemClick(mOneOtherItem, othermap, type);

			List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("vip");
			initVipView(mConeVip, list, type);

			circle = (TextView) view.findViewById(R.id.quote_manual_circle);
			circle.setIncludeFontPadding(false);

			mMyquoteViewpager.addView(view);
		}
	}

	/**
	 * Records the item's starting price in priceParams even when empty, but in the group map only
	 * when non-empty, so prices already set count toward the three needed. A click listener is
	 * attached only when ableupdate is true; it opens a price dialog whose confirm either clears
	 * the price (empty input) or validates and stores it.
	 */
	private void itemClick(final QuoteItemView quoteView,
			final Map<String, Object> map, final int type) {
		final int classId = AppUtil.getInteger(map, "classId");
		String tuition = AppUtil.getString(map, "tuition");
		// Keys are class ids turned into strings, shared by all the maps.
		priceParams.put("" + classId, tuition);
		if (AppUtil.isNotEmpty(tuition)) {
			if (type == 1) {
				cOneMap.put("" + classId, tuition);
			} else {
				cTwoMap.put("" + classId, tuition);
			}
		}
		if (quoteView != null) {
			quoteView.setTitleText(AppUtil.getString(map, "classType"));
			quoteView.setClassId(AppUtil.getInteger(map, "classId"));
			if (AppUtil.isNotEmpty(tuition)) {
				// The price is shown after a smaller yuan sign at size 26.
				quoteView.setContentText(Html.fromHtml("<small><small>￥</small></small>"
						+ tuition), 26);
			}
			Log.d("result", "ableupdate=" + ableupdate);
			if (ableupdate) {
				quoteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShowQuoteDialog.dialog(mContext,
								AppUtil.getString(map, "classType") + "优惠价",
								quoteView.getContentText(),
								AppUtil.getString(map, "price"), 240, 260, new ShowQuoteDialog.DialogOnClick() {
									@Override
									public void confirmOnClick(Dialog dialog,
											CharSequence s, TextView mErrorView) {
										String price =s.toString();
										if (AppUtil.isNotEmpty(price)) {
											// The range check applies only when both bounds are
											// positive; with lowPrice 3000 and highPrice 5000,
											// input 2500 shows the error and keeps the dialog
											// open, while 4000 is accepted and the dialog closes.
											if (AppUtil.getInteger(map, "lowPrice") > 0
													&& AppUtil.getInteger(map, "highPrice") > 0
													&& (Integer.valueOf(price) < AppUtil
															.getInteger(map, "lowPrice") || Integer
																.valueOf(price) > AppUtil
																.getInteger(map, "highPrice"))) {
												mErrorView.setVisibility(View.VISIBLE);
											} else {
												mErrorView.setVisibility(View.INVISIBLE);
												quoteView.setContentText(Html
														.fromHtml("<small><small>￥</small></small>"+price),26);
												priceParams.put("" + classId, price);
												if (type == 1) {
													cOneMap.put("" + classId, price);
													// Once all three regular c1 prices are set, every
													// accepted edit requests a fresh average, sending
													// the map's toString form such as {11=4000, 12=3500,
													// 13=3800} and the item's countyId.
													if (cOneMap.size() >= 3) {
														Map<String, String> result = new HashMap<String, String>();
														result.put("price", cOneMap.toString());
														result.put("countyId", AppUtil.getString(map,"countyId"));
														result.put("type", "1");
														getAvgTask = GetTask.getInterface();
														getAvgTask.getString("http://app.quote-service.example/jiaxiao/selectAvg.do",
																result, getAvgUiChange);
													}
												} else {
													cTwoMap.put("" + classId, price);
													if (cTwoMap.size() >= 3) {
														Map<String, String> result = new HashMap<String, String>();
														result.put("price", cTwoMap.toString());
														result.put("countyId", AppUtil.getString(map,"countyId"));
														result.put("type", "1");
														getAvgTask = GetTask.getInterface();
														getAvgTask.getString("http://app.quote-service.example/jiaxiao/selectAvg.do",
																result, getAvgUiChange);
													}
												}
												dialog.dismiss();
											}
										} else {
											// Clearing drops the item from the group map, so its
											// count falls below three and VIP editing and
											// submission are blocked again; priceParams keeps the
											// id with an empty value.
											if (type == 1) {
												cOneMap.remove("" + classId);
											} else {
												cTwoMap.remove("" + classId);
											}
											priceParams.put("" + classId, "");
											// The placeholder text uses size 22 instead of the
											// price size 26.
											quoteView.setContentText("报价", 22);
											dialog.dismiss();
										}
									}
								}).show();
					}
				});
			}
		}

	}

	/**
	 * Writes the average message into whichever page the inner flipper is showing when the reply
	 * arrives; a non-zero errorcode leaves that page unchanged and parse errors are ignored.
	 */
	private GetTask.GetUiChange getAvgUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
		}

		@Override
		public void lateUiChange(Object result) {
			View cView = mMyquoteViewpager.getCurrentView();
			RelativeLayout avgLayout = ((RelativeLayout) cView.findViewById(R.id.bottom_text_avg));
			TextView textView = ((TextView) cView.findViewById(R.id.quote_text));
			String str = (String) result;
			if (AppUtil.isNotEmpty(str)) {
				JSONObject job;
				try {
					job = new JSONObject(str);
					int errorcode = AppUtil.getJsonIntegerValue(job, "errorcode");
					if (errorcode == 0) {
						JSONObject dataJson = AppUtil.getDataJson(str);
						String msg = AppUtil.getJsonStringValue(dataJson, "msg");
						if (AppUtil.isNotEmpty(msg)) {
							textView.setText(Html.fromHtml(msg));
							avgLayout.setVisibility(View.VISIBLE);
						} else {
							// An errorcode of 0 with an empty message hides the average row but
							// keeps its space.
							avgLayout.setVisibility(View.INVISIBLE);
						}
					}
				} catch (Exception e) {
				}
			} else {
				avgLayout.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Fills the account tab's first-payment text; the flag is set only for a non-empty message, so
	 * an empty reply lets the next tab switch ask again.
	 */
	private GetTask.GetUiChange getTextUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String str = (String) result;
			if (AppUtil.isNotEmpty(str)) {
				try {
					JSONObject dataJson = AppUtil.getDataJson(str);
					String msg = AppUtil.getJsonStringValue(dataJson, "pay_msg");
					if (AppUtil.isNotEmpty(msg)) {
						getFristPrice = true;
						mPayText.setText(Html.fromHtml(msg));
					}
				} catch (Exception e) {
				}
			}
		}
	};
	/**
	 * An errorcode of 0 leaves for MainActivity; any other code does nothing visible, while an
	 * empty reply or a parse failure shows a failure toast.
	 */
	private GetTask.GetUiChange sendGetUiChang = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String str = (String) result;
			Log.d("result", "str=" + str);
			if (AppUtil.isNotEmpty(str)) {
				JSONObject job;
				try {
					job = new JSONObject(str);
					int errorcode = AppUtil.getJsonIntegerValue(job, "errorcode");
					if (errorcode == 0) {
						pushView(MainActivity.class, null);
					}
				} catch (Exception e) {
					AppUtil.showRadiusToast(mContext, "提交报价失败");
				}
			} else {
				AppUtil.showRadiusToast(mContext, "提交报价失败");
			}
		}
	};

	// 初始化vip view
	private void initVipView(LinearLayout layout, List<Map<String, Object>> datas, int type) {
		if (datas != null) {
			for (int i = 0; i < datas.size(); i++) {
				QuoteVipView view = new QuoteVipView(mContext);
				if (i == datas.size() - 1) {
					view.setLineVisibility(View.INVISIBLE);
				}
				itemClick(view, datas.get(i), type);
				layout.addView(view);
			}
		}
	}

	/**
	 * VIP counterpart of itemClick: stores the starting price in the VIP map even when empty,
	 * makes the button clickable only when ableupdate is true, and never requests an average.
	 */
	private void itemClick(final QuoteVipView quoteView, final Map<String, Object> map,
			final int type) {
		String tuition = AppUtil.getString(map, "tuition");
		final int classId = AppUtil.getInteger(map, "classId");
		priceParams.put("" + classId, tuition);
		if (type == 1) {
			cOneVipMap.put("" + classId, tuition);
		} else {
			cTwoVipMap.put("" + classId, tuition);
		}
		// Rows without a button are still recorded in the maps but get no text or listener.
		if (quoteView != null && quoteView.getButton() != null) {
			if (AppUtil.isNotEmpty(AppUtil.getString(map, "tuition"))) {
				quoteView.setPriceText(
						Html.fromHtml("<small><small>￥</small></small>" + tuition), 26);
			}
			quoteView.setClassId(AppUtil.getInteger(map, "classId"));
			quoteView.setTitleText(AppUtil.getString(map, "className"));

			if (ableupdate) {
				quoteView.getButton().setClickable(true);
				quoteView.getButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (type == 1) {
							// VIP prices can be edited only after all three regular prices of the
							// same group are set.
							if(cOneMap.size()<3){
								AppUtil.showRadiusToast(mContext, "亲~您还有普通班报价未填写哦！");
								return ;
							}
						} else {
							if(cTwoMap.size()<3){
								AppUtil.showRadiusToast(mContext, "亲~您还有普通班报价未填写哦！");
								return ;
							}
						}
						ShowQuoteDialog.dialog(mContext,
								AppUtil.getString(map, "className") + "优惠价",
								quoteView.getPriceText(), null, 240, 220, new ShowQuoteDialog.DialogOnClick() {
									@Override
									public void confirmOnClick(Dialog dialog,
											CharSequence edittext, TextView mErrorView) {
										String price = edittext.toString();
										if (AppUtil.isNotEmpty(price)) {
											// Same bound rule as regular items: checked only when
											// both lowPrice and highPrice are positive.
											if (AppUtil.getInteger(map, "lowPrice") > 0
													&& AppUtil.getInteger(map, "highPrice") > 0
													&& (Integer.valueOf(price) < AppUtil
															.getInteger(map, "lowPrice") || Integer
																.valueOf(price) > AppUtil
																.getInteger(map, "highPrice"))) {
												mErrorView.setVisibility(View.VISIBLE);
											} else {
												mErrorView.setVisibility(View.INVISIBLE);
												quoteView.setPriceText(Html
														.fromHtml("<small><small>￥</small></small>"+price),26);
												priceParams.put("" + classId, price);
												if (type == 1) {
													cOneVipMap.put("" + classId, price);
												} else {
													cTwoVipMap.put("" + classId, price);
												}
												dialog.dismiss();
											}
										} else {
											if (type == 1) {
												cOneVipMap.remove("" + classId);
											} else {
												cTwoVipMap.remove("" + classId);
											}
											priceParams.put("" + classId, "");
											// The VIP placeholder uses size 20.
											quoteView.setPriceText("报价", 20);
											dialog.dismiss();
										}
									}
								}).show();
					}
				});
			} else {
				quoteView.getButton().setClickable(false);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the account tab, matching the fill done in initView.
		BankAccount bankAccount = MyApplication.getBankAccount();
		if (bankAccount != null) {
			mBankName.setText(bankAccount.bankName);
			mBankNum.setText(bankAccount.bankAccount);
			mUserName.setText(bankAccount.userName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step:
			// With ableupdate, c1 needs all three regular prices and c2 needs either none or all
			// three; cOne 3 and cTwo 2 shows the toast, cOne 3 and cTwo 0 submits. Without
			// ableupdate confirm just goes to MainActivity.
			if (ableupdate) {
				if(cOneMap.size()<3|| (cTwoMap.size()>0&&cTwoMap.size()<3)){
					AppUtil.showRadiusToast(mContext, "亲~您还有普通班报价未填写哦！");
					return ;
				}
				sendData();
			} else {
				pushView(MainActivity.class, null);
			}
			break;
		case R.id.update_info_layout:
			pushView(UpdatePayMethodActivity.class, null);
			break;
		case R.id.myquote_btn:
			pushView(MainActivity.class, null);
			// Starts MainActivity and then calls popView.
			popView();
			break;
		// 我的报价
		case R.id.myquotequery_quote_btn:
			// The guard skips the flip when the tab is already shown.
			if (mViewFlipper.getDisplayedChild() != 0) {
				mQuoteBtn.setSelected(true);
				mAccountNumberBtn.setSelected(false);
				mViewFlipper.setDisplayedChild(0);
			}
			break;
		// 收款账号
		case R.id.myquotequery_accountnumber_btn:
			if (mViewFlipper.getDisplayedChild() != 1) {
				mQuoteBtn.setSelected(false);
				mAccountNumberBtn.setSelected(true);
				mViewFlipper.setDisplayedChild(1);
				// The first-payment message is fetched lazily on switching to the account tab, and
				// again on later switches until one reply sets the flag.
				if (!getFristPrice) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("countyId", "" + MyApplication.getCountyId());
					getFristTextTask = GetTask.getInterface();
					getFristTextTask.getString("http://app.quote-service.example/jiaxiao/FirstPayMsg.do", map, getTextUiChange);
				}
			}
			break;
		// 手动报价
		case R.id.quote_update_manual_btn:
			// Manual shows child 0, the c1 page; auto shows child 1, the c2 page.
			if (mMyquoteViewpager.getDisplayedChild() != 0) {
				mManualBtn.setSelected(true);
				mAutoBtn.setSelected(false);
				mMyquoteViewpager.setDisplayedChild(0);
			}
			break;
		// 自动报价
		case R.id.quote_update_auto_btn:
			if (mMyquoteViewpager.getDisplayedChild() != 1) {
				mManualBtn.setSelected(false);
				mAutoBtn.setSelected(true);
				mMyquoteViewpager.setDisplayedChild(1);
			}
			break;
		default:
			break;
		}
	}

	// 提交报价网络请求
	private void sendData() {
		Log.d("result", "map=" + params.toString());
		params.clear();
		params.put("fahrschuleId", "" + MyApplication.getFahrschuleId());
		params.put("city", MyApplication.getNowCity());
		params.put("county", MyApplication.getNowDistrict());
		if (MyApplication.getCountyId() >= 0) {
			params.put("countyId", "" + MyApplication.getCountyId());
		}
		params.putAll(priceParams);
		params.put("type", "1");
		sendAverageTask = GetTask.getInterface();
		sendAverageTask.getString("http://app.quote-service.example/jiaxiao/coaches/updateTuition.do", params, sendGetUiChang);
	}

}
