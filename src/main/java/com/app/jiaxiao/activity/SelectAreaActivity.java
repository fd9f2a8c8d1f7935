/*
 * Shows the counties of the app's current city and lets the user pick one, saving its name and id
 * to MyApplication.config and returning the id with result code 1. initView creates and runs a
 * request for the current city. The callback fills SelectCityDialog with the rows and wires up two
 * handlers: one for a county tap, and one for an "other city" action that opens
 * SearchProvinceActivity. When the screen comes back, onRestart clears the dialog and calls
 * initView again, so the list follows whatever city is current by then.
 */
package com.app.jiaxiao.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.api.GetApi;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.base.BaseTask;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.view.SelectCityDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAreaActivity extends BaseActivity{
	@ViewInject(R.id.select_area)
	private SelectCityDialog mSelectCityDialog;
	private GetApi api;
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.nav_title_seachschool)
	private TextView mNavTitleSea;
	@ViewInject(R.id.nav_title_img)
	private RelativeLayout mNavTitleImg;
	@ViewInject(R.id.nav_icon)
	private ImageView mNavIcon;
	@Override
	protected int getLayoutId() {
		return R.layout.select_area_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
		api = new GetApi();
		mNavTitleSea.setText(MyApplication.getNowCity()
				+ "-" + MyApplication.getNowDistrict());
		mNavTitle.setText("所属驾校");
		mNavTitleImg.setVisibility(RelativeLayout.VISIBLE);
		mNavIcon.setImageResource(R.drawable.white_arrow_up);
		// A new task is built on each initView call, since onRestart runs initView again. The task
		// returns null when errorType is set and an empty list when the request throws.
		selectTask = new BaseTask<Map<String,String>, Integer, List<Map<String,Object>>>(selectUiChange){

			@Override
			protected List<Map<String, Object>> doInBackground(
					Map<String, String>... para) {
				if(this.errorType!=null){
					return null;
				}
				List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
				try{
					list = api.getDataList("http://app.driving-school.example/jiaxiao/getCountys.do", para[0], "countys");
				}catch (Exception e) {
					return new ArrayList<Map<String,Object>>();
				}
				return list;
			}};
			Map<String,String> map = new HashMap<String, String>();
			// Only the city is sent, read at call time, so a city changed in
			// SearchProvinceActivity takes effect on the reload.
			map.put("city", MyApplication.getNowCity());
			selectTask.execute(map);
	}

	/** Back from SearchProvinceActivity: the counties of the city chosen there. */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the previous city's rows before initView loads the counties again.
		mSelectCityDialog.removeAllViews();
		initView();
	}
	private BaseTask<Map<String,String>,Integer,List<Map<String,Object>>> selectTask;
	private BaseTask.UiChange selectUiChange=new BaseTask.UiChange(){

		@Override
		public void preUiChange(String requestTag) {
			showDialog();			
		}

		@Override
		public void lateUiChange(Object result,Boolean isSuccess,String requestTag) {
			hideDialog();
			if(isSuccess){
				List<Map<String,Object>> list = (List<Map<String,Object>>) result;
				mSelectCityDialog.updateData(list, new SelectCityDialog.TextOnClickListener(){
					public void onClick(Map<String, Object> map) {
						// commit writes the county name as "district" along with its countyId
						// before the screen closes, and SearchSchoolActivity reads the returned
						// countyId in onActivityResult.
						SharedPreferences.Editor userEditor = MyApplication.config.edit();
						userEditor.putString("district", AppUtil.getString(map, "county"));
						userEditor.putString("countyId", AppUtil.getString(map, "countyId"));
						userEditor.commit();
						mIntent.putExtra("countyId", AppUtil.getString(map, "countyId"));
						setResult(1, mIntent);
						popView();
					}
					
				});
				mSelectCityDialog.selectOtherCityListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pushView(SearchProvinceActivity.class, null);
					}
				});
				mSelectCityDialog.setNowCityText(MyApplication.getNowCity());
			}
		}
	};
}
