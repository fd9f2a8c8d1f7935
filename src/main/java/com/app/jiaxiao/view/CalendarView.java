/*
 * Builds a month grid out of child views: a strip of seven weekday headers, Monday first, over six
 * rows of seven day cells that cover the shown month plus padding days from the months around it.
 * The constructor turns drawing on so the first onDraw runs. onDraw records the canvas size and
 * calls setWeekName, which turns drawing off again, so the grid is built from that size once
 * rather than on every frame. setWeekName gets 42 date entries from setDateMap, copies matching
 * caller records into them by date, and hands them to setDays, which lays out each cell and wires
 * its click. setNowtime clears the content and rebuilds it for another month using the stored
 * size.
 */
package com.app.jiaxiao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class CalendarView extends RelativeLayout {
	private LayoutInflater inflater;
	private RelativeLayout contentLayout;
	private TextView mDayNum;
	private TextView mDayText;
	private ImageView mWetherImg;

	/**
	 * Fixed ARGB colours: gray marks the day numbers of past cells, and black, blue and red are
	 * the fallbacks when the matching attribute is absent.
	 */
	private final int TEXTCOLOR_GRAY = 0xff9f9fa0;
	private final int TEXTCOLOR_BLACK = 0xff4c4948;
	private final int TEXTCOLOR_BLUE = 0xff009fe8;
	private final int TEXTCOLOR_RED = 0xffe95513;

	private final int LINECOLOR = 0xff717071;
	/**
	 * Grid size: each cell is one day, with weeks as rows and Monday-to-Sunday columns.
	 */
	private final int TOTAL_ROW = 6;
	private final int TOTAL_CELL = 7;
	/**
	 * Height of the weekday header strip in dp, converted to px wherever it is used.
	 */
	private final int WEEKNAME_HEIGHT = 20;

	/**
	 * Thickness of the grid lines in px, from 0.5 dp; it is also the top offset of the header and
	 * day cells.
	 */
	private final int LINE_WIDTH = AppUtil.convertDpToPx(0.5f);
	private final String[] WEEKNAME = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	/**
	 * Canvas size in px, recorded in onDraw; both stay 0 until the first draw, so no grid can be
	 * sized before it.
	 */
	private int layoutWidth = 0;
	private int layoutHeight = 0;
	/**
	 * Time of construction; nowtime starts at it, so the view first shows the current month.
	 */
	private final long TODAY_TIME = System.currentTimeMillis();

	/**
	 * Open only during the constructor so the colour setters can read from it; it is recycled
	 * right after.
	 */
	private TypedArray typedArray;
	private int workDayTextColor;// 平时颜色
	private int workDayResourceId;
	private int saturDayTextColor;// 周末颜色
	private int saturDayRescourceId;// 周六
	private int sunDayTextColor;// 周末颜色
	private int sunDayRescourceId;// 周日
	private int lineColor;
	private int lineColorRescourceId;

	private List<View> childs = new ArrayList<View>();
	private List<Map<String, String>> dates = new ArrayList<Map<String, String>>();
	/**
	 * Caller records merged into the grid: for type 0 they are read by studyTime, subject, content
	 * and id, and for type 1 by day and count.
	 */
	private List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

	/**
	 * Reference time whose month is shown; every cell's time keeps this time of day, since
	 * setDateMap only moves the day of month.
	 */
	private long nowtime = 0;
	private Timer timer;
	/**
	 * Receives clicks on cells dated today or later.
	 */
	private CalendarOnClick calendarOnClick;
	/*
	 * 类型,0显示科目和科目内容 1显示人数
	 */
	private int type;

	/**
	 * Passes null attributes, so the styled colours take their defaults; datas, type and the
	 * listener are set after init has run, but the grid is only built in onDraw, so they are in
	 * place before first use.
	 */
	public CalendarView(Context context, AttributeSet attrs,
			List<Map<String, Object>> datas, int type,
			CalendarOnClick calendarOnClick) {
		this(context, null);
		this.datas = datas;
		this.type = type;
		this.calendarOnClick = calendarOnClick;
	}

	/**
	 * A layout skips onDraw by default, so setWillNotDraw(false) is needed for onDraw, which
	 * builds the grid, to run at all.
	 */
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CalendarView);
		workDayResourceId = typedArray.getResourceId(R.styleable.CalendarView_workDayColor, 0);
		setWorkDayTextColor(workDayResourceId);
		saturDayRescourceId = typedArray.getResourceId(R.styleable.CalendarView_saturdayColor, 0);
		setSaturDayTextColor(saturDayRescourceId);
		sunDayRescourceId = typedArray.getResourceId(R.styleable.CalendarView_sundayColor, 0);
		setSunDayTextColor(sunDayRescourceId);
		lineColorRescourceId = typedArray.getResourceId(R.styleable.CalendarView_lineColor, 0);
		setLineColor(lineColorRescourceId);
		typedArray.recycle();
		setWillNotDraw(false);// draw

		init(context);

		Log.d("TAG", "width=" + this.getWidth());
		nowtime = TODAY_TIME;
	}

	/**
	 * Inflates the frame whose calendar_content layout receives every header, cell and line view
	 * added later.
	 */
	public void init(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.calendarview, this);
		contentLayout = (RelativeLayout) findViewById(R.id.calendar_content);
		nowtime = TODAY_TIME;

		setDateMap();
	}

	/**
	 * 绘制星期名称
	 *
	 */

	private void setWeekName(Context context) {
		// Stops later frames from calling onDraw, so the grid built below is not added again on
		// each redraw.
		setWillNotDraw(true);// draw
		for (int i = 0; i < 7; i++) {
			// Column i sits i times layoutWidth / 7 from the left; with a 700 px canvas each
			// header is 100 px wide and Saturday starts at 500.
			RelativeLayout relativeLayout = new RelativeLayout(context);
			// 设置宽高
			LayoutParams lp = new LayoutParams(layoutWidth / TOTAL_CELL,
					AppUtil.convertDpToPx(WEEKNAME_HEIGHT));
			// 设置左边距
			lp.leftMargin = layoutWidth / TOTAL_CELL * i;
			lp.topMargin = LINE_WIDTH;

			relativeLayout.setLayoutParams(lp);

			View cView = inflater.inflate(R.layout.sunday_layout, null);
			TextView textView = (TextView) cView.findViewById(R.id.sunday_text);
			textView.setText(WEEKNAME[i]);

			// Indexes 5 and 6 are Saturday and Sunday because WEEKNAME starts on Monday.
			if (i == 5) {
				textView.setTextColor(0xfff19327);
			} else if (i == 6) {
				textView.setTextColor(0xfff19327);
			}
			relativeLayout.addView(cView);
			contentLayout.addView(relativeLayout);
		}
		// A fresh 42-entry list for nowtime; each record fills only the first cell with its date,
		// and a later record for the same date overwrites the earlier one's keys.
		List<Map<String, String>> list = setDateMap();
		if (datas != null && list != null) {
			// 按日期把数据放到对应的日期格子里
			if (type == 0) {
				for (int i = 0; i < datas.size(); i++) {
					Map<String, Object> dataMap = datas.get(i);
					for (int j = 0; j < list.size(); j++) {
						Map<String, String> map = list.get(j);
						// Dates are compared as yyyy-MM-dd strings, so time of day does not
						// matter; every 目 is removed, so 科目一 becomes 科一, the form setDays checks.
						if (DateUtil.format(AppUtil.getString(dataMap, "studyTime"), "yyyy-MM-dd")
								.equals(DateUtil.format(Long.valueOf(map.get("time")).longValue(), "yyyy-MM-dd"))) {
							String subject = AppUtil.getString(dataMap, "subject").replace("目", "");
							map.put("subject", subject);
							map.put("content", AppUtil.getString(dataMap, "content"));
							map.put("id", AppUtil.getString(dataMap, "id"));
							break;
						}
					}
				}
			} else if (type == 1) {
				for (int i = 0; i < datas.size(); i++) {
					Map<String, Object> dataMap = datas.get(i);
					for (int j = 0; j < list.size(); j++) {
						Map<String, String> map = list.get(j);
						// The record's day must already be an eight-digit yyyyMMdd string to
						// match.
						if (AppUtil.getString(dataMap, "day")
								.equals(DateUtil.format(Long.valueOf(map.get("time")).longValue(), "yyyyMMdd"))) {
							Log.d("result", "count1=" + AppUtil.getString(dataMap, "count"));
							map.put("count", AppUtil.getString(dataMap, "count"));
							break;
						}
					}
				}
			}
		}
		setDays(context, list);
	}

	/**
	 * 绘制日期
	 *
	 */
	public void setDays(Context context, List<Map<String, String>> list) {
		// The week-name strip is taken off the top and the rest is split into TOTAL_ROW equal rows;
		// integer division drops the remainder pixels.
		int height = (layoutHeight - AppUtil.convertDpToPx(WEEKNAME_HEIGHT))
				/ TOTAL_ROW;// 6x7
		// Example: a 700 x 620 px canvas at 3x density has a 60 px strip, so rows are (620 - 60) /
		// 6 = 93 px high and columns 100 px wide.
		int width = layoutWidth / TOTAL_CELL;
		// Index into list, advanced once per cell in row-major order, so row i, column j reads
		// entry 7i + j.
		int days = 0;
		Log.d("TAG", "list.size=" + list.size());

		for (int i = 0; i < TOTAL_ROW; i++) {
			for (int j = 0; j < TOTAL_CELL; j++) {
				RelativeLayout relativeLayout = new RelativeLayout(context);
				// 设置宽高
				LayoutParams lp = new LayoutParams(width,
						height);
				// 设置左边距
				lp.leftMargin = layoutWidth / TOTAL_CELL * j;
				// Cells sit below the header strip; row i starts height * i below it, plus
				// LINE_WIDTH.
				lp.topMargin = LINE_WIDTH
						+ AppUtil.convertDpToPx(WEEKNAME_HEIGHT) + height * i;
				relativeLayout.setLayoutParams(lp);
				View cView = inflater.inflate(R.layout.calendar_day, null);
				mDayNum = (TextView) cView.findViewById(R.id.calendar_day_num);
				mDayText = (TextView) cView
						.findViewById(R.id.calendar_day_text);
				mWetherImg = (ImageView) cView
						.findViewById(R.id.calendar_day_wether);
				// A cell's date comes from the "time" entry, stored as a decimal string of epoch
				// millis; the list from setDateMap always holds TOTAL_ROW * TOTAL_CELL = 42
				// entries, so days runs 0..41 and never overruns.
				final long time = Long.valueOf(list.get(days).get("time"));
				mDayNum.setText(list.get(days).get("day"));

				if (j == 6 || j == 5) {
					// 周六 周日 背景
					cView.setBackgroundResource(R.drawable.sunday_bg_selector);
				}
				// mDayText and the other fields are reassigned for every cell, so the listener
				// captures these finals to keep this cell's own text view and data.
				final Map<String, String> map = list.get(days);
				final TextView fMDayText = mDayText;
				Log.d("result", "type=" + type);
				// Text is subject, a newline, then content; 科一, 科二 and 科三 get blue, green and
				// orange backgrounds, and any other subject keeps the layout's background.
				if (type == 0) {
					// 科目
					if ((map.get("subject")) != null) {

						final String subject = (map.get("subject"))
								.replace("目", "");
						mDayText.setText(subject + "\n" + map.get("content"));
						if (subject.equals("科一")) {

							mDayText.setBackgroundColor(0xff4b8cca);
						} else if (subject.equals("科二")) {

							mDayText.setBackgroundColor(0xff00a63c);
						} else if (subject.equals("科三")) {

							mDayText.setBackgroundColor(0xfff5ab2c);
						}
						mDayText.setVisibility(View.VISIBLE);
					}
				}
				// 统计
				else if (type == 1) {
					// Shows the count enlarged and followed by 人, white on blue, centred in a box
					// 10 dp narrower than the cell and 30 dp tall.
					if ((map.get("count")) != null) {
						mDayText
								.setText(Html
										.fromHtml("<big><big><font>" + map.get("count")
												+ "</font></big></big>人"));
						mDayText.setBackgroundColor(0xff488ccb);
						Log.d("result", "count=" + map.get("count"));
						mDayText.setTextColor(0xffffffff);
						mDayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.convertSpToPx(5.5f));
						mDayText.setVisibility(View.VISIBLE);
						mDayText.setWidth(width - AppUtil.convertDpToPx(10));
						mDayText.setHeight(AppUtil.convertDpToPx(30));
						mDayText.setGravity(Gravity.CENTER);

					}
				}

				// 今天及以后的日期才可点击
				if (time / 1000 / 60 / 60 / 24 >= System.currentTimeMillis()
						/ 1000 / 60 / 60 / 24) {
					relativeLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							calendarOnClick.onClick(fMDayText, map);
						}
					});

				} else {
					mDayNum.setTextColor(TEXTCOLOR_GRAY);
					mDayText.setBackgroundColor(0xff9f9f90);
				}

				relativeLayout.addView(cView);
				contentLayout.addView(relativeLayout);
				days++;
			}
			// 如果不是第一行 绘制一条线
			if (i != 0) {
				// Row i's divider sits at the strip height plus height * i, the top of that row,
				// and stops 2 dp short of the right edge.
				View lineView = new View(context);
				LayoutParams topLlp = new LayoutParams(
						LayoutParams.MATCH_PARENT, LINE_WIDTH);
				topLlp.topMargin = AppUtil.convertDpToPx(WEEKNAME_HEIGHT)
						+ height * i;
				topLlp.rightMargin = AppUtil.convertDpToPx(2);
				lineView.setLayoutParams(topLlp);
				lineView.setBackgroundColor(getResources().getColor(
						R.color.line_color));
				contentLayout.addView(lineView);
			}
			// 每一个个的最下面加一个线
			View bottomLineView = new View(context);
			bottomLineView.setBackgroundColor(getResources().getColor(
					R.color.line_color));
			LayoutParams bottomLlp = new LayoutParams(LayoutParams.MATCH_PARENT, LINE_WIDTH);
			// Placed at the canvas bottom, LINE_WIDTH above layoutHeight.
			bottomLlp.topMargin = layoutHeight - LINE_WIDTH;
			bottomLlp.rightMargin = AppUtil.convertDpToPx(2);
			bottomLineView.setLayoutParams(bottomLlp);
			contentLayout.addView(bottomLineView);

		}

	}

	/**
	 * 获取当前期的集合
	 */
	private List<Map<String, String>> setDateMap() {
		// Returns 42 maps, each holding day as day-of-month text and time as epoch millis text,
		// starting on the Monday on or before the 1st of nowtime's month.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Calendar c = Calendar.getInstance();
		Log.d("result", "nowtime=" + DateUtil.format(nowtime, "yyyy-MM-dd"));
		c.setTimeInMillis(nowtime);
		c.set(Calendar.DAY_OF_MONTH, 1);// 设置为1号
		// Example: a month starting on Wednesday gives DAY_OF_WEEK 4, week 3 after the remap, and
		// week - 1 = 2 padding days before the 1st.
		int week = c.get(Calendar.DAY_OF_WEEK);
		// 转成周一为1、周日为7
		if (week == Calendar.SUNDAY) {
			week = 7;
		} else {
			week = week - 1;
		}
		if (week > 1) {
			// Walking back from the 1st adds the previous month's days newest first, for example
			// 31 then 30, hence the sort below.
			for (int i = week - 1; i > 0; i--) {
				Map<String, String> map = new HashMap<String, String>();
				c.add(Calendar.DAY_OF_MONTH, -1);
				map.put("day", c.get(Calendar.DAY_OF_MONTH) + "");
				map.put("time", c.getTimeInMillis() + "");
				list.add(map);
			}
			// Text order matches number order here because padding days are at most six days
			// before the 1st, so all of them are two-digit days of 23 or later.
			Collections.sort(list, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> lhs,
						Map<String, String> rhs) {
					return lhs.get("day").compareTo(rhs.get("day"));
				}
			});
		}

		// c was moved back through the padding days, so it is reset to the 1st.
		c.setTimeInMillis(nowtime);
		c.set(Calendar.DAY_OF_MONTH, 1);// 设置为1号
		int listSize = list.size();
		// Fills the rest of the 42 cells starting with the 1st, spilling into the next month.
		// Example: with 2 padded days, i runs 1..40, adding 40 days. A month starting on Sunday
		// needs 6 padded days plus 31 days, which is 37 cells, so six rows hold every month.
		for (int i = 1; i < (TOTAL_ROW * TOTAL_CELL - listSize + 1); i++) {
			Map<String, String> map = new HashMap<String, String>();
			// The first pass adds the 1st itself; later passes step one day, and Calendar.add
			// rolls over into the next month.
			if (i != 1) {
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			map.put("day", c.get(Calendar.DAY_OF_MONTH) + "");
			map.put("time", c.getTimeInMillis() + "");
			list.add(map);
		}
		return list;

	}

	/**
	 * 改变日期
	 */
	public void setNowtime(Context context, long time,
			List<Map<String, Object>> datas) {
		// Every view is removed so the grid can be rebuilt; a null datas keeps the previous
		// records, and the size recorded by the first onDraw is reused.
		childs.clear();
		dates.clear();
		contentLayout.removeAllViews();
		nowtime = time;
		if (datas != null) {
			this.datas = datas;
		}

		setDateMap();
		setWeekName(context);
		// Redraws the children; the view's own onDraw stays off because setWeekName disabled it.
		invalidate();
	}

	/**
	 * 得到当前时间
	 *
	 * @return
	 */
	public long getNowtime() {
		return nowtime;
	}

	/**
	 * A resource id above 0 is resolved through the resources; otherwise the attribute is read as
	 * a literal colour, falling back to TEXTCOLOR_BLACK when unset. The next three setters follow
	 * the same rule with their own fallbacks.
	 */
	private void setWorkDayTextColor(int r) {
		workDayTextColor = r > 0 ? typedArray.getResources().getColor(r)
				: typedArray.getColor(R.styleable.CalendarView_workDayColor,
						TEXTCOLOR_BLACK);
	}

	private void setSaturDayTextColor(int r) {
		saturDayTextColor = r > 0 ? typedArray.getResources().getColor(r)
				: typedArray.getColor(
						R.styleable.CalendarView_saturdayColor,
						TEXTCOLOR_BLUE);
	}

	private void setSunDayTextColor(int r) {
		sunDayTextColor = r > 0 ? typedArray.getResources().getColor(r)
				: typedArray.getColor(R.styleable.CalendarView_sundayColor,
						TEXTCOLOR_RED);
	}

	private void setLineColor(int r) {
		lineColor = r > 0 ? typedArray.getResources().getColor(r) : typedArray
				.getColor(R.styleable.CalendarView_lineColor, LINECOLOR);
	}

	/**
	 * 绘制周末线条 以及表格
	 *
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The canvas size in px becomes the grid size for setWeekName and for any later
		// setNowtime.
		layoutWidth = canvas.getWidth();
		layoutHeight = canvas.getHeight();
		setWeekName(MyApplication.mContext);
	}

	/**
	 * Cell callback: textView is the cell's text view, and map holds its day and time, plus
	 * subject, content and id or count when a record matched.
	 */
	public interface CalendarOnClick {
		public void onClick(TextView textView, Map<String, String> map);
	}
}
