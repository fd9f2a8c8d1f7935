/*
 * A slimmer labelled input row. It reads the same InfoEditText attributes, inflates
 * R.layout.label_edittext, and applies title height, length limit, input type, colors and hint
 * through its setters in the constructor. Unlike InfoEditText it has no star or divider. Title
 * width is only applied when a caller invokes setTitleWidth, since no width attribute is read.
 * Input type mapping, length filtering and the null-guarded setters follow the same rules as in
 * InfoEditText.
 */
package com.app.jiaxiao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.util.AppUtil;

public class LabelEditText extends RelativeLayout {
	private String mTitleStr;
	private float mTitleHeight;
	private int mTitleColor;
	private String mHintStr;
	private int mHintColor;
	private TextView mTitle;
	private EditText mContent;
	private int maxLength;
	private String mInputType;

	public LabelEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reuses the InfoEditText styleable.
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.InfoEditText);

		// A resource id wins over the raw string. Without one, getString returns the literal text,
		// or null when the attribute is absent.
		int titleResId = typeArray.getResourceId(R.styleable.InfoEditText_title, 0);
		this.mTitleStr = titleResId > 0 ? typeArray.getResources().getString(
				titleResId) : typeArray.getString(R.styleable.InfoEditText_title);
		// A height of 0 (the default) skips setmTitleHeight below, keeping the layout's height.
		this.mTitleHeight = typeArray.getFloat(R.styleable.InfoEditText_titleHeight, 0);
		this.mTitleColor = typeArray.getColor(R.styleable.InfoEditText_titleColor, context.getResources()
				.getColor(R.color.title_color));
		this.mHintStr = typeArray.getString(R.styleable.InfoEditText_hint);
		this.mHintColor = typeArray.getColor(R.styleable.InfoEditText_hintColor, context.getResources()
				.getColor(R.color.font_hint_color));
		// A value of 0 leaves the EditText without a length filter.
		this.maxLength = typeArray.getInt(R.styleable.InfoEditText_maxLength, 0);
		this.mInputType = typeArray.getString(R.styleable.InfoEditText_inputType);
		// Values are copied before recycle because the array cannot be read after it.
		typeArray.recycle();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.label_edittext, this);

		mTitle = (TextView) findViewById(R.id.edit_title);
		mContent = (EditText) findViewById(R.id.edit_edit);
		// Debug output of the resolved hint and title under the tag "result".
		Log.d("result", "mHintStr="+mHintStr);
		Log.d("result", "mTitleStr="+mTitleStr);
		mTitle.setText(mTitleStr);
		if (mTitleHeight > 0) {
			setmTitleHeight(mTitleHeight);
		}
		// This must follow inflation, because each setter writes into the mTitle or mContent found
		// above.
		setEditMaxLength(maxLength);
		setInputType(mInputType);
		setTitleColor(mTitleColor);
		setHintText(mHintStr);
		setHintColor(mHintColor);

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
		// The default size here is 18 sp, 2 sp smaller than in InfoEditText.
		setContent(content, 18);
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
	 * Each call adds another watcher, and earlier ones stay attached.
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
	 * The filter array is replaced only for positive values; 0 or less keeps the current filters.
	 */
	public void setEditMaxLength(int max) {
		if (mContent != null) {
			if (max > 0) {
				mContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
			}
		}
	}

	/**
	 * Unknown non-empty strings fall back to TYPE_CLASS_TEXT, while an empty or null value keeps
	 * the layout's type.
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
	 * When false, focus and keyboard entry are blocked; code can still set the text.
	 */
	public void setContentEditable(boolean editable) {
		if (mContent != null) {
			mContent.setFocusable(editable);
			mContent.setFocusableInTouchMode(editable);
		}
	}
}
