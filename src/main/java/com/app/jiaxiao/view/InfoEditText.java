/*
 * A labelled text-input row. The constructor reads the InfoEditText attributes from XML, inflates
 * R.layout.my_edit into this RelativeLayout, and looks up the star, divider, title and EditText
 * views. It then pushes each attribute through the same public setters that callers use later.
 * Each setter checks its target view for null, so a layout lacking one of the ids turns the
 * matching calls into no-ops. Float sizes are treated as dp and converted to pixels by
 * AppUtil.convertDpToPx when they are applied.
 */
package com.app.jiaxiao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.util.AppUtil;

public class InfoEditText extends RelativeLayout {
	private String mTitleStr;
	private float mTitleWidth;
	private float mTitleHeight;
	private int mTitleColor;
	private String mHintStr;
	private int mHintColor;
	private float mLineMargin, mLineMarginLeft, mLineMarginTop,
			mLineMarginRight, mLineMarginBottom;
	private TextView mXing;
	private boolean mIsShowXing;
	private View line;
	private TextView mTitle;
	private EditText mContent;
	private int maxLength;
	private String mInputType;

	public InfoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.InfoEditText);

		// A resource reference in the title is resolved explicitly, otherwise the raw string is used.
		int titleResId = typeArray.getResourceId(R.styleable.InfoEditText_title, 0);
		// getResourceId returns 0 when the attribute is a literal string or absent. In that case
		// getString gives the literal, or null when the attribute is absent, and setText(null)
		// leaves the title empty.
		this.mTitleStr = titleResId > 0 ? typeArray.getResources().getString(
				titleResId) : typeArray.getString(R.styleable.InfoEditText_title);
		// The title width defaults to 48 (dp) and the height to 0. A value of 0 or less skips the
		// matching setter below, so the layout's own size stays.
		this.mTitleWidth = typeArray.getFloat(R.styleable.InfoEditText_titleWidth, 48);
		this.mTitleHeight = typeArray.getFloat(R.styleable.InfoEditText_titleHeight, 0);
		this.mTitleColor = typeArray.getColor(R.styleable.InfoEditText_titleColor, context.getResources()
				.getColor(R.color.title_color));
		this.mHintStr = typeArray.getString(R.styleable.InfoEditText_hint);
		this.mHintColor = typeArray.getColor(R.styleable.InfoEditText_hintColor, context.getResources()
				.getColor(R.color.font_hint_color));
		this.mLineMargin = typeArray.getFloat(R.styleable.InfoEditText_lineMargin, 0);
		this.mLineMarginLeft = typeArray.getFloat(R.styleable.InfoEditText_lineMarginLeft, 11.5f);
		this.mLineMarginTop = typeArray.getFloat(R.styleable.InfoEditText_lineMarginTop, 0);
		this.mLineMarginRight = typeArray.getFloat(R.styleable.InfoEditText_lineMarginRight, 0);
		this.mLineMarginBottom = typeArray.getFloat(R.styleable.InfoEditText_lineMarginBottom, 0);
		// A value of 0 means no limit, because setEditMaxLength ignores values that are not
		// positive.
		this.maxLength = typeArray.getInt(R.styleable.InfoEditText_maxLength, 0);
		this.mInputType = typeArray.getString(R.styleable.InfoEditText_inputType);
		this.mIsShowXing = typeArray.getBoolean(R.styleable.InfoEditText_isShowXing, false);
		// Every attribute is copied into a field before recycle, since the TypedArray must not be
		// read afterwards.
		typeArray.recycle();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children directly under this view, so
		// findViewById below searches them.
		inflater.inflate(R.layout.my_edit, this);

		mXing = (TextView) findViewById(R.id.edit_xing);
		line = findViewById(R.id.edit_line);
		mTitle = (TextView) findViewById(R.id.edit_title);
		mContent = (EditText) findViewById(R.id.edit_edit);

		mTitle.setText(mTitleStr);
		if (mTitleWidth > 0) {
			setTitleWidth(mTitleWidth);
		}
		if (mTitleHeight > 0) {
			setmTitleHeight(mTitleHeight);
		}
		// These calls must run after inflation, because each one writes into the views found
		// above.
		setEditMaxLength(maxLength);
		setInputType(mInputType);
		showXing(mIsShowXing);
		setTitleColor(mTitleColor);
		setHintText(mHintStr);
		setHintColor(mHintColor);

	}

	public void setLineMargin(float margin) {
		setLineMargin(margin, margin, margin, margin);
	}

	/**
	 * Each call builds fresh params of a fixed 0.5 x 17 dp size, so the line keeps that size
	 * whatever the XML set. The new params carry no RelativeLayout rules, so only these margins
	 * place it. For example, setLineMargin(4) converts 4 dp for all four sides.
	 */
	public void setLineMargin(float left, float top, float right, float bottom) {
		if (line != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					AppUtil.convertDpToPx(0.5f),
					AppUtil.convertDpToPx(17f));
			params.leftMargin = AppUtil.convertDpToPx(left);
			params.rightMargin = AppUtil.convertDpToPx(right);
			params.topMargin = AppUtil.convertDpToPx(top);
			params.bottomMargin = AppUtil.convertDpToPx(bottom);

			line.setLayoutParams(params);

		}
	}

	public void setTitle(String title) {
		if (mTitle != null) {
			mTitle.setText(title);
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

	public void setTitleColor(int color) {
		if (mTitle != null) {
			mTitle.setTextColor(color);
		}
	}

	public void setHintText(String hint) {
		if (mContent != null) {
			mContent.setHint(hint);
		}
	}

	public void setHintColor(int color) {
		if (mContent != null) {
			mContent.setHintTextColor(color);
		}
	}

	public void setContent(String content) {
		// The default text size is 20 sp.
		setContent(content, 20);
	}

	public void setContent(String content, float size) {
		if (mContent != null) {
			mContent.setText(content);
			mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	public String getContent() {
		if (mContent != null) {
			return mContent.getText().toString();
		}
		return "";
	}

	public void setContentColor(int color) {
		if (mContent != null) {
			mContent.setTextColor(color);
		}
	}

	/**
	 * addTextChangedListener adds rather than replaces, so each call stacks another watcher on the
	 * EditText.
	 */
	public void setOnTextChange(TextWatcher textWatcher) {
		if (mContent != null) {
			mContent.addTextChangedListener(textWatcher);
		}
	}

	public TextView getTitleView() {
		return mTitle;
	}

	public EditText getContentView() {
		return mContent;
	}

	/**
	 * A positive max replaces the whole filter array with one LengthFilter. Zero or a negative
	 * value leaves the existing filters untouched, so a limit once set is not cleared through this
	 * method.
	 */
	public void setEditMaxLength(int max) {
		if (mContent != null) {
			if (max > 0) {
				mContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
			}
		}
	}

	/**
	 * The XML string is mapped to an input class. "number", "phone", "text" and "date" pick their
	 * own class, and any other non-empty value falls back to text. A value that AppUtil.isNotEmpty
	 * rejects keeps whatever type the layout set.
	 */
	public void setInputType(String type) {
		if (mContent != null && AppUtil.isNotEmpty(type)) {
			if ("number".equals(type)) {
				mContent.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if ("phone".equals(type)) {
				mContent.setInputType(InputType.TYPE_CLASS_PHONE);
			} else if ("text".equals(type)) {
				mContent.setInputType(InputType.TYPE_CLASS_TEXT);
			} else if ("date".equals(type)) {
				mContent.setInputType(InputType.TYPE_CLASS_DATETIME);
			} else {
				mContent.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}
	}

	/**
	 * GONE is used rather than INVISIBLE, so the hidden star takes no space in the row.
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
	 * Only focusability changes. When false, the field cannot gain focus or open the keyboard, yet
	 * setContent can still change its text.
	 */
	public void setContentEditable(boolean editable) {
		if (mContent != null) {
			mContent.setFocusable(editable);
			mContent.setFocusableInTouchMode(editable);
		}
	}
}
