/*
 * A row view inflated from quote_vip_item that shows a title, a price label and a divider line,
 * and also holds an integer class id for the caller. The child views are looked up once in init,
 * and each setter and getter checks for a missing view before using it.
 */
package com.app.jiaxiao.view.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.R;

public class QuoteVipView extends RelativeLayout {
	
	private TextView title;
	
	private TextView btn;
	
	private View line;
	
	/**
	 * Defaults to 0 until setClassId is called; it is never shown in the UI.
	 */
	private int classId;

	public QuoteVipView(Context context) {
		super(context);
		init(context);
	}

	public QuoteVipView(Context context, AttributeSet attrs) {
		super(context, attrs );
		init(context);
	}
	
	private void init(Context context) {	
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.quote_vip_item, this);
		// init view
		title = (TextView) findViewById(R.id.quote_vip_title);
		btn = (TextView)findViewById( R.id.quote_vip_price );
		line = findViewById( R.id.quote_vip_line );
	}
	
	// title text
	public void setTitleText(CharSequence text) {
		if(title!=null) {
			title.setText(text);
		}
	}
	
	// price text
	public void setPriceText(CharSequence text) {
		if(btn!=null) {
			btn.setText(text);
		}
	}
	public void setClassId(int id){
		classId = id;
	}
	public int getClassId(){
		return classId;
	}
	/**
	 * 设置条目的价格，和改变字体大小
	 * @param text
	 * @param size
	 */
	public void setPriceText(CharSequence text,float size) {
		// The size is applied in sp units.
		if(btn!=null) {
			btn.setText(text);
			Log.d( "result","size="+size );
			btn.setTextSize( TypedValue.COMPLEX_UNIT_SP,size );
		}
	}
	/**
	 * 获得价格btn
	 */
	public TextView getButton(){
		return btn;
	}
	
	public String getTitleText() {
		return title != null ? title.getText().toString() : "";
	}
	
	public String getPriceText() {
		if( btn != null ){
			// The label text 报价 counts as no price and yields an empty string; any other text is
			// returned unchanged.
			return btn.getText().toString().equals("报价")?"":btn.getText().toString();
		}else{
			return "";
		}
	}
	
	public void setLineVisibility(int visibility) {
		if(line!=null) {
			line.setVisibility(visibility);
		}
	}
	
}
