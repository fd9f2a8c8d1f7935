/*
 * Shows one month's bills. It formats the time extra as a year-month string, asks for that month's
 * billing summary through GetTask, and replaces the adapter's rows with the "bills" array from the
 * reply's data. The request is cancelled when the screen is destroyed.
 */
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

import java.util.HashMap;
import java.util.Map;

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
		setTitleBgColor(0xffef8200);
		long time = mIntent.getLongExtra("time", 0);
		mNavTitle.setText(mIntent.getStringExtra("title"));
		mAdapter = new BillingSummaryAdapter();
		mListView.setAdapter(mAdapter);
		Map<String, String> params = new HashMap<String, String>();
		// Only year and month reach the server, so any instant inside a month gives the same
		// request.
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
			// The reply string is taken down to its data object, then its "bills" array, then a
			// list; the adapter's rows are replaced rather than merged, so the list shows only
			// this reply.
			mAdapter.refreshUIByReplaceData(AppUtil.JsonArrayToList(AppUtil.getJsonArray(AppUtil.getDataJson((String) result), "bills")));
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
