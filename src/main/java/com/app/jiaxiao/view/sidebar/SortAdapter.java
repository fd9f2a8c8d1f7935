package com.app.jiaxiao.view.sidebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.base.MyBaseAdapter;

import java.util.List;

/**
 * Schools sorted by pinyin; the first row of each letter shows the letter above it.
 */
public class SortAdapter extends MyBaseAdapter<SortModel> {

	public SortAdapter(Context context, List<SortModel> list) {
		refreshUIByReplaceData(list);
	}

	// 数据变化时更新列表
	public void updateListView(List<SortModel> list) {
		refreshUIByReplaceData(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.sort_item, parent, false);
			holder.letter = (TextView) convertView.findViewById(R.id.sort_item_letter);
			holder.name = (TextView) convertView.findViewById(R.id.sort_item_name);
			holder.address = (TextView) convertView.findViewById(R.id.sort_item_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = dataList.get(position);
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
		return dataList.get(position).getSortLetters().charAt(0);
	}

	// 首字母第一次出现的位置,没有为 -1
	public int getPositionForSection(int section) {
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).getSortLetters().charAt(0) == section) {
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
