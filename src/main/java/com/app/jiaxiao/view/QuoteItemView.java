/*
 * A row of two TextViews, a title and a price value, tagged with an integer classId that callers
 * set and read back. Only the constructor that takes attributes inflates R.layout.quote_item and
 * binds the views.
 */
package com.app.jiaxiao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.R;

public class QuoteItemView extends RelativeLayout {
	private TextView title, content;
	private int classId;

	/**
	 * This constructor skips init, so title and content stay null. The setters then do nothing and
	 * the text getters return "".
	 */
	public QuoteItemView(Context context) {
		super(context);
	}

	public QuoteItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.quote_item, this);

		title = (TextView) findViewById(R.id.quote_item_text);
		content = (TextView) findViewById(R.id.quote_item_price);
	}

	/**
	 * 设置类型id
	 *
	 * @param classId
	 */
	public void setClassId(int classId) {
		this.classId = classId;
	}

	/**
	 * 获取类型id
	 *
	 * @return
	 */
	public int getClassId() {
		return this.classId;
	}

	/**
	 * 获取内容view
	 *
	 * @return
	 */
	public TextView getContentView() {
		return this.content;
	}

	/**
	 * 获取标题view
	 *
	 * @return
	 */
	public TextView getTitleView() {
		return this.title;
	}

	/**
	 * 获取标题
	 *
	 * @return
	 */
	public String getTitleText() {
		if (title != null) {
			return title.getText().toString();
		}
		return "";
	}

	/**
	 * 获取内容
	 *
	 * @return
	 */
	public String getContentText() {
		if (content != null) {
			// The literal 报价 is treated as empty, so a row still showing that text reports no
			// value.
			return content.getText().toString().equals("报价") ? "" : content.getText().toString();
		}
		return "";
	}

	/**
	 * 设置标题
	 *
	 * @param text
	 */
	public void setTitleText(CharSequence text) {
		if (title != null) {
			title.setText(text);
		}
	}

	/**
	 * 设置内容
	 *
	 * @param text
	 */
	public void setContentText(CharSequence text) {
		if (content != null) {
			content.setText(text);
		}
	}

	/**
	 * This also sets the size in sp, while the one-argument form keeps the current size.
	 */
	public void setContentText(CharSequence text, float size) {
		if (content != null) {
			content.setText(text);
			content.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}
}
