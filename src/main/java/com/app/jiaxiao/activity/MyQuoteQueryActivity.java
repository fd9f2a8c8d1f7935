/*
 * Shows a quote screen and an account screen in one top-level ViewFlipper, with the quote screen
 * holding its own inner flipper of two pages (manual at index 0, auto at index 1) inflated from
 * the same layout. onCreate builds both screens and sends a tuition request carrying the current
 * city and district. The getUiChange callback parses the reply's "data" object and passes six maps
 * per page to setConeUi and setCtwoUi, which fill the price items, the edit frames and each page's
 * list. onClick swaps pages by keeping each tab button's selected state in step with the displayed
 * child. getData, checkOne and checkTwo read the edit_ fields, which stay null until that reply
 * has been handled.
 */
package com.app.jiaxiao.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.adapter.QuoteVipAdapter;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.entiy.BankAccount;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.view.EditTextOrangeFrame;
import com.app.jiaxiao.view.QuotePriceItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uses inflater, mContext, showDialog, hideDialog, pushView and popView without declaring them, so
 * they come from BaseActivity.
 */
public class MyQuoteQueryActivity extends BaseActivity  implements View.OnClickListener{
	
	private GetTask getTuitionTask,sendAverageTask;
	/**
	 * initView reads the ViewInject fields without looking them up, so they must already be bound
	 * when onCreate calls initView.
	 */
	@ViewInject(R.id.next_step)
	private Button mNextStep;
	/**
	 * The manual and auto tab buttons are found inside the inflated quote view by initQuoteView,
	 * not injected.
	 */
	private Button mAutoBtn;
	private Button mManualBtn;
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	/**
	 * The manual list keeps its own adapter, separate from mAutoAdapter, so the two lists never
	 * share data.
	 */
	private QuoteVipAdapter adapter;
	@ViewInject(R.id.myquotequery_viewflipper)
	private ViewFlipper mViewFlipper;
	@ViewInject(R.id.myquotequery_accountnumber_btn)
	private Button mAccountNumberBtn;
	@ViewInject(R.id.myquotequery_quote_btn)
	private Button mQuoteBtn;
	private Button mAccountBtn;
	/**
	 * Bank fields on the account page, written in initView and again in onResume.
	 */
	private TextView mBankName,mBankNum,mUserName;
	private LinearLayout mUpdateInfoLayout;

	/**
	 * Collects classId to price pairs from getData, getVipOne and getVipTwo; a classId met twice
	 * keeps only the last value put.
	 */
	private Map<String,String> params = new HashMap<String, String>();
	/**
	 * Names without "auto" belong to oneview (manual page) and names with it to twoview; all are
	 * null until setConeUi and setCtwoUi run.
	 */
	private QuotePriceItemView area_one,area_auto_one;
	private QuotePriceItemView area_two,area_auto_two;
	private QuotePriceItemView area_three,area_auto_three;
	private EditTextOrangeFrame edit_one,edit_auto_one;
	private EditTextOrangeFrame edit_two,edit_auto_two;
	private EditTextOrangeFrame edit_three,edit_auto_three;
	@Override
	protected int getLayoutId() {
		return R.layout.myquotequery;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first so the layout and the injected views exist before initView
		// touches them.
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * The order of the two addView calls fixes the indices onClick relies on: quote screen is
	 * child 0, account screen is child 1.
	 */
	private void initView() {
		mNavTitle.setText("我的报价");
		View quoteView = inflater.inflate(R.layout.my_quote_layout, null);

		((TextView)quoteView.findViewById(R.id.quote_text)).setVisibility(View.VISIBLE);
		initQuoteView(quoteView);

		View accountView = inflater.inflate(R.layout.myquote_query_accountnumber, null);
		mUpdateInfoLayout = (LinearLayout) accountView.findViewById(R.id.update_info_layout);
		mAccountBtn= (Button) accountView.findViewById(R.id.myquote_btn);
		mBankName = (TextView) accountView.findViewById(R.id.bank_name);
		mBankNum = (TextView) accountView.findViewById(R.id.bank_card);
		mUserName = (TextView) accountView.findViewById(R.id.banker_name);
		// With no stored account, the three fields keep whatever text the layout gives them.
		BankAccount bankAccount = MyApplication.getBankAccount();
		if (bankAccount != null) {
			mBankName.setText(bankAccount.bankName);
			mBankNum.setText(bankAccount.bankAccount);
			mUserName.setText(bankAccount.userName);
		}

		mViewFlipper.addView(quoteView);
		mViewFlipper.addView(accountView);

		// The quote tab starts selected because the flipper starts on child 0.
		mQuoteBtn.setSelected(true);
		mQuoteBtn.setOnClickListener(this);
		mAccountNumberBtn.setOnClickListener(this);
		mUpdateInfoLayout.setOnClickListener(this);
		mAccountBtn.setOnClickListener(this);
	}

	private QuoteVipAdapter mAutoAdapter;
	/**
	 * Inner flipper of the quote screen: oneview at index 0, twoview at index 1.
	 */
	private ViewFlipper mMyquoteViewpager;

	/**
	 * Both pages come from the same layout, so the same ids exist in each; every lookup must go
	 * through the right parent view.
	 */
	private View oneview,twoview;
	private ListView mManualListView,mAutoListView;
	/**
	 * 初始化报价view
	 * @param quoteView
	 */
	private void initQuoteView(View quoteView) {
		// Replaces the injected mNextStep with the button inside the quote view, so the listener
		// set here is the one that reaches onClick.
		mNextStep = (Button) quoteView.findViewById(R.id.next_step);
		mNextStep.setText("确定");
		mNextStep.setOnClickListener(this);
		mManualBtn = (Button) quoteView.findViewById(R.id.quote_manual_btn);
		mAutoBtn = (Button) quoteView.findViewById(R.id.quote_auto_btn);
		adapter = new QuoteVipAdapter(mContext);
		mAutoAdapter = new QuoteVipAdapter(mContext);
		mMyquoteViewpager = (ViewFlipper) quoteView.findViewById(R.id.myquote_viewpager);
		oneview = inflater.inflate(R.layout.quote_maual_layout, null);
		mManualListView = (ListView) oneview.findViewById(R.id.quote_listview);
		//提示 手动报价内容view
		mManualBtn.setSelected(true);
		mMyquoteViewpager.addView(oneview);
		// 提示 自动报价内容view
		twoview = inflater.inflate(R.layout.quote_maual_layout, null);
		mMyquoteViewpager.addView(twoview);

		mManualBtn.setOnClickListener(this);
		mAutoBtn.setOnClickListener(this);

		// This local map shadows the field params; the request carries only city and district.
		Map<String, String> params= new HashMap<String, String>();
		params.put("city", MyApplication.getNowCity());
		params.put("county", MyApplication.getNowDistrict());
		getTuitionTask = GetTask.getInterface();
		// The request runs through GetTask, and the reply reaches getUiChange, which fills both
		// quote pages.
		getTuitionTask.getString("https://app.quote-service.example/jiaxiao/coaches/getTuition.do", params, getUiChange);
	}

	/**
	 * 设置ConeUi
	 */
	private void setConeUi(Map<String,Object> objone,Map<String,Object> objtwo,Map<String,Object> objthree,
			Map<String,Object> one,Map<String,Object> two,Map<String,Object> three){
		// Fills the manual page: objone..objthree feed the three fixed price items and edit
		// frames, and one..three become list rows, skipping nulls. An edit frame is prefilled only
		// when pprice is above 0; for pprice 120 it shows "￥120" with a smaller currency sign, and
		// htmlEncode escapes the value before Html.fromHtml parses it.
		mManualListView = (ListView) oneview.findViewById(R.id.quote_listview);
		area_one = (QuotePriceItemView) oneview.findViewById(R.id.area_price_one);
		area_one.setTitle(AppUtil.getString(objone,"classType"));
		area_one.setText(AppUtil.getString(objone,"price"));
		area_two = (QuotePriceItemView) oneview.findViewById(R.id.area_price_two);
		area_two.setTitle(AppUtil.getString(objtwo,"classType"));
		area_two.setText(AppUtil.getString(objtwo,"price"));
		area_three = (QuotePriceItemView) oneview.findViewById(R.id.area_price_three);
		area_three.setTitle(AppUtil.getString(objthree,"classType"));
		area_three.setText(AppUtil.getString(objthree,"price"));

		edit_one = (EditTextOrangeFrame) oneview.findViewById(R.id.price_edit_one);
		edit_one.setTitle(AppUtil.getString(objone,"classType"));
		edit_one.setClassId(AppUtil.getString(objone, "classId"));

		Log.d("result", "map=" + objone.toString());
		Log.d("result", "pprice=" + AppUtil.getInteger(objone, "pprice"));
		if(AppUtil.getInteger(objone, "pprice") > 0){
			edit_one.setEditText(Html.fromHtml("<small><small>￥</small></small>"+TextUtils.htmlEncode(AppUtil.getString(objone,"pprice"))));
		}

		edit_two = (EditTextOrangeFrame) oneview.findViewById(R.id.price_edit_two);
		edit_two.setTitle(AppUtil.getString(objtwo,"classType"));
		edit_two.setClassId(AppUtil.getString(objtwo, "classId"));
		if(AppUtil.getInteger(objtwo, "pprice") > 0){
			edit_two.setEditText(Html.fromHtml("<small><small>￥</small></small>"+TextUtils.htmlEncode(AppUtil.getString(objtwo,"pprice"))));
		}


		edit_three = (EditTextOrangeFrame) oneview.findViewById(R.id.price_edit_three);
		edit_three.setTitle(AppUtil.getString(objthree,"classType"));
		edit_three.setClassId(AppUtil.getString(objthree, "classId"));
		if(AppUtil.getInteger(objthree, "pprice") > 0){
			edit_three.setEditText(Html.fromHtml("<small><small>￥</small></small>" + TextUtils.htmlEncode(AppUtil.getString(objthree, "pprice"))));
		}

		// Holds one to three rows; when all three extra maps are null, the list is empty and the
		// post below is skipped.
		final List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		if(one != null)
			list.add(one);
		if(two != null)
			list.add(two);
		if(three != null)
			list.add(three);
		// Data goes into the adapter before it is attached, so the first layout already has every
		// row.
		adapter.refreshUIByAddData(list);
		mManualListView.setAdapter(adapter);
		if(list != null && list.size() > 0){
			// post defers the check until after layout, when getChildCount reflects the rows
			// actually created. The walk runs only if every item has a row; with 3 items but 2
			// visible rows it is skipped.
			mManualListView.post(new Runnable() {
				@Override
				public void run() {
					Log.d("result", "count3=" + mManualListView.getChildCount());
					if(list.size() == mManualListView.getChildCount()){
						int count = mManualListView.getChildCount();
						Log.d("result","count="+mManualListView.getChildCount());
						for (int i = 0; i < count; i++) {
							Map<String,Object> map = (Map<String, Object>) mManualListView.getItemAtPosition(i);
							View v = mManualListView.getChildAt(i);
							EditTextOrangeFrame txt = (EditTextOrangeFrame) v.findViewById(R.id.list_item_edit);
							TextView title = (TextView) v.findViewById(R.id.list_item_title);
						}
					}
				}
			});
		}

	}

	/**
	 * Same filling as setConeUi for the auto page, except rows go into the field autolist instead
	 * of a local list, so onClick's auto-tab handler can compare its size with the row count.
	 */
	private void setCtwoUi(Map<String,Object> objone,Map<String,Object> objtwo,Map<String,Object> objthree,
			Map<String,Object> one,Map<String,Object> two,Map<String,Object> three){
		Log.d("result", "setCtwoUi");
		mAutoListView = (ListView) twoview.findViewById(R.id.quote_listview);
		area_auto_one = (QuotePriceItemView) twoview.findViewById(R.id.area_price_one);
		area_auto_one.setTitle(AppUtil.getString(objone,"classType"));
		area_auto_one.setText(AppUtil.getString(objone,"price"));
		area_auto_two = (QuotePriceItemView) twoview.findViewById(R.id.area_price_two);
		area_auto_two.setTitle(AppUtil.getString(objtwo,"classType"));
		area_auto_two.setText(AppUtil.getString(objtwo,"price"));
		area_auto_three = (QuotePriceItemView) twoview.findViewById(R.id.area_price_three);
		area_auto_three.setTitle(AppUtil.getString(objthree,"classType"));
		area_auto_three.setText(AppUtil.getString(objthree,"price"));

		edit_auto_one = (EditTextOrangeFrame) twoview.findViewById(R.id.price_edit_one);
		edit_auto_one.setTitle(AppUtil.getString(objone,"classType"));
		edit_auto_one.setClassId(AppUtil.getString(objone,"classId"));
		if(AppUtil.getInteger(objone, "pprice") > 0){
			edit_auto_one.setEditText(Html.fromHtml("<small><small>￥</small></small>" + TextUtils.htmlEncode(AppUtil.getString(objone, "pprice"))));
		}

		edit_auto_two = (EditTextOrangeFrame) twoview.findViewById(R.id.price_edit_two);
		edit_auto_two.setTitle(AppUtil.getString(objtwo,"classType"));
		edit_auto_two.setClassId(AppUtil.getString(objtwo, "classId"));
		if(AppUtil.getInteger(objtwo, "pprice") > 0){
			edit_auto_two.setEditText(Html.fromHtml("<small><small>￥</small></small>"+TextUtils.htmlEncode(AppUtil.getString(objtwo,"pprice"))));
		}

		edit_auto_three = (EditTextOrangeFrame) twoview.findViewById(R.id.price_edit_three);
		edit_auto_three.setTitle(AppUtil.getString(objthree, "classType"));
		edit_auto_three.setClassId(AppUtil.getString(objthree, "classId"));
		if(AppUtil.getInteger(objthree, "pprice") > 0 ){
			edit_auto_three.setEditText(Html.fromHtml("<small><small>￥</small></small>"+TextUtils.htmlEncode(AppUtil.getString(objthree,"pprice"))));
		}

		if(one != null)
			autolist.add(one);
		if(two != null)
			autolist.add(two);
		if(three != null)
			autolist.add(three);
		mAutoAdapter.refreshUIByAddData(autolist);
		mAutoListView.setAdapter(mAutoAdapter);

	}

	/**
	 * Shared by setCtwoUi, which appends, and the auto-tab branch of onClick, which reads its
	 * size.
	 */
	final List<Map<String,Object>> autolist = new ArrayList<Map<String,Object>>();

	/**
	 * Strips the currency sign from each of the six edit frames and stores the text under that
	 * frame's classId, so "￥150" becomes "150". An empty frame stores "" here, unlike getVipOne
	 * and getVipTwo.
	 */
	private void getData() {
		params.put(edit_one.getClassId(), edit_one.getContent().replace("￥","") );
		params.put(edit_two.getClassId(), edit_two.getContent().replace("￥",""));
		params.put(edit_three.getClassId(), edit_three.getContent().replace("￥",""));
		params.put(edit_auto_one.getClassId(), edit_auto_one.getContent().replace("￥",""));
		params.put(edit_auto_two.getClassId(), edit_auto_two.getContent().replace("￥",""));
		params.put(edit_auto_three.getClassId(), edit_auto_three.getContent().replace("￥",""));
	}

	/**
	 * Reads only the rows currently laid out in the manual list. A field left blank is stored as
	 * "0", and "￥80" is stored as "80".
	 */
	private void getVipOne() {
		int count = mManualListView.getChildCount();
		Log.d("result","count="+mManualListView.getChildCount());
		for (int i = 0; i < count; i++) {
			View v = mManualListView.getChildAt(i);
			EditTextOrangeFrame txt = (EditTextOrangeFrame) v.findViewById(R.id.list_item_edit);
			params.put(txt.getClassId(), txt.getContent().replace("￥", "").length() > 0 ? txt.getContent().replace("￥", "") : "0");
		}
	}
	/**
	 * Same as getVipOne, but for the rows of the auto list.
	 */
	private void getVipTwo() {
		int count = mAutoListView.getChildCount();
		Log.d("result","count="+mAutoListView.getChildCount());
		for (int i = 0; i < count; i++) {
			View v = mAutoListView.getChildAt(i);
			EditTextOrangeFrame txt = (EditTextOrangeFrame) v.findViewById(R.id.list_item_edit);
			params.put(txt.getClassId(), txt.getContent().replace("￥", "").length() > 0 ? txt.getContent().replace("￥", "") : "0");
		}
	}

	/**
	 * Callback for the tuition request: the progress dialog is shown before the call and hidden
	 * when the reply arrives.
	 */
	private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {

		@Override
		public void preUiChange(String rquestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object data) {
			hideDialog();
			// The reply is expected to be a String; an empty one, or an empty "data" object,
			// leaves both pages unfilled.
			String str = (String) data;
			if(AppUtil.isNotEmpty(str)){
				JSONObject jsonobject;
				try {
					jsonobject = new JSONObject(str);
					if(AppUtil.jsonIsNotEmpty(jsonobject)){
						JSONObject result = AppUtil.getJsonObject(jsonobject, "data");
						if(AppUtil.jsonIsNotEmpty(result)){
							//普通
							Map<String,Object> objone = AppUtil.JsonToMap(AppUtil.getJsonObject(result, "a_one"));
							Map<String,Object> objtwo = AppUtil.JsonToMap(AppUtil.getJsonObject(result, "a_two"));
							Map<String,Object> objthree = AppUtil.JsonToMap(AppUtil.getJsonObject(result, "a_three"));

							Map<String,Object> one = AppUtil.JsonToMap(AppUtil.getJsonObject(result, "a_four"));
							Map<String,Object> two = AppUtil.JsonToMap(AppUtil.getJsonObject(result, "a_five"));
							Map<String,Object> three = AppUtil.JsonToMap(AppUtil.getJsonObject(result, "a_six"));
							setConeUi(objone,objtwo,objthree,one,two,three);
							//VIP
							Map<String,Object> aobjone = AppUtil.JsonToMap(AppUtil.getJsonObject(result, "b_one"));
							Map<String,Object> aobjtwo = AppUtil.JsonToMap(AppUtil.getJsonObject(result, "b_two"));
							Map<String,Object> aobjthree = AppUtil.JsonToMap(AppUtil.getJsonObject(result, "b_three"));

							Map<String,Object> aone = AppUtil.JsonToMap(AppUtil.getJsonObject(result, "b_four"));
							Map<String,Object> atwo = AppUtil.JsonToMap(AppUtil.getJsonObject(result, "b_five"));
							Map<String,Object> athree = AppUtil.JsonToMap(AppUtil.getJsonObject(result, "b_six"));
							setCtwoUi(aobjone,aobjtwo,aobjthree,aone,atwo,athree);
						}
					}
				} catch (Exception e) {
				}
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step:
			pushView(MainActivity.class,null);
			break;
		case R.id.quote_manual_btn:
			// Each tab acts only when its page is not already shown, flipping both buttons'
			// selected state and the displayed child together.
			if(mMyquoteViewpager.getDisplayedChild() != 0)
			{
				mManualBtn.setSelected(true);
				mAutoBtn.setSelected(false);
				mMyquoteViewpager.setDisplayedChild(0);
			}
			break;

		case R.id.quote_auto_btn:
			if(mMyquoteViewpager.getDisplayedChild() != 1){
				mManualBtn.setSelected(false);
				mAutoBtn.setSelected(true);
				mMyquoteViewpager.setDisplayedChild(1);
				// autolist is empty until setCtwoUi has added rows, so before the reply arrives
				// this branch only switches pages.
				if(autolist != null && autolist.size() > 0){
					Log.d("result", "list1=");
					// Posting waits until the flipper has shown the auto page and its list has
					// laid out, so the row count is current.
					mAutoListView.post(new Runnable() {
						@Override
						public void run() {
							// Walks the rows only when every item has a visible row, as on the
							// manual page: getChildAt(i) is null for rows not laid out.
							if(autolist.size() == mAutoListView.getChildCount()){
								int count = mAutoAdapter.getCount();
								Log.d("result","count="+count);
								for (int i = 0; i < count; i++) {
									Map<String,Object> map = (Map<String, Object>) mAutoListView.getItemAtPosition(i);
									View child = mAutoListView.getChildAt(i);
									EditTextOrangeFrame txt = (EditTextOrangeFrame) child.findViewById(R.id.list_item_edit);
									TextView title = (TextView) child.findViewById(R.id.list_item_title);
								}
							}
						}
					});
				}
			}
			break;
		case R.id.update_info_layout:
			pushView(UpdatePayMethodActivity.class, null);
			break;
		// Opens MainActivity and then closes this screen with popView.
		case R.id.myquote_btn:
			pushView(MainActivity.class, null);
			popView();
			break;
		// Top-level tabs switch between the quote screen at 0 and the account screen at 1 in the
		// same guarded way as the inner tabs.
		case R.id.myquotequery_quote_btn:
			if(mViewFlipper.getDisplayedChild() != 0){
				mQuoteBtn.setSelected(true);
				mAccountNumberBtn.setSelected(false);
				mViewFlipper.setDisplayedChild(0);
			}
			break;
		case R.id.myquotequery_accountnumber_btn:
			if(mViewFlipper.getDisplayedChild() != 1){
				mQuoteBtn.setSelected(false);
				mAccountNumberBtn.setSelected(true);
				mViewFlipper.setDisplayedChild(1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the quote-submission reply: errorcode 0 opens MainActivity, while an empty or
	 * unparsable reply shows a failure toast. Any other errorcode only hides the dialog.
	 */
	private GetTask.GetUiChange sendGetUiChang = new GetTask.GetUiChange() {

		@Override
		public void preUiChange(String rquestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object data) {
			hideDialog();
			String str = (String) data;
			Log.d("result", "str=" + str);
			if(AppUtil.isNotEmpty(str)){
				JSONObject jsonobject;
				try {
					jsonobject = new JSONObject(str);
					int errorCode = AppUtil.getJsonIntegerValue(jsonobject, "errorcode");
					if(0 == errorCode){
						pushView(MainActivity.class,null);
					}
				} catch (Exception e) {
					AppUtil.showRadiusToast(mContext, "提交报价失败");
				}
			}
			else{
				AppUtil.showRadiusToast(mContext, "提交报价失败");
			}
		}
	};

	/**
	 * True only when all three manual edit frames hold text that AppUtil.isEmpty does not count as
	 * empty; it logs the first frame before checking.
	 */
	private boolean checkOne(){
		Log.d("result", "edit_one="+edit_one.getContent());
		Log.d("result", "edit_one null="+AppUtil.isEmpty(edit_one.getContent()));
		return !AppUtil.isEmpty(edit_one.getContent()) && !AppUtil.isEmpty(edit_two.getContent()) && !AppUtil.isEmpty(edit_three.getContent()) ;
	}
	/**
	 * Same check as checkOne for the three auto-page edit frames.
	 */
	private boolean checkTwo(){
		return !AppUtil.isEmpty(edit_auto_one.getContent()) && !AppUtil.isEmpty(edit_auto_two.getContent()) && !AppUtil.isEmpty(edit_auto_three.getContent());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the account from MyApplication on every resume, so the fields show whatever it
		// holds now rather than only what it held at creation.
		BankAccount bankAccount = MyApplication.getBankAccount();
		if (bankAccount != null) {
			mBankName.setText(bankAccount.bankName);
			mBankNum.setText(bankAccount.bankAccount);
			mUserName.setText(bankAccount.userName);
		}
	}
}
