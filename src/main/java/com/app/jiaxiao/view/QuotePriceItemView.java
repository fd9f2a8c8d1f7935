package com.app.jiaxiao.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Read-only price frame showing a class title and the area reference price. Its attributes are
 * the QuotePriceItemView styleable that EditTextOrangeFrame reads.
 */
public class QuotePriceItemView extends EditTextOrangeFrame {

	public QuotePriceItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 参考价,为空时显示提示
	public void setText(String price) {
		setEditText(price);
	}
}
