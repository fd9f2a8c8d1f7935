/*
 * Lists subject headings and their items in a popup. A row whose name is one of the three heading
 * strings gets a fixed background color and is disabled in isEnabled. Other rows stay selectable,
 * and the row whose subject and content match dayMap gets a gray background and the check mark.
 * dayMap is set once at construction and only read.
 */
package com.app.jiaxiao.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.base.MyBaseAdapter;

import java.util.Map;

public class PopWindowAdapter extends MyBaseAdapter<Map<String,String>> {

	
	/**
	 * The current day's choice. Its "subject" is compared with a row's "type" after 目 is removed,
	 * and its "content" with the row's name. When it is null, no row gets the check mark.
	 */
	Map<String, String> dayMap;
	public PopWindowAdapter(Map<String, String> dayMap) {
		this.dayMap=dayMap;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.right_popwindow_item, null);
			holder.name=(TextView)convertView.findViewById(R.id.pop_name);
			holder.gou=(ImageView)convertView.findViewById(R.id.pop_gou);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map=dataList.get(position);
		if(map!=null){
			// A row without a "name" entry throws here, and again in isEnabled.
			// The check mark shows only on the item chosen below; a recycled row loses it here.
			holder.gou.setVisibility(View.GONE);
			// Each heading has its own background color with white text. The check-mark logic
			// below applies only to non-heading rows.
			if(map.get("name").equals("科目一")){
				holder.name.setBackgroundColor(0xff4b8cca);
				holder.name.setTextColor(0xffffffff);
			}else if(map.get("name").equals("科目二")){
				holder.name.setBackgroundColor(0xff00a63c);
				holder.name.setTextColor(0xffffffff);
			}else if(map.get("name").equals("科目三")){
				holder.name.setBackgroundColor(0xfff5ab2c);
				holder.name.setTextColor(0xffffffff);
			}else{
				holder.name.setBackgroundResource(R.drawable.white_bg_selector);
				holder.name.setTextColor(0xff595757);
				Log.d("TAG", "dayMap="+dayMap);
				if(dayMap!=null){
					// Example: a row typed "科目二" becomes "科二" after the replace, so it matches
					// only if dayMap's subject is "科二" and dayMap's content equals this row's
					// name.
					if(dayMap.get("subject")!=null&&dayMap.get("subject").equals(map.get("type").replace("目", ""))&&dayMap.get("content")!=null&&dayMap.get("content").equals(map.get("name"))){
						holder.name.setBackgroundColor(0xffe5e5e5);
						holder.gou.setVisibility(View.VISIBLE);
					}else{
						holder.name.setBackgroundResource(R.drawable.white_bg_selector);
						holder.gou.setVisibility(View.GONE);
					}
				}
			}
			holder.name.setText(map.get("name"));
		}
		
		return convertView;
	}

	 class ViewHolder{
		TextView name;
		ImageView gou;
	}
	 
	 @Override
	 public boolean isEnabled(int position) {
	 	 // The three names here must match the heading names in getView. Heading rows can't be
	 	 // picked, and every other row is clickable.
	 	 if(dataList.get(position).get("name").equals("科目一")||dataList.get(position).get("name").equals("科目二")||dataList.get(position).get("name").equals("科目三")){
	 		 return false;
	 	}else{
	 		return true;
	 	}
	 }

}
