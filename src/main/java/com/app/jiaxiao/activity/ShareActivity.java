/*
 * Builds a share message naming the stored coach. The title, title colour and wording are chosen
 * from the from extra, and the button hands the text to the system share chooser.
 */
package com.app.jiaxiao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;

/**
 * 邀请分享：extra from 为 "coaches"（推荐教练）或 "student"（推荐学员）
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.share_text)
	private TextView mShareText;
	@ViewInject(R.id.share_btn)
	private Button mShareBtn;
	private String shareText;

	@Override
	protected int getLayoutId() {
		return R.layout.share;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		// When no coach is stored this is empty, and the message then reads without a name.
		String name = MyApplication.getCoachName();
		// Only the exact value "student" picks the student invitation; any other value, or none,
		// gives the coach invitation.
		if ("student".equals(mIntent.getStringExtra("from"))) {
			mNavTitle.setText("推荐学员");
			setTitleBgColor(0xff4b8ccb);
			shareText = "我是" + name + "教练，邀请你下载学车学员端APP，直接选择向我报名，一起轻松拿驾照！";
		} else {
			mNavTitle.setText("推荐教练");
			setTitleBgColor(0xff00a63c);
			shareText = name + "教练邀请您入驻学车教练端APP，注册成功，您与" + name + "教练都将立即到账50元！";
		}
		mShareText.setText(shareText);
		mShareBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A plain-text ACTION_SEND lets any app that accepts text receive the message.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(intent, "分享到"));
	}
}
