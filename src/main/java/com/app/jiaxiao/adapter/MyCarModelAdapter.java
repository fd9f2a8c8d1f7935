/*
 * Binds each map in dataList to a carmodel_item row and shows its "carModel" value, reusing the
 * recycled row when the list passes one.
 */
package com.app.jiaxiao.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.base.MyBaseAdapter;
import com.app.jiaxiao.util.AppUtil;

import java.util.Map;

/**
 * One row per car model, showing its "carModel" name.
 */
public class MyCarModelAdapter extends MyBaseAdapter<Map<String, Object>> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of carmodel_item is cast to TextView below, so that layout must stay a
			// single TextView.
			convertView = inflater.inflate(R.layout.carmodel_item, null);
		}
		((TextView) convertView).setText(AppUtil.getString(dataList.get(position), "carModel"));
		return convertView;
	}

}
