/*
 * Shows the bank names from a string-array resource in a list. Tapping a row returns that name,
 * and the id at the same position in a parallel id array, to the caller with result code 1, then
 * closes the screen.
 */
package com.app.jiaxiao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;

/**
 * 选择银行：返回结果码1，extras bankName、bankId（String）
 */
public class BankListActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.bank_listview)
	private ListView mListView;

	@Override
	protected int getLayoutId() {
		return R.layout.bank_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mNavTitle.setText("选择银行");
		final String[] names = getResources().getStringArray(R.array.bank_name);
		// The id array must line up index for index with the name array; a shorter id array would
		// throw when a later row is tapped.
		final String[] ids = getResources().getStringArray(R.array.bank_id);
		mListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mIntent.putExtra("bankName", names[position]);
				mIntent.putExtra("bankId", ids[position]);
				setResult(1, mIntent);
				popView();
			}
		});
	}
}
