package com.app.jiaxiao.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.app.jiaxiao.adapter.GuideViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel: shows the given pages, moves to the next one every period and marks the
 * current page with a row of dots.
 */
public class MyImgScroll extends ViewPager {
	private List<View> mDots = new ArrayList<View>();
	private int mPageCount;
	private int mPeriod;
	private int mFocusedRes;
	private int mNormalRes;

	private final Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			setCurrentItem((getCurrentItem() + 1) % mPageCount);
			postDelayed(this, mPeriod);
		}
	};

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the pages and dots and starts rotating. dotLayout is inflated once per page into
	 * dotBox; its dotViewId view gets focusedRes or normalRes as background.
	 */
	public void start(Activity activity, List<View> views, int period, LinearLayout dotBox,
			int dotLayout, int dotViewId, int focusedRes, int normalRes) {
		mPageCount = views.size();
		mPeriod = period;
		mFocusedRes = focusedRes;
		mNormalRes = normalRes;
		for (int i = 0; i < mPageCount; i++) {
			View item = activity.getLayoutInflater().inflate(dotLayout, dotBox, false);
			dotBox.addView(item);
			mDots.add(item.findViewById(dotViewId));
		}
		setAdapter(new GuideViewPagerAdapter(views));
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		showDot(0);
		if (mPageCount > 1) {
			postDelayed(mNextPage, mPeriod);
		}
	}

	private void showDot(int position) {
		for (int i = 0; i < mDots.size(); i++) {
			mDots.get(i).setBackgroundResource(i == position ? mFocusedRes : mNormalRes);
		}
	}
}
