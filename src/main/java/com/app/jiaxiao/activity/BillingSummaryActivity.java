package com.app.jiaxiao.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.adapter.BillingSummaryAdapter;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 月总账单：extras time（毫秒）、title
 */
public class BillingSummaryActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.billing_summary_listview)
	private ListView mListView;
	private BillingSummaryAdapter mAdapter;
	private GetTask task;

	@Override
	protected int getLayoutId() {
		return R.layout.billing_summary;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setTitleBgColor(-1080832);
		long time = mIntent.getLongExtra("time", 0);
		if (time <= 0) {
			time = System.currentTimeMillis();
		}
		String title = mIntent.getStringExtra("title");
		mNavTitle.setText(AppUtil.isNotEmpty(title) ? title : DateUtil.format(time, "M月") + "总账单");
		mAdapter = new BillingSummaryAdapter();
		mListView.setAdapter(mAdapter);
		Map<String, String> params = new HashMap<String, String>();
		params.put("time", DateUtil.format(time, "yyyy-MM"));
		task = GetTask.getInterface();
		task.getString("http://app.example/jiaxiao/coaches/getBillingSummary.do", params, getUiChange);
	}

	private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			String str = (String) result;
			try {
				if (AppUtil.isNotEmpty(str)) {
					JSONObject data = AppUtil.getJsonObject(new JSONObject(str), "data");
					if (AppUtil.jsonIsNotEmpty(data)) {
						JSONArray array = AppUtil.getJsonArray(data, "bills");
						if (array != null && array.length() > 0) {
							list = AppUtil.JsonArrayToList(array);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mAdapter.refreshUIByReplaceData(list);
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
