package com.app.jiaxiao.view.sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.jiaxiao.R;

import java.util.List;

/**
 * Schools sorted by pinyin; the first row of each letter shows the letter above it.
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> mList;
	private LayoutInflater mInflater;

	public SortAdapter(Context context, List<SortModel> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	// 数据变化时更新列表
	public void updateListView(List<SortModel> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public SortModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sort_item, parent, false);
			holder.letter = (TextView) convertView.findViewById(R.id.sort_item_letter);
			holder.name = (TextView) convertView.findViewById(R.id.sort_item_name);
			holder.address = (TextView) convertView.findViewById(R.id.sort_item_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = mList.get(position);
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.letter.setText(model.getSortLetters());
			holder.letter.setVisibility(View.VISIBLE);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		holder.name.setText(model.getName());
		holder.address.setText(model.getAddress());
		return convertView;
	}

	// 该位置的首字母
	private int getSectionForPosition(int position) {
		return mList.get(position).getSortLetters().charAt(0);
	}

	// 首字母第一次出现的位置,没有为 -1
	public int getPositionForSection(int section) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		TextView letter;
		TextView name;
		TextView address;
	}
}
