/*
 * A labeled form row: a star marker, a title and a single-line content TextView, all inflated from
 * skip_editinfo. The constructor reads the SkipInfoEditText styleable attributes and inflates the
 * layout into itself. It then applies width, height, title, hint, content and star visibility
 * through the same public setters callers use later. The content TextView also shows the hint,
 * written into it as real text, so getContent compares against the stored hint string to tell an
 * untouched field from a filled one.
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
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.util.AppUtil;

/**
 * 报名—填写的编辑框(无跳转)
 * 
 */
public class SkipInfoEditText extends RelativeLayout {

	private TextView mXing, mTitle, mContent;

	private int mTextColor;
	private String mTextStr;
	private String mHintStr;
	private int mHintColor;

	private String mTitleStr;
	/**
	 * Title sizes are in dp; a value of 0 or less leaves the layout's own size in place.
	 */
	private float mTitleWidth;
	private float mTitleHeight;
	private int mTitleColor;

	private boolean mIsShowXing;

	public SkipInfoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.SkipInfoEditText);
		mTextColor = mTypedArray.getColor(R.styleable.SkipInfoEditText_textColor,
				context.getResources().getColor(R.color.info_text_color));
		mTextStr = mTypedArray.getString(R.styleable.SkipInfoEditText_text);
		mHintStr = mTypedArray.getString(R.styleable.SkipInfoEditText_hint);
		mHintColor = mTypedArray.getColor(R.styleable.SkipInfoEditText_hintColor,
				context.getResources().getColor(R.color.font_hint_color));

		int titleId = mTypedArray.getResourceId( R.styleable.SkipInfoEditText_title, 0 );
		Log.d("TAG","text="+mTypedArray.getString( 13 ));
		// A title given as a resource reference is resolved to its string; otherwise the raw
		// attribute text is used.
		mTitleStr =  titleId > 0 ? mTypedArray.getResources().getString(titleId) : mTypedArray.getString( R.styleable.SkipInfoEditText_title );
		// Default width is 75 dp; default height 0 fails the check below, so the layout height is
		// kept.
		mTitleWidth = mTypedArray.getFloat( R.styleable.SkipInfoEditText_titleWidth, 75 );
		mTitleHeight = mTypedArray.getFloat( R.styleable.SkipInfoEditText_titleHeight, 0 );
		mTitleColor = mTypedArray.getColor(R.styleable.SkipInfoEditText_titleColor,
				context.getResources().getColor(R.color.title_color));

		mIsShowXing = mTypedArray.getBoolean(R.styleable.SkipInfoEditText_isShowXing, true);
		mTypedArray.recycle();

		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every setter below dereferences the child views, so they can only run after this inflate
		// and the lookups that follow.
		mLayoutInflater.inflate(R.layout.skip_editinfo, this);

		mXing = (TextView) this.findViewById(R.id.skipedit_xing);
		mTitle = (TextView) this.findViewById(R.id.skipedit_title);
		mContent = (TextView) this.findViewById(R.id.skipedit_edit);

		if(mTitleWidth>0){
			setTitleWidth(mTitleWidth);
		}

		if(mTitleHeight>0){
			setmTitleHeight(mTitleHeight);
		}

		setTitle(mTitleStr,mTitleColor);

		// Hint goes first so that a non-empty text attribute overwrites it, switching from 15sp to
		// 20sp; with no text attribute the hint stays shown.
		setHintText(mHintStr, mHintColor);
		setContent(mTextStr, mTextColor);

		showXing(mIsShowXing);

	}

	/**
	 * 设置title的显示文本
	 * @param content
	 */
	public void setTitle(String content,int color) {
		// Empty content leaves the current title untouched rather than clearing it.
		if (mTitle != null && AppUtil.isNotEmpty(content)) {
			mTitle.setText(content);
			mTitle.setTextColor(color);
		}
	}

	/**
	 * 设置title的宽
	 * @param w
	 */
	public void setTitleWidth(float w) {
		if (mTitle != null ) {
			int dpWidth = AppUtil.convertDpToPx(w);
			mTitle.setWidth(dpWidth);
		}
	}


	/**
	 * 设置titile的高度
	 * @param h
	 */
	public void setmTitleHeight(float h) {
		if (mTitle != null ) {
			mTitle.setHeight( AppUtil.convertDpToPx(h) );
		}
	}

	/**
	 * 设置内容文字
	 */
	public void setContent(String content) {
		setContent(content, mTextColor);
	}

	public void setContent(String content, int color) {
		// Content that AppUtil.isNotEmpty rejects does nothing, so this cannot clear the field;
		// whatever was shown, including the hint, remains.
		if (mContent != null && AppUtil.isNotEmpty(content)) {
			mContent.setText(content);
			mContent.setTextColor(color);
			mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			mContent.setSingleLine();
			mContent.setEllipsize(TextUtils.TruncateAt.END);
		}
	}
	
	public String getContent() {
		// Text equal to mHintStr counts as unfilled and yields an empty string, so entered content
		// identical to the hint also reads as empty.
		if(mContent!=null && !mContent.getText().toString().equals(mHintStr)) {
			return mContent.getText().toString();
		}
		return "";
	}

	public void setContentColor(int color){
		if (mContent != null ) {
			Log.d("result","color="+color);
			mContent.setTextColor(color);
		}
	}
	
	/**
	 * 获得标题TextView
	 * @return
	 */
	public TextView getTitleView(){
		return mTitle;
	}
	/**
	 * 获得Content
	 * @return
	 */
	public TextView getContentView(){
		return mContent;
	}

	public void setEditMaxLength(int maxLength) {
		if(mContent!=null && maxLength>0) {
			// Replaces all existing input filters with one length limit; zero or negative lengths
			// are ignored.
			mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		}
	}

	/**
	 * 显示或者隐藏星星
	 * 
	 * @param isShow
	 *            为true则显示，为false则隐藏
	 */
	public void showXing(boolean isShow) {
		if (mXing != null) {
			if (isShow) {
				mXing.setVisibility(View.VISIBLE);
			} else {
				mXing.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置Hint文本
	 * */
	public void setHintText(String content, int color) {
		// The hint is real text at 15sp, unlike content at 20sp. mHintStr is not updated here, so
		// getContent only recognises the hint taken from the attributes.
		if (mContent != null && AppUtil.isNotEmpty(content)) {
			mContent.setText(content);
			mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			mContent.setTextColor(color);
		}
	}

}
