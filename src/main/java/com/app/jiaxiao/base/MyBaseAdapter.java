/*
 * Rows live in dataList; the replace and add methods change it and then notify the list, and
 * count, item and id all read it, with the position serving as the id.
 */
package com.app.jiaxiao.base;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.app.jiaxiao.MyApplication;

import java.util.ArrayList;
import java.util.List;

/** List adapter over dataList; subclasses only write getView. */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected LayoutInflater inflater = LayoutInflater.from(MyApplication.mContext);
	protected List<T> dataList = new ArrayList<T>();

	/**
	 * Clearing first means a null list empties the adapter.
	 */
	public void refreshUIByReplaceData(List<T> list) {
		dataList.clear();
		refreshUIByAddData(list);
	}

	public void refreshUIByAddData(List<T> list) {
		if (list != null) {
			dataList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
