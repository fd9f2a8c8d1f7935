/*
 * Renders each billing record map as one list row: a formatted pay time, then an HTML-styled
 * sentence built from the record's month, a label chosen by the numeric "type_" value, the real
 * name, the "type" text and the price. The ViewHolder is stored in the row's tag, so the
 * findViewById lookups run only when a row is first inflated and recycled rows reuse them.
 */
package com.app.jiaxiao.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.base.MyBaseAdapter;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.util.DateUtil;

import java.util.Map;

public class BillingSummaryAdapter extends MyBaseAdapter<Map<String, Object>> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.billing_summary_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.billing_summary_item_date);
			holder.content = (TextView) convertView.findViewById(R.id.billing_summary_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = dataList.get(position);
		if (map != null) {
			holder.date.setText(DateUtil.format(AppUtil.getString(map, "payTime"), "yyyy年MM月dd日 HH:mm:ss"));
			String type="学员";
			// The "type_" value picks the label. 0, 1, 2 and 3 each replace the default, and any
			// other value keeps "学员". Value 3 is tested in a separate if, but the values are
			// exclusive, so the outcome is the same as an else-if.
			int intType=AppUtil.getInteger(map, "type_");
			if(intType==0){//学员
				type="收到学员";
			}else if(intType==1){//学员推荐
				type="推荐学员";
			}else if(intType==2){//教练推荐
				type="推荐教练";
			}
			if(intType==3){//被推荐
				type="被教练";
			}
			// The month, real name and price each get their own font color, and the price is also
			// enlarged. The field strings are joined straight into the markup handed to
			// Html.fromHtml.
			holder.content.setText(Html.fromHtml("<font color=\"#ef8200\">"+DateUtil.format(AppUtil.getString(map, "createTime"), "M月")+"</font>"+type+"<font color=\"#ef8200\">"+AppUtil.getString(map, "realName")+"</font>"+AppUtil.getString(map, "type")+"<big><font color=\"#d70c18\">"+AppUtil.getString(map, "price")+"</font></big>元"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView content;
	}

}
