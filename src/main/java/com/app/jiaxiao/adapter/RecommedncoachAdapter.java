/*
 * Lists recommendation records: date, name and price, with a caption for the name chosen by the
 * fromActivity string given at construction. Only "coaches" and "student" have captions. Rows
 * reuse a ViewHolder kept in the view tag.
 */
package com.app.jiaxiao.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.base.MyBaseAdapter;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.util.DateUtil;

import java.util.Map;

public class RecommedncoachAdapter extends MyBaseAdapter<Map<String, Object>> {
	/**
	 * Compared with equals, so it must be non-null.
	 */
	private String fromActivity;
	public RecommedncoachAdapter(String fromActivity) {
		this.fromActivity=fromActivity;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.recommendcoach_list_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.recommendcoach_item_date);
			holder.name = (TextView) convertView.findViewById(R.id.recommendcoach_item_name);
			holder.price=(TextView)convertView.findViewById(R.id.recommendcoach_item_price);
			holder.nameTitle=(TextView)convertView.findViewById(R.id.recommendcoach_item_name_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = dataList.get(position);
		// Only the date part of "time" is shown, as year.month.day.
		holder.date.setText(DateUtil.format(AppUtil.getString(map, "time"), "yyyy.MM.dd")); 
		holder.name.setText(AppUtil.getString(map, "name"));
		holder.price.setText(AppUtil.getString(map, "price"));
        // Any value other than the two keys leaves the caption as the layout or a recycled row
        // last set it.
        if(fromActivity.equals("coaches")){
        	holder.nameTitle.setText("推荐教练");
        }else if(fromActivity.equals("student")){
        	holder.nameTitle.setText("推荐学员");
        }
		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView nameTitle;
		TextView name;
		TextView price;
	}

}
