/*
 * A three-step progress header inflated from step_title, where each step has a circle label and a
 * title, with an arrow between steps one and two and another between two and three. The
 * constructor reads stepType from the StepTitle attributes and looks up the eight child views. It
 * then passes the type to initUi, which colors reached steps green and later steps white with
 * black text.
 */
package com.app.jiaxiao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.R;

/**
 * 流程控制
 * 
 */
public class StepTitle extends RelativeLayout {

	private final String NAMESPACE = "http://schemas.android.com/apk/com.app.jiaxiao.view";

	private TextView oneCircle;
	private TextView oneTitle;
	private ImageView oneArrow;

	private TextView twoCircle;
	private TextView twoTitle;
	private ImageView twoArrow;

	private TextView threeCircle;
	private TextView threeTitle;

	/**
	 * Selected step, 0 to 2, read once in the constructor; later initUi calls do not update it.
	 */
	private int stepType = 0;
	private float textSize;



	public StepTitle(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.StepTitle);
		stepType = mTypedArray.getInt(R.styleable.StepTitle_stepType, 0);
		textSize = mTypedArray.getFloat(R.styleable.StepTitle_stepTextSize, 12);
		mTypedArray.recycle();

		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.step_title, this);

		oneCircle = (TextView) findViewById(R.id.onecircle);
		oneTitle = (TextView) findViewById(R.id.onetitle);
		oneArrow = (ImageView) findViewById(R.id.onearrow);

		twoCircle = (TextView) findViewById(R.id.twocircle);
		twoTitle = (TextView) findViewById(R.id.twotitle);
		twoArrow = (ImageView) findViewById(R.id.twoarrow);

		threeCircle = (TextView) findViewById(R.id.threecircle);
		threeTitle = (TextView) findViewById(R.id.threetitle);

		// initUi dereferences every child view, so it must run after the lookups above.
		initUi( context,stepType );

	}


	/**
	 *
	 * @param type		0 为第一步，1为第二步，2为第3步
	 * @param context
	 * */
	public void initUi(Context context, int type){
		// Each of the three cases sets all eight views, so calling initUi again with 0, 1 or 2
		// fully overwrites the previous state. Any other value matches no case and leaves the
		// views unchanged, which on first use means the layout's own styling.
		switch (type) {
			case 0:
				// Only step one is reached; its arrow stays black because step two is not yet
				// current.
				oneCircle.setBackgroundResource(R.drawable.step_bg_green);
				oneCircle.setTextColor(Color.WHITE);
				oneTitle.setTextColor(context.getResources().getColor(R.color.font_color_green)); //设置字为绿色
				oneArrow.setImageResource(R.drawable.step_arrow_black);		// 设置箭头的图为黑色

				twoCircle.setBackgroundResource(R.drawable.step_bg_white);
				twoCircle.setTextColor(context.getResources().getColor(R.color.font_color_black));
				twoTitle.setTextColor(context.getResources().getColor(R.color.font_color_black));
				twoArrow.setImageResource(R.drawable.step_arrow_black);

				threeCircle.setBackgroundResource(R.drawable.step_bg_white);
				threeCircle.setTextColor(context.getResources().getColor(R.color.font_color_black));
				threeTitle.setTextColor(context.getResources().getColor(R.color.font_color_black));

				break;
			case 1:
				// Step two is current: steps one and two are green, the arrow into step two is
				// green, the arrow after it black and step three white.
				twoCircle.setBackgroundResource(R.drawable.step_bg_green);
				twoCircle.setTextColor(Color.WHITE);
				twoTitle.setTextColor(context.getResources().getColor(R.color.font_color_green));
				twoArrow.setImageResource(R.drawable.step_arrow_black);

				oneCircle.setBackgroundResource(R.drawable.step_bg_green);
				oneCircle.setTextColor(Color.WHITE);
				oneTitle.setTextColor(context.getResources().getColor(R.color.font_color_green));
				oneArrow.setImageResource(R.drawable.step_arrow_green);

				threeCircle.setBackgroundResource(R.drawable.step_bg_white);
				threeCircle.setTextColor(context.getResources().getColor(R.color.font_color_black));
				threeTitle.setTextColor(context.getResources().getColor(R.color.font_color_black));

				break;
			case 2:
				// Last step: all three circles and titles and both arrows are green.
				threeCircle.setBackgroundResource(R.drawable.step_bg_green);
				threeCircle.setTextColor(Color.WHITE);
				threeTitle.setTextColor(context.getResources().getColor(R.color.font_color_green));

				twoCircle.setBackgroundResource(R.drawable.step_bg_green);
				twoCircle.setTextColor(Color.WHITE);
				twoTitle.setTextColor(context.getResources().getColor(R.color.font_color_green));
				twoArrow.setImageResource(R.drawable.step_arrow_green);

				oneCircle.setBackgroundResource(R.drawable.step_bg_green);
				oneCircle.setTextColor(Color.WHITE);
				oneTitle.setTextColor(context.getResources().getColor(R.color.font_color_green));
				oneArrow.setImageResource(R.drawable.step_arrow_green);
				break;
		}
	}




}
