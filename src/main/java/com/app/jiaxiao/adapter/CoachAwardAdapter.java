package com.app.jiaxiao.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.base.MyBaseAdapter;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.util.DateUtil;

import java.util.Map;

/**
 * One row per recommendation reward of the month: date, recommended person and reward.
 */
public class CoachAwardAdapter extends MyBaseAdapter<Map<String, Object>> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.recommendcoach_list_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.recommendcoach_item_date);
			holder.name = (TextView) convertView.findViewById(R.id.recommendcoach_item_name);
			holder.price = (TextView) convertView.findViewById(R.id.recommendcoach_item_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = dataList.get(position);
		holder.date.setText(DateUtil.format(AppUtil.getString(map, "time"), "yyyy.MM.dd"));
		holder.name.setText(AppUtil.getString(map, "name"));
		holder.price.setText(AppUtil.getString(map, "price"));
		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView name;
		TextView price;
	}

}
