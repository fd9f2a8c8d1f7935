/*
 * A read-only label row whose value TextView shows either a hint or a value. The constructor reads
 * the SkipInfoEditText attributes, inflates R.layout.label_editinfo, and then applies the title,
 * hint and text in that order. Because setHintText and setContent both write the same TextView, a
 * non-empty text attribute replaces the hint just shown, and an empty one leaves the hint in
 * place. The hint is drawn at 15 sp in the hint color. A value is drawn at 20 sp on one line, cut
 * with an ellipsis at the end.
 */
package com.app.jiaxiao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.util.AppUtil;

public class LabelInfoEditText extends RelativeLayout {
	private String mTitleStr;
	private String mHintStr;
	private int mHintColor;
	private String mTextStr;
	private float mTitleHeight;
	private int mTitleColor;
	private int mTextColor;
	private TextView mTitle;
	private TextView mContent;

	public LabelInfoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.SkipInfoEditText);

		this.mTextColor = typeArray.getColor(R.styleable.SkipInfoEditText_textColor, context.getResources()
				.getColor(R.color.info_text_color));
		this.mTextStr = typeArray.getString(R.styleable.SkipInfoEditText_text);
		this.mHintStr = typeArray.getString(R.styleable.SkipInfoEditText_hint);
		this.mHintColor = typeArray.getColor(R.styleable.SkipInfoEditText_hintColor, context.getResources()
				.getColor(R.color.font_hint_color));

		int titleResId = typeArray.getResourceId(R.styleable.SkipInfoEditText_title, 0);
		this.mTitleStr = titleResId > 0 ? typeArray.getResources().getString(
				titleResId) : typeArray.getString(R.styleable.SkipInfoEditText_title);
		this.mTitleHeight = typeArray.getFloat(R.styleable.SkipInfoEditText_titleHeight, 0);
		this.mTitleColor = typeArray.getColor(R.styleable.SkipInfoEditText_titleColor, context.getResources()
				.getColor(R.color.title_color));

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.label_editinfo, this);

		mTitle = (TextView) findViewById(R.id.skipedit_title);
		mContent = (TextView) findViewById(R.id.skipedit_edit);
		if (mTitleHeight > 0) {
			setmTitleHeight(mTitleHeight);
		}
		
		Log.d("result", "mTitleStr="+mTitleStr);
		Log.d("result", "mHintStr="+mHintStr);
		setTitle(mTitleStr, mTitleColor);
		setHintText(mHintStr, mHintColor);
		setContent(mTextStr, mTextColor);

	}



	/**
	 * An empty or null title is ignored, keeping the text and color the layout gave the title.
	 */
	public void setTitle(String title, int color) {
		if (mTitle != null && AppUtil.isNotEmpty(title)) {
			mTitle.setText(title);
			mTitle.setTextColor(color);
		}
	}

	public void setTitleWidth(float width) {
		if (mTitle != null) {
			mTitle.setWidth(AppUtil.convertDpToPx(width));
		}
	}
	public void setmTitleHeight(float height) {
		if (mTitle != null) {
			mTitle.setHeight(AppUtil.convertDpToPx(height));
		}
	}

	public void setContent(String content) {
		// This uses the color read from the textColor attribute, or info_text_color by default.
		setContent(content, mTextColor);
	}

	/**
	 * Empty or null content is ignored, so passing "" neither clears a value nor brings the hint
	 * back. Each call reapplies the 20 sp size, the single line and the end ellipsis.
	 */
	public void setContent(String content, int color) {
		if (mContent != null && AppUtil.isNotEmpty(content)) {
			mContent.setText(content);
			mContent.setTextColor(color);
			mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			mContent.setSingleLine();
			mContent.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	/**
	 * The shown text is returned as a String. The result is "" when mContent is null or when its
	 * getText() equals mHintStr.
	 */
	public String getContent() {
		if (mContent != null && !mContent.getText().equals(mHintStr)) {
			return mContent.getText().toString();
		}
		return "";
	}

	public void setContentColor(int color) {
		if (mContent != null) {
			Log.d("result", "color="+color);
			mContent.setTextColor(color);
		}
	}


	public TextView getTitleView() {
		return mTitle;
	}

	public TextView getContentView() {
		return mContent;
	}

	public void setEditMaxLength(int max) {
		if (mContent != null) {
			if (max > 0) {
				mContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
			}
		}
	}
	
	/**
	 * The hint is written as real text, not as an Android hint, so it replaces any value shown;
	 * empty hints are skipped.
	 */
	public void setHintText(String hint,int color){
		if (mContent != null && AppUtil.isNotEmpty(hint)) {
			mContent.setText(hint);
			mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			mContent.setTextColor(color);
		}
	}


}
