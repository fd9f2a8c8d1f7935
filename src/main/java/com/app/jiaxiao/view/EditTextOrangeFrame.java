/*
 * Wraps a title, a read-only text view and an edit field from the edittext_orange_frame layout,
 * showing one of the two fields depending on the editable flag. The hint goes to whichever field
 * is visible: into the read-only view as its text, or into the edit field as its hint, which is
 * why getContent compares against the hint. While the user types, a text watcher switches the edit
 * field between 34 sp when it has text and 14 sp when empty.
 */
package com.app.jiaxiao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.R;

public class EditTextOrangeFrame extends RelativeLayout {
	private TextView editText;
	private EditText editTextEdit;
	private TextView title;
	/*
	 * 是否显示标题
	 */
	private boolean showTitle;

	/**
	 * Current hint; getContent treats read-only text equal to it as empty.
	 */
	private String hintText;
	private boolean editable;
	private int hintTextColor;
	private float editTextSize;
	private String classId;

	public EditTextOrangeFrame(Context context) {
		super(context);
		init(context);
	}

	public EditTextOrangeFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes come from the QuotePriceItemView styleable; unless set, the title is shown,
		// the hint colour is 0xff333333 and the field is read-only.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.QuotePriceItemView);
		showTitle = a.getBoolean(R.styleable.QuotePriceItemView_showTitle, true);
		hintText = a.getString(R.styleable.QuotePriceItemView_hint);
		hintTextColor = a.getColor(R.styleable.QuotePriceItemView_hintColor,
				0xff333333);
		editTextSize = a.getFloat(R.styleable.QuotePriceItemView_textSize, 12);
		Log.d("result", "editTextSize=" + editTextSize);
		editable = a.getBoolean(R.styleable.QuotePriceItemView_editable, false);
		a.recycle();
		// init must run first, because the setters below work on the inflated child views;
		// setEditable goes before setHintText so the hint reaches the field that is shown.
		init(context);
		showTitle(showTitle);
		setEditable(editable);
		setHintText(hintText, hintTextColor);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.edittext_orange_frame, this);
		editText = (TextView) findViewById(R.id.orange_edittext);
		title = (TextView) findViewById(R.id.orange_title);
		editTextEdit = (EditText) findViewById(R.id.orange_edittext_edit);
		float editTextEditSize = editTextEdit.getTextSize();
		Log.d("result", "editTextEditSize1=" + editTextEditSize);
		editTextEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 有内容时用大字号,为空时恢复小字号
				if (s.length() > 0) {

					// The watcher runs on every change, including setText calls from
					// setEditTextEdit, so the size always follows the current text.
					editTextEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
				} else {
					Log.d("result", "editTextSize=" + editTextSize);
					editTextEdit.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							14);
				}
			}
		});
	}

	/**
	 * Returns the read-only view's text, or empty while it still holds the hint; a real value
	 * equal to the hint also comes back empty.
	 */
	public String getContent() {
		if (editText == null || editText.getText().toString().equals(hintText)) {
			return "";
		} else {
			return editText.getText().toString();
		}
	}

	public void showTitle(boolean showTitle) {
		if (title != null && !showTitle) {
			title.setVisibility(GONE);
		} else {
			title.setVisibility(VISIBLE);
		}
	}

	public void setTitle(CharSequence titleText) {
		if (title != null) {
			title.setText(titleText);
		}
	}

	public void setHintText(String hintText, int color) {
		this.hintText = hintText;
		// The read-only view shows the hint as ordinary text at 12 sp in the given colour, while
		// the edit field uses its native hint instead.
		if (editText != null && editText.getVisibility() == VISIBLE) {
			editText.setText(hintText);
			editText.setTextColor(color);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else if (editTextEdit != null && editTextEdit.getVisibility() == VISIBLE) {
			editTextEdit.setHint(hintText);
			editTextEdit.setHintTextColor(color);
		}
	}

	public void setEditable(boolean editable) {
		// Afterwards exactly one of the two fields is visible, which setHintText relies on to pick
		// its target.
		if (editable) {
			editText.setVisibility(GONE);
			editTextEdit.setVisibility(VISIBLE);
		} else {
			editTextEdit.setVisibility(GONE);
			editText.setVisibility(VISIBLE);
		}
	}

	public void setEditText(CharSequence charSequence) {
		if (editText != null) {
			// Non-empty text is shown at 34 sp in orange; null or empty text restores the hint in
			// its colour at 12 sp.
			if (charSequence != null && charSequence.length() > 0) {

				editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
				editText.setText(charSequence);
				editText.setTextColor(0xffeba634);
			} else {
				setHintText(hintText, hintTextColor);
			}
		}
	}

	public String getEditText() {
		return editTextEdit == null ? "" : editTextEdit
				.getText().toString();
	}

	public void setEditTextEdit(CharSequence charSequence) {
		if (editTextEdit != null) {
			// setText fires the watcher, so the 34 sp set here stays for non-empty text but drops
			// to 14 sp for empty text.
			editTextEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
			editTextEdit.setText(charSequence);
		}
	}

	public void setClassId(String classIdStr) {
		classId = classIdStr;
	}

	public String getClassId() {
		return classId;
	}

}
