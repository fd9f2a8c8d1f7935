/*
 * Two-step picker on one list. The first tap chooses a province and swaps the list to that
 * province's cities. The second tap stores province and city in the shared config, removes any
 * stored district and county id, and closes the screen.
 */
package com.app.jiaxiao.activity;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;

/**
 * 选择省份再选择城市，保存到配置 province、city，并清空已选区县
 */
public class SearchProvinceActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.province_listview)
	private ListView mListView;
	private String[] provinces;
	private String province;// 选中的省份，null 表示正在选省份

	@Override
	protected int getLayoutId() {
		return R.layout.search_province;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mNavTitle.setText("选择省份");
		provinces = getResources().getStringArray(R.array.province);
		mListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, provinces));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The province field decides which step a tap belongs to, since the same listener
				// serves both lists.
				if (province == null) {
					showCitys(position);
				} else {
					// 城市不带“市”，与定位保存的一致
					SharedPreferences.Editor editor = MyApplication.config.edit();
					editor.putString("province", province);
					// The city is read from the current adapter rather than the provinces array,
					// because the list now holds cities.
					editor.putString("city", ((String) parent.getItemAtPosition(position)).replace("市", ""));
					// District and county id belong to the old city, so they are removed;
					// MyApplication.getCountyId then yields -1 and getNowCountyId an empty string.
					editor.remove("district");
					editor.remove("countyId");
					editor.commit();
					popView();
				}
			}
		});
	}

	/**显示该省份的城市*/
	private void showCitys(int position) {
		province = provinces[position];
		mNavTitle.setText(province);
		// province_city is an array of array-resource ids in the same order as the province array;
		// the entry at position points at that province's city list.
		TypedArray citys = getResources().obtainTypedArray(R.array.province_city);
		String[] cityNames = getResources().getStringArray(citys.getResourceId(position, 0));
		citys.recycle();
		mListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, cityNames));
	}
}
