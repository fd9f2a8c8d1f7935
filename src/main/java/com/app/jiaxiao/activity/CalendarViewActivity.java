/*
 * Shows a month calendar of classes in one of two modes picked by the "query" intent extra. In
 * "one" mode it loads one student's classes, and tapping a day opens a popup of fixed items that
 * adds, removes or changes that day's class. In "all" mode it loads the coach's per-day class
 * counts; tapping a day with a count fetches its students and opens a popup whose items reopen
 * this activity in "one" mode. Every request goes to the same endpoint through GetTask with a
 * "type" parameter, and each GetUiChange callback parses data.classes into a list of maps.
 * mCalendar exists only after the first response reaches setOneUi or setAllUi, and the month
 * buttons and update callbacks call it.
 */
package com.app.jiaxiao.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.adapter.PopCallPhoneAdapter;
import com.app.jiaxiao.adapter.PopWindowAdapter;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.util.DateUtil;
import com.app.jiaxiao.view.CalendarView;
import com.app.jiaxiao.view.RightPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarViewActivity extends BaseActivity {
	@ViewInject(R.id.calendar)
	private RelativeLayout mCalendarLayout;
	@ViewInject(R.id.calendar_text)
	private TextView mCalendarText;
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.calendar_monthtext)
	private TextView mMonthText;
	@ViewInject(R.id.calendar_lastmonth)
	private ImageView mLastMonth;
	@ViewInject(R.id.calendar_nextmonth)
	private ImageView mNextMonth;
	/**
	 * Popup with the per-day item list in "one" mode; getUpdateOneUiChange dismisses it only after
	 * an update succeeds.
	 */
	private RightPopupWindow window;
	/**
	 * Popup listing one day's students in "all" mode, built in getPeopleUiChange.
	 */
	private RightPopupWindow allWindow;
	private CalendarView mCalendar;
	private String dayText="";
	/**
	 * Mode from the intent: "one", "all", or any other value, which sends no request and builds no
	 * calendar.
	 */
	private String query="";
	/**
	 * Reassigned for every request in both modes, not only "one".
	 */
	private GetTask queryOneTask;
	private PopWindowAdapter popWindowAdapter;
	private PopCallPhoneAdapter popCallPhoneAdapter;
	/**
	 * Starts true and is set false by either month button in "all" mode so getUpdateAllUiChange
	 * shows no dialog; nothing sets it back to true.
	 */
	private boolean isShowProgress=true;
	/**
	 * Starts at 1 and takes the last clicked row position; the update in the item click runs only
	 * while it is at least 0.
	 */
	private int nowPosition=1;

	@Override
	protected int getLayoutId() {
		return R.layout.calendar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		String title=mIntent.getStringExtra("title");
		if (AppUtil.isNotEmpty(title)) mNavTitle.setText(title);
		 query=mIntent.getStringExtra("query");//one表示一对以日历查看学生行程
		String month=DateUtil.format(System.currentTimeMillis(), "yyyy.MM");
		mMonthText.setText(month);
		setUi();
		mLastMonth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Going back from the 31st of a month, Calendar.add clamps to the last day of the
				// shorter month (e.g. 28) and DAY_OF_MONTH 1 then moves to its 1st.
				long nowtime=mCalendar.getNowtime();
				Calendar c = Calendar.getInstance();  
				c.setTimeInMillis(nowtime);
				c.add(Calendar.MONTH, -1); 
				c.set(Calendar.DAY_OF_MONTH, 1);
				Log.d("TAG", "nextday="+DateUtil.format(c.getTimeInMillis(), "yyyy-MM-dd"));
				mMonthText.setText(DateUtil.format(c.getTimeInMillis(), "yyyy.MM"));
				// Redraws with a null list; in "all" mode getUpdateAllUiChange later calls
				// setNowtime again for the same month with the fetched counts.
				mCalendar.setNowtime(mContext, c.getTimeInMillis(), null);
				if (AppUtil.isNotEmpty(query)&&query.equals("all")) {
					isShowProgress=false;
					Map<String,String> params=new HashMap<String,String>();
					params.put("type", "6");
					params.put("coachesId", MyApplication.getUserId()+"");
					// The server takes seconds, so the millisecond value is divided by 1000
					// (1700000000000 becomes 1700000000).
					params.put("time", c.getTimeInMillis()/1000+"");
					queryOneTask=GetTask.getInterface();
					queryOneTask.getString("http://app.example/jiaxiao/studentClass.do"
								, params, getUpdateAllUiChange);
				}
			}
		});
		mNextMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same steps as the previous-month button but one month forward; the 1st of the
				// new month is then both the label and the calendar's time.
				long nowtime=mCalendar.getNowtime();
				Calendar c = Calendar.getInstance();  
				c.setTimeInMillis(nowtime);
				c.add(Calendar.MONTH, 1); 
				c.set(Calendar.DAY_OF_MONTH, 1);
				mMonthText.setText(DateUtil.format(c.getTimeInMillis(), "yyyy.MM"));
				Log.d("TAG", "nextday="+DateUtil.format(c.getTimeInMillis(), "yyyy-MM-dd"));
				mCalendar.setNowtime(mContext,c.getTimeInMillis(),null);
				if (AppUtil.isNotEmpty(query)&&query.equals("all")) {
					isShowProgress=false;
					Map<String,String> params=new HashMap<String,String>();
					params.put("type", "6");
					params.put("coachesId", MyApplication.getUserId()+"");
					params.put("time", c.getTimeInMillis()/1000+"");
					queryOneTask=GetTask.getInterface();
					queryOneTask.getString("http://app.example/jiaxiao/studentClass.do"
								, params, getUpdateAllUiChange);
				}
			}
		});
	}
	
	/**
	 * Starts the first load; the calendar is built only when this request's callback runs.
	 */
	private void setUi(){
		if (AppUtil.isNotEmpty(query)) {
			Map<String,String> params=new HashMap<String,String>();
			if (query.equals("one")) {
				params.clear();
				params.put("type", "1");
				params.put("coachesId", MyApplication.getUserId()+"");
				// studentId comes from the bundle that getPeopleUiChange passes when this activity
				// opens itself.
				params.put("studentId", mIntent.getStringExtra("studentId"));
				queryOneTask=GetTask.getInterface();
				queryOneTask.getString("http://app.example/jiaxiao/studentClass.do"
							, params, getQueryOneUiChange);
			}else if (query.equals("all")) {
				params.clear();
				params.put("type", "6");
				params.put("coachesId", MyApplication.getUserId()+"");
				// The first "all" request uses the current time, matching the month label set in
				// initView.
				params.put("time", System.currentTimeMillis()/1000+"");
				queryOneTask=GetTask.getInterface();
				queryOneTask.getString("http://app.example/jiaxiao/studentClass.do"
							, params, getQueryAllUiChange);
			}
		}
	}
	
	/**
	 * Any parse failure or empty result still reaches setOneUi with an empty list, so the calendar
	 * is built with no classes.
	 */
	private GetTask.GetUiChange getQueryOneUiChange=new GetTask.GetUiChange() {
		
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}
		
		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
			String str = (String) result;
			try {
				if (AppUtil.isNotEmpty(str)) {
					JSONObject json=new JSONObject(str);
					if (AppUtil.jsonIsNotEmpty(json)) {
						JSONObject object=AppUtil.getJsonObject(json, "data");
						if (AppUtil.jsonIsNotEmpty(object)) {
							JSONArray array=AppUtil.getJsonArray(object, "classes");
							if (array.length()>0) {
								list=AppUtil.JsonArrayToList(array);
								
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			setOneUi(list);
		}
	};
	
	/**
	 * Runs after an add, remove or change; it refreshes the shown month and closes the popup only
	 * when the response parses, otherwise leaving both as they are.
	 */
	private GetTask.GetUiChange getUpdateOneUiChange=new GetTask.GetUiChange() {
		
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}
		
		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
			String str = (String) result;
			try {
				if (AppUtil.isNotEmpty(str)) {
					JSONObject json=new JSONObject(str);
					if (AppUtil.jsonIsNotEmpty(json)) {
						JSONObject object=AppUtil.getJsonObject(json, "data");
						if (AppUtil.jsonIsNotEmpty(object)) {
							JSONArray array=AppUtil.getJsonArray(object, "classes");
							if (array.length()>0) {
								list=AppUtil.JsonArrayToList(array);
							}
						}
					}
				} else {
					return; // 请求失败：保留日历和弹窗
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// Passing getNowtime keeps the calendar on the month being shown.
			mCalendar.setNowtime(mContext,mCalendar.getNowtime(),list);
			window.dismiss();
		}
	};
	
	/**
	 * Unlike the "one" callback there is no empty-string check; new JSONObject throws on an empty
	 * or null result, the catch swallows it, and setAllUi still builds the calendar with an empty
	 * list.
	 */
	private GetTask.GetUiChange getQueryAllUiChange=new GetTask.GetUiChange() {
		
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}
		
		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
			try {
				String str = (String) result;
				JSONObject json=new JSONObject(str);
				if (AppUtil.jsonIsNotEmpty(json)) {
					JSONObject object=AppUtil.getJsonObject(json, "data");
					if (AppUtil.jsonIsNotEmpty(object)) {
						JSONArray array=AppUtil.getJsonArray(object, "classes");
						if (array.length()>0) {
							list=AppUtil.JsonArrayToList(array);
						}	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			setAllUi(list);
		}
	};
	
	/**
	 * Month changes in "all" mode reuse the existing CalendarView instead of adding another to the
	 * layout.
	 */
	private GetTask.GetUiChange getUpdateAllUiChange=new GetTask.GetUiChange() {
		
		@Override
		public void preUiChange(String requestTag) {
			if (isShowProgress) {
				showDialog();
			}
		}
		
		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
			try {
				String str = (String) result;
				JSONObject json=new JSONObject(str);
				if (AppUtil.jsonIsNotEmpty(json)) {
					JSONObject object=AppUtil.getJsonObject(json, "data");
					if (AppUtil.jsonIsNotEmpty(object)) {
						JSONArray array=AppUtil.getJsonArray(object, "classes");
						if (array.length()>0) {
							list=AppUtil.JsonArrayToList(array);
						}	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCalendar.setNowtime(mContext,mCalendar.getNowtime(),list);
		}
	};
	
	/**
	 * Loads one day's students with no progress dialog; an empty result opens no popup.
	 */
	private GetTask.GetUiChange getPeopleUiChange=new GetTask.GetUiChange() {
		
		@Override
		public void preUiChange(String requestTag) {
			
		}
		
		@Override
		public void lateUiChange(Object result) {
			List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
			try {
				String str = (String) result;
				JSONObject json=new JSONObject(str);
				if (AppUtil.jsonIsNotEmpty(json)) {
					JSONObject object=AppUtil.getJsonObject(json, "data");
					if (AppUtil.jsonIsNotEmpty(object)) {
						JSONArray array=AppUtil.getJsonArray(object, "classes");
						if (array.length()>0) {
							list=AppUtil.JsonArrayToList(array);
						}	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (list!=null&&list.size()>0) {
				// An empty map goes in at index 0, so two students become three rows and the real
				// entries sit at positions 1 and up.
				list.add(0, new HashMap<String, Object>()); 
				// popCallPhoneAdapter must already exist; setAllUi's day click creates it before
				// starting this request.
				allWindow=RightPopupWindow.getInterface(inflater, mCalendar);
				allWindow.setAdapter(popCallPhoneAdapter);
				popCallPhoneAdapter.refreshUIByReplaceData(list);
				allWindow.setOnItemClick(new RightPopupWindow.PopupWindowItemClickListener() {
					
					@Override
					public void onclick(ListView listView, AdapterView<?> adapterView, View view, int position, long id) {
						Log.d("TAG", "count="+adapterView.getChildCount());
						Map<String,Object> listmap=(Map<String, Object>) listView.getItemAtPosition(position);
						Bundle bundle=new Bundle();
						bundle.putString("name", AppUtil.getString(listmap, "realName"));
						bundle.putString("studentId", AppUtil.getString(listmap, "studentId"));
						bundle.putString("query", "one");
						bundle.putString("title", "为"+AppUtil.getString(listmap, "realName")+"安排课程");
						// Opens a new instance in "one" mode for the chosen student, with a title
						// built from the name.
						pushView(CalendarViewActivity.class, bundle);
						allWindow.dismiss();
					}
				});
				allWindow.show();
			}
		}
	};

	
	/**
	 * Builds a fixed list of 13 items, each with a shown "name" and a "type" sent as the subject,
	 * then creates the calendar in mode 0.
	 */
	private void setOneUi(List<Map<String,Object>> courseList){
		mCalendarText.setVisibility(View.VISIBLE);
		final List<Map<String, String>> list=new ArrayList<Map<String,String>>();
		Map<String,String> map=new HashMap<String,String>();
		map.put("name", "科目一");
		map.put("type", "科目一");
		list.add(map);
		map=new HashMap<String,String>();
		map.put("name", "体检");
		map.put("type", "科目一");
		list.add(map);
		map=new HashMap<String,String>();
		map.put("name", "考试");
		map.put("type", "科目一");
		list.add(map);
		map=new HashMap<String,String>();
		map.put("name", "科目二");
		map.put("type", "科目二");
		list.add(map);
		map=new HashMap<String,String>();
		map.put("name", "上车");
		map.put("type", "科目二");
		list.add(map);
		map=new HashMap<String,String>();
		map.put("name", "考试");
		map.put("type", "科目二");
		list.add(map);
		map=new HashMap<String,String>();
		map.put("name", "补考");
		map.put("type", "科目二");
		list.add(map);
		map=new HashMap<String,String>();
		map.put("name", "科目三");
		map.put("type", "科目三");
		list.add(map);
		map=new HashMap<String,String>();
		map.put("name", "上车");
		map.put("type", "科目三");
		list.add(map);
		map=new HashMap<String,String>();
		map.put("name", "考试");
		map.put("type", "科目三");
		list.add(map);
		map=new HashMap<String,String>();
		map.put("name", "补考");
		map.put("type", "科目三");
		list.add(map);
		map=new HashMap<String,String>();
		map.put("name", "模拟一");
		map.put("type", "科目三");
		list.add(map);
		map=new HashMap<String,String>();
		map.put("name", "模拟二");
		map.put("type", "科目三");
		list.add(map);
		// The click callback gets the tapped day's map, read below for "time", "subject" and "id".
		mCalendar=new CalendarView(mContext, null, courseList,0,new CalendarView.CalendarOnClick() {
			
			@Override
			public void onClick(TextView day,final Map<String,String> map) {
				Log.d("TAG", "map="+map.get("time"));
				window=RightPopupWindow.getInterface(inflater, mCalendar);
				popWindowAdapter=new PopWindowAdapter(map);
				popWindowAdapter.refreshUIByReplaceData(list);
				window.setAdapter(popWindowAdapter);
				window.setOnItemClick(new RightPopupWindow.PopupWindowItemClickListener() {
					
					@Override
					public void onclick(ListView listView, AdapterView<?> adapterView, View view, int position, long id) {
						Log.d("TAG", "count="+adapterView.getChildCount());
						Map<String,String> listmap=(Map<String, String>) listView.getItemAtPosition(position);
						
						Map<String,String> params=new HashMap<String,String>();
						
						ImageView imageView;
						// A day with no "subject" gets a type 0 request with studyTime in seconds
						// and the item's name and type; otherwise the row's pop_gou icon decides:
						// visible sends type 3 with the class id, hidden sends type 5 with the id
						// plus the new content and subject.
						if (nowPosition>=0) {
							// getChildAt counts only visible rows, so the first visible position
							// is subtracted: id 7 with first visible 5 gives child 2.
							imageView=(ImageView) listView.getChildAt((int) id - listView.getFirstVisiblePosition()).findViewById(R.id.pop_gou);
							if (map.get("subject")==null) {
								Log.d("calendar","visible");
								params.clear();
								params.put("type", "0");
								params.put("coachesId", MyApplication.getUserId()+"");
								params.put("studentId", mIntent.getStringExtra("studentId"));
								params.put("studyTime", Long.valueOf(map.get("time"))/1000+"");
								params.put("content", listmap.get("name"));
								params.put("subject", listmap.get("type"));
							}else{
								Log.d("calendar","view="+imageView.getVisibility());
								if (imageView.getVisibility()==View.VISIBLE)  {
									params.clear();
									params.put("type", "3");
									params.put("id", map.get("id"));
									params.put("coachesId", MyApplication.getUserId()+"");
									params.put("studentId", mIntent.getStringExtra("studentId"));
								}else{
									Log.d("calendar","gone");
									params.clear();
									params.put("type", "5");
									params.put("id", map.get("id"));
									params.put("coachesId", MyApplication.getUserId()+"");
									params.put("studentId", mIntent.getStringExtra("studentId"));
									params.put("content", listmap.get("name"));
									params.put("subject", listmap.get("type"));
								}
							}
							queryOneTask=GetTask.getInterface();
							queryOneTask.getString("http://app.example/jiaxiao/studentClass.do"
										, params, getUpdateOneUiChange);
						}
							
						nowPosition=position;
					}

				});
				window.show();
			}
		});
		// Each call adds a new CalendarView to mCalendarLayout.
		mCalendarLayout.addView(mCalendar);
		// The note names the student from the intent extra "name".
		mCalendarText.setText("* 您的时间安排同步显示在"+mIntent.getStringExtra("name")+"的学员端");
	}
	
	/**
	 * Creates the calendar in mode 1; a day click acts only when its "count" parses to more than
	 * 0.
	 */
	private void setAllUi(List<Map<String,Object>> peopleList){
		mCalendar=new CalendarView(mContext, null, peopleList,1,new CalendarView.CalendarOnClick() {
			
			@Override
			public void onClick(TextView day,final Map<String,String> map) {
				Log.d("TAG", "map="+map.get("day"));
				if (map.get("count")!=null&&Integer.valueOf(map.get("count"))>0) {
					// A new adapter holds the tapped day's time before getPeopleUiChange puts it
					// into the popup.
					popCallPhoneAdapter=new PopCallPhoneAdapter(CalendarViewActivity.this, Long.valueOf(map.get("time")));
					Map<String,String> params=new HashMap<String,String>();
					params.put("type", "2");
					params.put("coachesId", MyApplication.getUserId()+"");
					// studyTime is the day's millisecond time divided by 1000, as in the other
					// requests.
					params.put("studyTime", Long.valueOf(map.get("time"))/1000+"");
					queryOneTask=GetTask.getInterface();
					queryOneTask.getString("http://app.example/jiaxiao/studentClass.do"
								, params, getPeopleUiChange);
				}
			}
		});
		mCalendarLayout.addView(mCalendar);
	}
	
}
