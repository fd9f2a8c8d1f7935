package com.app.jiaxiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a merged item list. View type i inflates layouts[i]; subclasses build a holder
 * for each row view (new or recycled) and bind the item to it. Items count as the same when
 * equals() says so.
 */
public abstract class ListAdapter<T> extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final int[] mLayouts;
	private final List<T> mItems = new ArrayList<T>();

	public ListAdapter(Context context, int... layouts) {
		mInflater = LayoutInflater.from(context);
		mLayouts = layouts;
	}

	public static class ViewHolder {
	}

	public abstract ViewHolder onCreateViewHolder(View view);

	public abstract void onBindViewHolder(ViewHolder holder, T item);

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// getItemViewType must stay below layouts.length. The default type is 0, so one layout
			// is enough.
			view = mInflater.inflate(mLayouts[getItemViewType(position)], parent, false);
		}
		onBindViewHolder(onCreateViewHolder(view), getItem(position));
		return view;
	}

	// 新的追加到末尾,已有的原位替换
	public void setItems(List<T> items) {
		// indexOf uses equals(). Equal items within the input collapse to one entry, and the later
		// one replaces the earlier.
		for (T item : items) {
			int i = mItems.indexOf(item);
			if (i >= 0) {
				mItems.set(i, item);
			} else {
				mItems.add(item);
			}
		}
		notifyDataSetChanged();
	}

	public void removeItems(List<T> items) {
		// This drops every listed element equal to any given item.
		mItems.removeAll(items);
		notifyDataSetChanged();
	}

	public void updateItems(List<T> items) {
		for (T item : items) {
			int i = mItems.indexOf(item);
			// Items not already listed are ignored, unlike in setItems.
			if (i >= 0) {
				mItems.set(i, item);
			}
		}
		notifyDataSetChanged();
	}
}
