/*
 * Lists tuition fee records: student name, class, the "p1" amount and the actual income. The "p2"
 * amount and its two labels appear only when p2 is non-empty and not "0". The p3 amount is written
 * to its view, but the p3 label and value are hidden on every bind. Rows reuse a ViewHolder kept
 * in the view tag.
 */
package com.app.jiaxiao.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.base.MyBaseAdapter;
import com.app.jiaxiao.util.AppUtil;

import java.util.Map;

public class TuitionfeeAdapter extends MyBaseAdapter<Map<String, Object>> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tuitionfee_list_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.tuitionfee_item_name);
			holder.tjText=(TextView) convertView.findViewById(R.id.tuitionfee_item_tuijian);
			holder.classText=(TextView) convertView.findViewById(R.id.tuitionfee_item_classes);
			holder.priceText=(TextView) convertView.findViewById(R.id.tuitionfee_item_price);
			holder.p1Text=(TextView) convertView.findViewById(R.id.tuitionfee_item_stuprice_text);
			holder.p1PriceText=(TextView) convertView.findViewById(R.id.tuitionfee_item_stuprice);
			holder.p2Text=(TextView) convertView.findViewById(R.id.tuitionfee_item_tjtext);
			holder.p2PriceText=(TextView) convertView.findViewById(R.id.tuitionfee_item_tjprice);
			holder.p3Text=(TextView) convertView.findViewById(R.id.tuitionfee_item_pftext);
			holder.p3PriceText=(TextView) convertView.findViewById(R.id.tuitionfee_item_pfprice);
			convertView.setTag(holder);	
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = dataList.get(position);
		holder.nameText.setText(AppUtil.getString(map, "realName"));
		holder.classText.setText(AppUtil.getString(map, "className"));
		holder.priceText.setText(AppUtil.getString(map, "p1"));
		holder.p1PriceText.setText(AppUtil.getString(map, "actuallyIncome"));
		// p2 is tested as a string. An empty value or exactly "0" hides the amount and both
		// labels. For example, "0.00" passes the test and is shown.
		if(AppUtil.isNotEmpty(AppUtil.getString(map, "p2"))&&!AppUtil.getString(map, "p2").equals("0")){
			holder.p2PriceText.setText(AppUtil.getString(map, "p2"));
			holder.p2PriceText.setVisibility(View.VISIBLE);
			holder.p2Text.setVisibility(View.VISIBLE);
			holder.tjText.setVisibility(View.VISIBLE);
		}else{
			// All three views are set in both branches, so a recycled row never keeps another
			// row's visibility.
			holder.p2PriceText.setVisibility(View.GONE);
			holder.p2Text.setVisibility(View.GONE);
			holder.tjText.setVisibility(View.GONE);
		}
		// p3 is read as an integer and turned into text, then hidden together with its label
		// whatever its value.
		holder.p3PriceText.setText(AppUtil.getInteger(map, "p3")+"");
		holder.p3PriceText.setVisibility(View.GONE);
		holder.p3Text.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Caches the ten views found once per inflated row. The p1Text label is looked up but never
	 * changed in getView.
	 */
	class ViewHolder {
		TextView nameText;
		TextView tjText;
		TextView classText;
		TextView priceText;
		TextView p1Text;
		TextView p1PriceText;
		TextView p2Text;
		TextView p2PriceText;
		TextView p3Text;
		TextView p3PriceText;

	}

}
