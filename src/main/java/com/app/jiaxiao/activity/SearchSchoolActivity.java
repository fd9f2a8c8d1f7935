/*
 * Lets the user pick a driving school listed for the current area and returns its id, name and
 * address to the caller with result code 1. Each onResume sends a request keyed either by the
 * chosen countyId or by the app's current city and district. The callback turns the returned maps
 * into SortModel rows through filledData, sorts them by pinyin and builds a new SortAdapter.
 * Typing in the search box filters sourceDateList through filterData, and the side bar jumps to a
 * letter's first row. The title image opens SelectAreaActivity to change county, and the bottom
 * bar opens OtherSchoolActivity, whose result is passed on to this screen's caller.
 */
package com.app.jiaxiao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.api.GetApi;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.base.BaseTask;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.view.sidebar.CharacterParser;
import com.app.jiaxiao.view.sidebar.PinyinComparator;
import com.app.jiaxiao.view.sidebar.SideBar;
import com.app.jiaxiao.view.sidebar.SortAdapter;
import com.app.jiaxiao.view.sidebar.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchSchoolActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.search_listview)
	private ListView mListView;
	@ViewInject(R.id.search_sidebar)
	private SideBar mSideBar;
	@ViewInject(R.id.search_edit)
	private EditText mEdit;
	@ViewInject(R.id.dialog)
	private TextView mDialog;
	private GetApi api;
	@ViewInject(R.id.search_bottom_layout)
	private RelativeLayout mSearchBottomLayout;
	@ViewInject(R.id.nav_title_seachschool)
	private TextView mNavTitleSearchSchool;
	@ViewInject(R.id.nav_title_img)
	private RelativeLayout mNavTitleImgLayout;
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	/**
	 * Set only from SelectAreaActivity's result; while empty, onResume queries by city and
	 * district names instead of an id.
	 */
	private String countyId;//区县id
	/**
	 * Null before the first non-empty result and again after an empty one, so the side-bar and
	 * filter handlers check it before use.
	 */
	private SortAdapter adapter;
	@Override
	protected int getLayoutId() {
		return R.layout.searchschool;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView(){
		api = new GetApi();
		mNavTitle.setText("所属驾校");
		mNavTitleImgLayout.setVisibility(View.VISIBLE);
		mNavTitleImgLayout.setOnClickListener(this);
		mSearchBottomLayout.setOnClickListener(this);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mSideBar.setTextView(mDialog);
		//设置右侧触摸监听
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if(adapter == null){
					return;
				}
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no row starts with that letter, so the list keeps its current position.
				if(position != -1){
					mListView.setSelection(position);
				}	
			}
		});
		//根据输入框输入值的改变来过滤搜索
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is read through the ListView's adapter, not from sourceDateList, so the
				// index matches what is on screen.
				SortModel sortModel =((SortModel)mListView.getItemAtPosition(position));
				if(sortModel!=null){
					mIntent.putExtra("schoolId", sortModel.getId());
					mIntent.putExtra("schoolName", sortModel.getName());
					mIntent.putExtra("address", sortModel.getAddress());
					// Uses the same result code as the forwarded OtherSchoolActivity result, so
					// the caller handles both paths alike.
					setResult(1, mIntent);
					popView();
				}
			}
		});
	}

	//根据输入框中的值来过滤数据并更新ListView
	private void filterData(String filterStr){
		if(adapter == null || sourceDateList == null){
			return;
		}
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if(AppUtil.isEmpty(filterStr)){
			// With empty input the full source list is used as is, so the sort below reorders
			// sourceDateList itself.
			filterDateList = sourceDateList;
		}else{
			filterDateList.clear();
			for(SortModel sortModel : sourceDateList){
				String name = sortModel.getName();
				// A row matches if its name contains the input anywhere, ignoring case, or if the
				// getSelling output for the name starts with it; for example, input "bei" matches
				// a name whose getSelling output begins with "BEI".
				if(name.toUpperCase().indexOf(filterStr.toUpperCase()) != -1 || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toUpperCase())){
					filterDateList.add(sortModel);
				}
			}
		}
		//根据a-z进行排序 
		Collections.sort(filterDateList,pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	private CharacterParser characterParser;
	private List<SortModel> sourceDateList;
	// 根据拼音来排列ListView里面的数据类
	private PinyinComparator pinyinComparator;
	/**
	 * A null list gives an empty result, and a missing schoolName or id becomes "", so each row
	 * still gets a name, id and sort letter.
	 */
	private List<SortModel> filledData(List<Map<String,Object>> s){
		List<SortModel> mSortList = new ArrayList<SortModel>();
		if(s!=null){
			for(int i=0; i<s.size(); i++){
				Map<String,Object> map = s.get(i);
				String  schoolName = "";
				String id = "";
				if(map.get("schoolName")==null){
					schoolName="";
				}else{
					schoolName = map.get("schoolName").toString();
				}
				if(map.get("id")==null){
					id="";
				}else{
					id = map.get("id").toString();
				}
				// Address comes through AppUtil.getString instead of the explicit null checks used
				// for name and id.
				String  address = AppUtil.getString(map,"address");
				SortModel sortModel = new SortModel();
				sortModel.setName(schoolName);
				sortModel.setAddress(address);
				sortModel.setId(id);
				//汉字转换成拼音
				String pinyin = characterParser.getSelling(schoolName);
				// An empty school name gives an empty pinyin, which sorts under "#".
				String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
				//正则表达式，判断首字母是否是英文字母
				if(sortString.matches("[A-Z]")){
					sortModel.setSortLetters(sortString.toUpperCase());
				}else{
					sortModel.setSortLetters("#");
				}
				mSortList.add(sortModel);
			}
		}
		return mSortList;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_bottom_layout:
			// Request code 2 is matched in onActivityResult, where only result code 2 closes this
			// screen.
			pushForResultView(OtherSchoolActivity.class,null,2);
			break;
		case R.id.nav_title_img:
			// Request code 1 is matched in onActivityResult, where result code 1 stores the new
			// countyId.
			pushForResultView(SelectAreaActivity.class,null,1);
			break;

		default:
			break;
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Android delivers this before onResume, so a countyId stored here is used by the reload
		// that follows.
		if(requestCode==1){
			switch (resultCode) {
			case 1://选择区县返回
				countyId = data.getStringExtra("countyId");
				break;

			default:
				break;
			}
		}else if(requestCode==2){
			switch (resultCode) {
			case 2://其它驾校选择返回
				// A null result is not forwarded, but the screen still closes.
				if(data != null){
					setResult(1, data);
				}
				popView();
				break;

			default:
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	private BaseTask<Map<String,String>,Integer,List<Map<String,Object>>> selectSchoolTask;
	private BaseTask.UiChange selectSchoolUiChange=new BaseTask.UiChange(){

		@Override
		public void preUiChange(String requestTag) {
			showDialog();			
		}

		@Override
		public void lateUiChange(Object result,Boolean isSuccess,String requestTag) {
			hideDialog();
			if(isSuccess){
				List<Map<String,Object>> list = (List<Map<String,Object>>) result;
				// An empty or null result clears any earlier list, so another county's schools
				// can't be picked, and shows the toast.
				if(list!=null && list.size()>0){
					// A new adapter is built for each load, so any earlier filter text is not
					// applied to the fresh list.
					sourceDateList = filledData(list);
					Collections.sort(sourceDateList,pinyinComparator);
					adapter = new SortAdapter(mContext,sourceDateList);
					mListView.setAdapter(adapter);
				}else{
					sourceDateList = null;
					adapter = null;
					mListView.setAdapter(null);
					AppUtil.showRadiusToast(mContext, "未搜索到您的所属驾校哦，赶快点击下方按钮去添加吧~", Gravity.CENTER_VERTICAL, 0, 0);
				}
			}
		}
	};
	/**
	 * Runs on first display and on every return from either child screen, so the school list is
	 * fetched again each time.
	 */
	protected void onResume() {
		super.onResume();
		mNavTitleSearchSchool.setText(MyApplication.getNowCity()
				+ "-" + MyApplication.getNowDistrict());
		// On an errorType the task returns null, and on an exception it returns an empty list.
		selectSchoolTask = new BaseTask<Map<String,String>, Integer, List<Map<String,Object>>>(selectSchoolUiChange){

			@Override
			protected List<Map<String, Object>> doInBackground(
					Map<String, String>... para) {
				if(this.errorType!=null){
					return null;
				}
				List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
				try{
					list = api.getDataList("http://app.driving-school.example/jiaxiao/getSomeFahrschulesInfo.do", para[0], "fahrschules");
				}catch (Exception e) {
					return new ArrayList<Map<String,Object>>();
				}
				return list;
			}};
			Map<String,String> map = new HashMap<String, String>();
			if(AppUtil.isEmpty(countyId)){
				map.put("city", MyApplication.getNowCity());
				map.put("county", MyApplication.getNowDistrict());
			}else{
				map.put("countyId", countyId);
			}
			// The value "1" is sent with every request, whichever area key is used.
			map.put("type", "1");
			selectSchoolTask.execute(map);
	}
}
