/*
 * Builds the call list shown in a popup. Position 0 is a header with the given day's date and
 * weekday, and every other position is a person row whose phone icon dials that person's number.
 * getView inflates a fresh layout on each call and skips convertView, because the header and
 * person rows use different layouts. isEnabled turns off the header.
 */
package com.app.jiaxiao.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.activity.CalendarViewActivity;
import com.app.jiaxiao.base.MyBaseAdapter;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.util.DateUtil;

import java.util.Calendar;
import java.util.Map;

public class PopCallPhoneAdapter extends  MyBaseAdapter<Map<String, Object>> {

	/**
	 * Day in epoch milliseconds, used only for the header's date and weekday.
	 */
	private long time;
	private CalendarViewActivity activity;
	
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one. Sunday is 1 there, so it maps to index 0 and
	 * Saturday (7) maps to index 6.
	 */
	public static String[] weekName={"周日","周一","周二","周三","周四","周五","周六"};
	
	public PopCallPhoneAdapter(CalendarViewActivity activity,long time) {
        this.activity=activity;
        this.time=time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		if(position==0){
			view=inflater.inflate(R.layout.right_call_date_item, null);
			TextView dateText=(TextView)view.findViewById(R.id.call_date);
			TextView weekText=(TextView)view.findViewById(R.id.call_week);
			dateText.setText(DateUtil.format(time,"MM月dd日"));
			Calendar calendar = Calendar.getInstance();  
			calendar.setTimeInMillis(time);
			weekText.setText(weekName[calendar.get(Calendar.DAY_OF_WEEK)-1]);
			
		}else{
			view=inflater.inflate(R.layout.right_call_people, null);
			TextView nameText=(TextView)view.findViewById(R.id.right_call_people_name);
			ImageView phoneImg=(ImageView)view.findViewById(R.id.call_people_icon);
			// Uses the raw position as the list index, so element 0 of dataList is never read as a
			// person row.
			final Map<String, Object> map=dataList.get(position);
			nameText.setText(AppUtil.getString(map, "realName"));
			// The listener captures this row's map, so a click dials the number of the person
			// shown in this row.
			phoneImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppUtil.dialPhone(activity, AppUtil.getString(map, "phone"));
				}
			});
		}
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		// The date header cannot be clicked or selected. Person rows fall back to the base
		// behaviour.
		if(position==0){
			return false;
		}else{
		   return super.isEnabled(position);
		}
	}

}
