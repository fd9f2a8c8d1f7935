/*
 * Last registration screen. It shows the review notice and the service hours, opens MainActivity
 * when the button is pressed, and requires two back presses within two seconds to exit.
 */
package com.app.jiaxiao.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.util.AppUtil;

/**
 * 
 * 功能:注册流程最后一步
 */
public class RegistStepEndActivity extends BaseActivity {
	@ViewInject(R.id.regist_end_text)
	private TextView mRegistEndText;//文字
	@ViewInject(R.id.regist_end_time)
	private TextView mRegistEndTime;//审核时间
	@ViewInject(R.id.next_step)
	private Button mNextStep;//下一步按钮

	@Override
	protected int getLayoutId() {
		return R.layout.regist_step_end;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mRegistEndText
				.setText(Html.fromHtml("亲，您的资料提交成功，<br>我们将在<big><font color=\"#e95513\">5分钟</font></big>内审核完毕，<br>请注意接收短信和APP消息通知哦！"));
		// The hours are built from small grey labels and enlarged times, reading 每日上午8:30-晚上21:00.
		mRegistEndTime.setText(Html
				.fromHtml("<small><font color=\"#4b4848\">每日上午</font></small>"
						+ "<big>8:30</big>"
						+ "-<small><font color=\"#4b4848\">晚上</font></small>"
						+ "<big>21:00</big>"));
		mNextStep.setOnClickListener(new View.OnClickListener() {
			  
			@Override
			public void onClick(View view) {
			    
				
				// Opens MainActivity with no bundle, then pops this screen.
				pushView(MainActivity.class,null);
				popView();
				

			}
		});

	}
	/**
	 * Time of the last back press that showed the hint. It starts at 0, so the first press always
	 * shows the hint.
	 */
	private long exitTime;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 两秒内连按两次返回键退出程序
		boolean toReturn = true;// 是否已处理该按键
		// Only a BACK key-down is handled here; every other event, BACK key-up too, goes to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Example: a press at time t shows the hint and sets exitTime to t. A second press
				// at t+1500 exits, while one at t+2500 shows the hint again and restarts the
				// window; a gap of exactly 2000 also exits.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					AppUtil.showShortMessage(mContext, "再按一次退出程序");
					exitTime = System.currentTimeMillis();
				} else {
					// Finishes this activity and then calls the application's onTerminate
					// directly.
					thisActivity.finish();
					mApp.onTerminate();
				}
		}else {
			toReturn = super.dispatchKeyEvent(event);
		}
		return toReturn;
	}
}
