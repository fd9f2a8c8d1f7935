/*
 * Lets a user enter class prices for two groups of classes and submit them. On creation it
 * requests the class data for the user's area and splits each returned group ("c1", then "c2")
 * into three regular rows plus any VIP rows. Each group becomes one flipper page, page 0 for c1
 * and page 1 for c2. Each row opens a price dialog. Accepted prices go into priceParams, which is
 * what gets submitted, and into a per-group map whose size gates the average lookup, the VIP rows
 * and the next step; a successful submit opens the payment screen.
 */
package com.app.jiaxiao.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.task.GetTask.GetUiChange;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.util.ShowQuoteDialog;
import com.app.jiaxiao.util.ShowQuoteDialog.DialogOnClick;
import com.app.jiaxiao.view.QuoteItemView;
import com.app.jiaxiao.view.sidebar.QuoteVipView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QuoteActivity extends BaseActivity implements OnClickListener {

	/**
	 * Children are added in response order, so index 0 is the c1 page and index 1 the c2 page; the
	 * tab buttons and the next-step dialogs switch pages by these indexes.
	 */
	@ViewInject(R.id.myquote_viewpager)
	private ViewFlipper mViewFlipper;

	@ViewInject(R.id.nav_back)
	private ImageView mNavBack;

	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;

	@ViewInject(R.id.quote_manual_btn)
	private Button mQuoteManualBtn;

	@ViewInject(R.id.quote_auto_btn)
	private Button mQuoteAutoBtn;

	@ViewInject(R.id.next_step)
	private Button mNextStep;

	@ViewInject(R.id.bottom_text_two_circle)
	private TextView mTwoCircle;

	@ViewInject(R.id.bottom_text_one_circle)
	private TextView mOneCircle;

	@ViewInject(R.id.bottom_text_two)
	private RelativeLayout mBottomTextTwo;

	@ViewInject(R.id.bottom_text_two_text)
	private TextView mBottomText;

	/**
	 * Both pages are inflated from the same layout, so their child ids repeat and every lookup has
	 * to go through the page view, not the activity.
	 */
	private View oneView;
	private View twoView;

	/**
	 * These row fields are reassigned for each page, so after both pages are built they refer to
	 * the second page's views.
	 */
	private QuoteItemView mOneStuItem;
	private QuoteItemView mOneFourItem;
	private QuoteItemView mOneOtherItem;
	private LinearLayout mConeVip;

	private TextView circle;

	private GetTask task;
	private GetTask getAvgTask;

	private GetTask sendAverageTask;

	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always pass the 2000 ms check.
	 */
	private long exitTime;

	/**
	 * Filled only by sendData, which clears it first; initView builds its own local map of the
	 * same name.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Keyed by class id as a string, holding the accepted price or an empty string; every row
	 * registers itself here when built, so a submit carries every class, priced or not.
	 */
	private Map<String, String> priceParams = new HashMap<String, String>();
	/**
	 * Hold only the regular rows of the c1 and c2 pages that have an accepted price; a size of 3
	 * means all three regular rows of that page are priced.
	 */
	private Map<String, String> cOneList = new HashMap<String, String>();
	/**
	 * VIP prices per page; these never trigger the average lookup and are only checked for
	 * emptiness before submitting.
	 */
	private Map<String, String> cOneVipList = new HashMap<String, String>();
	private Map<String, String> cTwoList = new HashMap<String, String>();
	private Map<String, String> cTwoVipList = new HashMap<String, String>();

	@Override
	protected int getLayoutId() {
		return R.layout.quote;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView() {
		mNavTitle.setText("\u6211\u7684\u62a5\u4ef7");
		// Status 1 hides the back arrow; dispatchKeyEvent gives the same status a
		// double-press-to-exit instead of popping the screen.
		if (MyApplication.getUserStatus() == 1) {
			mNavBack.setVisibility(View.GONE);
		}

		mOneCircle.setIncludeFontPadding(false);
		mTwoCircle.setIncludeFontPadding(false);

		mQuoteManualBtn.setSelected(true);
		mQuoteManualBtn.setOnClickListener(this);
		mQuoteAutoBtn.setOnClickListener(this);
		mNextStep.setOnClickListener(this);

		// Both pages exist before the request starts so the response callback can fill them
		// directly.
		oneView = inflater.inflate(R.layout.quote_manual, null);
		twoView = inflater.inflate(R.layout.quote_manual, null);

		// 创建参数放置对象
		Map<String, String> params = new HashMap<String, String>();
		// The area is sent either as city and district names, when no county id is set (negative),
		// or as the county id alone.
		params.put("type", "0");
		if (MyApplication.getCountyId() < 0) {
			params.put("city", MyApplication.getNowCity());
			params.put("county", MyApplication.getNowDistrict());
		} else {
			params.put("countyId", "" + MyApplication.getCountyId());
			Log.d("result", "countyId=" + MyApplication.getCountyId());
		}

		task = GetTask.getInterface();
		task.getString("http://app.quote-service.example/jiaxiao/coaches/getAverageTuitionSecond.do", params, getUiChange);
	}

	private GetUiChange getUiChange = new GetUiChange() {

		@Override
		public void preUiChange(String requestTag) {
			// The loading dialog stays up until lateUiChange hides it.
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String str = (String) result;
			JSONObject dataJson = AppUtil.getDataJson(str);

			if (AppUtil.jsonIsNotEmpty(dataJson)) {

				boolean flag = AppUtil.getJsonBooleanValue(dataJson, "flag",
						true);
				// The flag only controls the bottom message bar; the pages are built whatever its
				// value.
				if (flag) {
					String msg = AppUtil.getJsonStringValue(dataJson, "msg");
					mBottomTextTwo.setVisibility(View.VISIBLE);
					mBottomText.setText(msg);
				} else {
					mBottomTextTwo.setVisibility(View.GONE);
				}

				// c1 is processed before c2, which is what makes it flipper child 0.
				List<Map<String, Object>> cOneList = AppUtil.JsonArrayToList(AppUtil.getJsonArray(dataJson, "c1"));
				Map<String, Object> oneMap = getDataMap(cOneList);
				initQuoteOnePage(oneView, oneMap, 1);

				List<Map<String, Object>> cTwoList = AppUtil.JsonArrayToList(AppUtil.getJsonArray(dataJson, "c2"));
				Map<String, Object> twoMap = getDataMap(cTwoList);
				initQuoteOnePage(twoView, twoMap, 2);
			}
		}
	};

	/**
	 * 整合数据
	 */
	private Map<String, Object> getDataMap(List<Map<String, Object>> list) {
		// Example: a list of five entries gives student = entry 0, fourage = 1, other = 2 and vip
		// = entries 3 and 4; with fewer than three entries the map stays empty but is still
		// returned non-null.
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

	/**
	 * type is 1 for the c1 page and 2 for the c2 page; it is passed down to choose which group
	 * maps the rows write into.
	 */
	private void initQuoteOnePage(View view, Map<String, Object> map, int type) {
		if (map != null) {
			mConeVip = (LinearLayout) view.findViewById(R.id.quote_vip_list);
			mOneStuItem = (QuoteItemView) view.findViewById(R.id.price_edit_one);
			mOneFourItem = (QuoteItemView) view.findViewById(R.id.price_edit_two);
			mOneOtherItem = (QuoteItemView) view.findViewById(R.id.price_edit_three);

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

			// The page is added to the flipper only after all its rows are wired.
			mViewFlipper.addView(view);
		}
	}

	/**
	 * 初始化自定义view
	 */
	private void itemClick(final QuoteItemView quoteView,
			final Map<String, Object> map, final int type) {
		if (quoteView == null) {
			return;
		}
		// The class id is captured so later dialog callbacks keep writing to the same priceParams
		// key.
		final int classId = AppUtil.getInteger(map, "classId");
		priceParams.put(classId + "", "");
		quoteView.setTitleText(AppUtil.getString(map, "classType"));
		quoteView.setClassId(AppUtil.getInteger(map, "classId"));
		quoteView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowQuoteDialog.dialog(mContext,
						AppUtil.getString(map, "classType") + "\u4f18\u60e0\u4ef7",
						quoteView.getContentText(),
						AppUtil.getString(map, "price"), 240, 260,
						new DialogOnClick() {

							@Override
							public void confirmOnClick(Dialog dialog,
									CharSequence text, TextView priceText) {
								String price = text.toString();
								if (AppUtil.isNotEmpty(price)) {
									// The range is enforced only when both bounds are positive.
									// Example with low 3000 and high 5000: 2800 shows the warning
									// and keeps the dialog open, while 4000 is accepted.
									if (AppUtil.getInteger(map, "lowPrice") > 0
											&& AppUtil.getInteger(map,
													"highPrice") > 0
											&& ((Integer.valueOf(price) < AppUtil
													.getInteger(map, "lowPrice")) || (Integer
													.valueOf(price) > AppUtil
													.getInteger(map, "highPrice")))) {
										priceText.setVisibility(View.VISIBLE);
									} else {
										priceText.setVisibility(View.INVISIBLE);
										// The accepted price is shown after a small-size symbol
										// prefix.
										quoteView.setContentText(Html
												.fromHtml("<small><small>\uffe5</small></small>"
														+ price), 26);
										priceParams.put(classId + "", price);
										if (type == 1) {
											cOneList.put(classId + "", price);

											// While all three regular rows stay priced, every
											// accepted change sends a new average request. The
											// price parameter is the map's toString form, e.g.
											// {12=3000, 13=3500, 14=4000}, in HashMap order.
											if (cOneList.size() >= 3) {
												Map<String, String> result = new HashMap<String, String>();
												result.put("price",
														cOneList.toString());
												// The county id for this lookup comes from the row
												// data, not from MyApplication.
												result.put("countyId",
														AppUtil.getString(map,
																"countyId"));
												result.put("type", "0");

												getAvgTask = GetTask
														.getInterface();
												getAvgTask
														.getString(
																"http://app.quote-service.example/jiaxiao/selectAvg.do",
																result,
																getAvgUiChange);
											}
										} else {
											cTwoList.put(classId + "", price);

											if (cTwoList.size() >= 3) {
												Map<String, String> result = new HashMap<String, String>();
												result.put("price",
														cTwoList.toString());
												result.put("countyId",
														AppUtil.getString(map,
																"countyId"));
												result.put("type", "0");

												getAvgTask = GetTask
														.getInterface();
												getAvgTask
														.getString(
																"http://app.quote-service.example/jiaxiao/selectAvg.do",
																result,
																getAvgUiChange);
											}
										}

										// The dialog closes only on an accepted price; an
										// out-of-range value leaves it open with the warning.
										dialog.dismiss();
									}
								} else {
									// Empty input clears the row: it leaves the group map, its
									// priceParams entry goes back to empty, and the label is
									// restored. Dropping below three blocks VIP entry and the next
									// step again, but any average already shown stays visible.
									if (type == 1) {
										cOneList.remove(classId + "");
									} else {
										cTwoList.remove(classId + "");
									}
									priceParams.put(classId + "", "");
									quoteView.setContentText("\u62a5\u4ef7", 22);
									dialog.dismiss();
								}
							}
						}).show();
			}
		});
	}

	private GetUiChange getAvgUiChange = new GetUiChange() {

		@Override
		public void preUiChange(String requestTag) {
		}

		@Override
		public void lateUiChange(Object result) {
			// The result is written into whichever page is displayed when the reply arrives, which
			// may not be the page that triggered it.
			View cView = mViewFlipper.getCurrentView();
			RelativeLayout avgLayout = (RelativeLayout) cView
					.findViewById(R.id.bottom_text_avg);
			TextView textView = (TextView) cView.findViewById(R.id.quote_text);

			String str = (String) result;

			if (AppUtil.isNotEmpty(str)) {
				try {
					// errorcode is read from the top-level JSON while msg is read from its data
					// part; a non-zero code leaves the average bar as it was.
					int errorCode = AppUtil.getJsonIntegerValue(new JSONObject(
							str), "errorcode");
					if (errorCode == 0) {
						String msg = AppUtil.getJsonStringValue(
								AppUtil.getDataJson(str), "msg");
						if (AppUtil.isNotEmpty(msg)) {
							textView.setText(Html.fromHtml(msg));
							avgLayout.setVisibility(View.VISIBLE);
						} else {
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

	private void itemClick(final QuoteVipView quoteView,
			final Map<String, Object> map, final int type) {
		// A VIP view without a button gets no listener and no priceParams entry.
		if (quoteView == null || quoteView.getButton() == null) {
			return;
		}
		final int classId = AppUtil.getInteger(map, "classId");
		priceParams.put(classId + "", "");
		quoteView.setClassId(AppUtil.getInteger(map, "classId"));
		quoteView.setTitleText(AppUtil.getString(map, "className"));
		quoteView.getButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// VIP prices can only be entered once all three regular rows of the same page are
				// priced; otherwise only the toast is shown.
				if (type == 1) {
					if (cOneList.size() < 3) {
						AppUtil.showRadiusToast(mContext, "\u4eb2~\u60a8\u8fd8\u6709\u666e\u901a\u73ed\u62a5\u4ef7\u672a\u586b\u5199\u54e6\uff01");
						return;
					}
				} else {
					if (cTwoList.size() < 3) {
						AppUtil.showRadiusToast(mContext, "\u4eb2~\u60a8\u8fd8\u6709\u666e\u901a\u73ed\u62a5\u4ef7\u672a\u586b\u5199\u54e6\uff01");
						return;
					}
				}

				// Unlike the regular rows, no reference price is passed to the dialog.
				ShowQuoteDialog.dialog(mContext,
						AppUtil.getString(map, "className") + "\u4f18\u60e0\u4ef7",
						quoteView.getPriceText(), null, 240, 220,
						new DialogOnClick() {

							@Override
							public void confirmOnClick(Dialog dialog,
									CharSequence text, TextView priceText) {
								String price = text.toString();
								if (AppUtil.isNotEmpty(price)) {
									if (AppUtil.getInteger(map, "lowPrice") > 0
											&& AppUtil.getInteger(map,
													"highPrice") > 0
											&& ((Integer.valueOf(price) < AppUtil
													.getInteger(map, "lowPrice")) || (Integer
													.valueOf(price) > AppUtil
													.getInteger(map, "highPrice")))) {
										priceText.setVisibility(View.VISIBLE);
									} else {
										priceText.setVisibility(View.INVISIBLE);
										quoteView.setPriceText(
												Html.fromHtml("<small><small>\uffe5</small></small>"
														+ price), 26);
										// The accepted VIP price goes into priceParams and the
										// page's VIP map.
										priceParams.put(classId + "", price);
										if (type == 1) {
											cOneVipList.put(classId + "", price);
										} else {
											cTwoVipList.put(classId + "", price);
										}
										dialog.dismiss();
									}
								} else {
									if (type == 1) {
										cOneVipList.remove(classId + "");
									} else {
										cTwoVipList.remove(classId + "");
									}
									priceParams.put(classId + "", "");
									quoteView.setPriceText("\u62a5\u4ef7", 20);
									dialog.dismiss();
								}
							}
						}).show();
			}
		});
	}

	private void initVipView(final LinearLayout layout,
			final List<Map<String, Object>> datas, final int type) {
		if (datas != null) {
			for (int i = 0; i < datas.size(); i++) {
				final QuoteVipView view = new QuoteVipView(mContext);
				// Only the last VIP row hides its divider line.
				if (i == datas.size() - 1) {
					view.setLineVisibility(View.INVISIBLE);
				}
				itemClick(view, datas.get(i), type);
				layout.addView(view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step:
			// c1 must have all three regular prices, while c2 may be untouched or complete.
			// Example: cTwoList of size 2 blocks, size 0 passes on to the checks below.
			if (cOneList.size() < 3
					|| (cTwoList.size() > 0 && cTwoList.size() < 3)) {
				AppUtil.showRadiusToast(mContext, "\u4eb2~\u60a8\u8fd8\u6709\u666e\u901a\u73ed\u62a5\u4ef7\u672a\u586b\u5199\u54e6\uff01");
			} else if (cOneVipList.isEmpty()) {
				AppUtil.showCancelDialog(mContext, "\u4eb2~\u60a8\u7684C1VIP\u73ed\n\u8fd8\u6ca1\u6709\u62a5\u4ef7\u54e6!",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mViewFlipper.getDisplayedChild() != 0) {
									mQuoteAutoBtn.setSelected(false);
									mQuoteManualBtn.setSelected(true);
									mViewFlipper.setDisplayedChild(0);
								}
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								sendData();
							}
						});
			} else if (cTwoList.isEmpty()) {
				AppUtil.showCancelDialog(mContext, "\u4eb2~\u60a8\u7684C2\u81ea\u52a8\u73ed\n\u8fd8\u6ca1\u6709\u62a5\u4ef7\u54e6!",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mViewFlipper.getDisplayedChild() != 1) {
									mQuoteAutoBtn.setSelected(true);
									mQuoteManualBtn.setSelected(false);
									mViewFlipper.setDisplayedChild(1);
								}
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								sendData();
							}
						});
			} else if (cTwoVipList.isEmpty()) {
				AppUtil.showCancelDialog(mContext, "\u4eb2~\u60a8\u7684C2VIP\u73ed\n\u8fd8\u6ca1\u6709\u62a5\u4ef7\u54e6!",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mViewFlipper.getDisplayedChild() != 1) {
									mQuoteAutoBtn.setSelected(true);
									mQuoteManualBtn.setSelected(false);
									mViewFlipper.setDisplayedChild(1);
								}
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								sendData();
							}
						});
			} else {
				sendData();
			}
			break;
		// The two tab buttons keep their selected state matching the displayed flipper child.
		case R.id.quote_manual_btn:
			mQuoteAutoBtn.setSelected(false);
			mQuoteManualBtn.setSelected(true);
			if (mViewFlipper.getDisplayedChild() != 0) {
				mViewFlipper.setDisplayedChild(0);
			}
			break;
		case R.id.quote_auto_btn:
			mQuoteAutoBtn.setSelected(true);
			mQuoteManualBtn.setSelected(false);
			if (mViewFlipper.getDisplayedChild() != 1) {
				mViewFlipper.setDisplayedChild(1);
			}
			break;
		default:
			break;
		}
	}

	private void sendData() { // 先清空
		Log.d("result", "map=" + params.toString());
		params.clear();
		// Area fields are always sent here; countyId is added only when it is non-negative.
		params.put("fahrschuleId", "" + MyApplication.getFahrschuleId());
		params.put("city", MyApplication.getNowCity());
		params.put("county", MyApplication.getNowDistrict());
		if (MyApplication.getCountyId() >= 0) {
			params.put("countyId", "" + MyApplication.getCountyId());
		}

		// Added last, so the price entries overwrite any earlier key with the same name.
		params.putAll(priceParams);
		Log.d("result", "params=" + params);

		sendAverageTask = GetTask.getInterface();
		sendAverageTask.getString("http://app.quote-service.example/jiaxiao/coaches/updateTuition.do", params,
				sendGetUiChang);
	}

	private GetUiChange sendGetUiChang = new GetUiChange() {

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
				try {
					int errorcode = AppUtil.getJsonIntegerValue(
							new JSONObject(str), "errorcode");
					// errorcode 0 moves on to PayActivity; a non-zero code, an unparsable reply or
					// an empty reply all show the same failure toast.
					if (errorcode == 0) {
						pushView(PayActivity.class, null);
					} else {
						AppUtil.showRadiusToast(mContext, "\u63d0\u4ea4\u62a5\u4ef7\u5931\u8d25");
					}
				} catch (Exception e) {
					AppUtil.showRadiusToast(mContext, "\u63d0\u4ea4\u62a5\u4ef7\u5931\u8d25");
				}
			} else {
				AppUtil.showRadiusToast(mContext, "\u63d0\u4ea4\u62a5\u4ef7\u5931\u8d25");
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event is handled here and consumed; its up event and all other
		// keys go to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (MyApplication.getUserStatus() == 1) {
				// Example: a press at 10000 ms sets exitTime; a second at 11500 ms gives 1500, not
				// over 2000, so the activity finishes and the application's onTerminate is called.
				if (System.currentTimeMillis() - exitTime > 2000) {
					AppUtil.showShortMessage(mContext, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f");
					exitTime = System.currentTimeMillis();
				} else {
					thisActivity.finish();
					mApp.onTerminate();
				}
			} else {
				// Users with any other status just leave this screen through popView.
				popView();
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}
}
