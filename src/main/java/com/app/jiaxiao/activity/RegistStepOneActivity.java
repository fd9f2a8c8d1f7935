/*
 * Drives the first registration screen: an 11-character phone number enables the code request and
 * the code field, and a 6-character code enables the next-step button. A code request starts a
 * 60-second resend countdown. On success it registers one observer on the SMS provider, which cuts
 * the code out of a matching message and passes it through a Handler into the code field. The next
 * step sends phone and code in a background task, then opens a screen chosen by the user status
 * stored in the application. onDestroy cancels the timer and both tasks and unregisters the
 * observer.
 */
package com.app.jiaxiao.activity;

import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.api.GetApi;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.base.BaseTask;
import com.app.jiaxiao.entiy.ErrorType;
import com.app.jiaxiao.entiy.User;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.view.InfoEditText;

import java.util.HashMap;
import java.util.Map;

/**注册第一步
 */
public class RegistStepOneActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.nav_title)
	private TextView nav_title;
	@ViewInject(R.id.regist_phone)
	private InfoEditText mRegistPhoneEdit;
	@ViewInject(R.id.regist_code)
	private InfoEditText mRegistCodeEdit;
	@ViewInject(R.id.regist_getcode)
	private TextView mRegistGetCode;
	@ViewInject(R.id.protocol_icon)
	private ImageView protocolIcon;
	@ViewInject(R.id.protocol_text)
	private TextView protocolText;
	@ViewInject(R.id.next_step)
	private Button nextStep;
	@ViewInject(R.id.nav_back)
	private ImageView mNavBack;
	@ViewInject(R.id.nav_text)
	private TextView mNavText;
	
	/**
	 * One API instance, created in initView, is shared by both background tasks.
	 */
	private GetApi api;
	
	/**
	 * Kept so onDestroy can cancel them; each click on the matching button replaces the reference
	 * with a new task.
	 */
	private BaseTask<Map<String, String>, Integer, User> mRegistTask;
	private BaseTask<Map<String, String>, Integer, Map<String, Object>> mGetCodeTask;
	/**
	 * Created at most once, on the first successful code request; a non-null value also tells
	 * onDestroy there is something to unregister.
	 */
	private ContentObserver mSmsContentObserver;//监听短信数据库
	private long mReceivedMsgDate = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Built together with the observer, before it is registered, so the observer always finds it
	 * assigned.
	 */
	private Handler handle = null;
	private static final String SMS_INBOX_URI = "content://sms";
	/**
	 * Column order matters: the observer reads the message body by index 2.
	 */
	private static final String[] PROJECTION = new String[]{
		"_id", "address", "body", "date"
	};
	
	/**
	 * Time of the last back-press prompt; it starts at 0, so the first press always prompts.
	 */
	private long exitTime;
	
	@Override
	protected int getLayoutId() {
		return R.layout.regist_step_one;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		api = new GetApi();
		
		nav_title.setText("注册");
		
		mRegistPhoneEdit.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		mRegistCodeEdit.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		
		mNavBack.setVisibility(View.GONE);
		mNavText.setVisibility(View.GONE);
		
		protocolText.setText(Html.fromHtml("我已同意<font color='#4b8ccb'>网络服务协议</font>"));
		
		protocolIcon.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		nextStep.setClickable(true);
		protocolText.setOnClickListener(this);
		mRegistGetCode.setOnClickListener(this);
		// The code field stays locked until the phone watcher sees a valid length.
		mRegistCodeEdit.setContentEditable(false);
		mRegistPhoneEdit.setOnTextChange(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 0)
					mRegistPhoneEdit.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
				else
					mRegistPhoneEdit.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
				// Only exactly 11 characters counts as complete; 10 or 12 take the else branch.
				if(s.length() == 11) {
					//获取验证码背景
					mRegistGetCode.setBackgroundResource(R.drawable.orange_radius_bg);
					mRegistGetCode.setClickable(true);
					
					mRegistCodeEdit.setContentEditable(true);
					
					// The code is re-checked here because the code watcher only fires on code
					// edits, so fixing the phone after typing six digits would otherwise leave the
					// button grey.
					if(mRegistCodeEdit.getContent().length() == 6) {
						//下一步背景
						nextStep.setBackgroundResource(R.drawable.orange_radius_bg);
						nextStep.setClickable(true);
					}
				}else {
					//获取验证码背景
					mRegistGetCode.setBackgroundResource(R.drawable.gray_radius_bg);
					// Any other phone length also greys out and disables next step, even when the
					// code already has six characters.
					mRegistGetCode.setClickable(false);
					
					mRegistCodeEdit.setContentEditable(false);
					
					//下一步背景
					nextStep.setBackgroundResource(R.drawable.gray_radius_bg);
					nextStep.setClickable(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mRegistCodeEdit.setOnTextChange(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 0)
					mRegistCodeEdit.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
				else
					mRegistCodeEdit.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
				// Exactly six characters enables next step; five or seven grey it out.
				if(s.length() == 6) {
					//下一步背景
					nextStep.setBackgroundResource(R.drawable.orange_radius_bg);
					nextStep.setClickable(true);
				}else {
					//下一步背景
					nextStep.setBackgroundResource(R.drawable.gray_radius_bg);
					nextStep.setClickable(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**获取验证码请求回调*/
	private BaseTask.UiChange getCodeUiChange = new BaseTask.UiChange() {

		@Override
		public void preUiChange(String requestTag) {
			// The button is disabled before the request runs, so repeated taps cannot start
			// another request while the countdown is running.
			mRegistGetCode.setClickable(false);
			//获取验证码背景
			mRegistGetCode.setBackgroundResource(R.drawable.gray_radius_bg);
			
			// Ticks every second for 60 s; integer division shows whole seconds, e.g. 58990 ms
			// shows 58s.
			countDownTimer = new CountDownTimer(60000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					mRegistGetCode.setText("重新获取("+millisUntilFinished/1000+"s)");
					
				}
				
				@Override
				public void onFinish() {
					mRegistGetCode.setClickable(true);
					mRegistGetCode.setText("获取验证码");
					//获取验证码背景
					mRegistGetCode.setBackgroundResource(R.drawable.orange_radius_bg);
				}
			}.start();
		}

		@Override
		public void lateUiChange(Object result, Boolean isSuccess, String requestTag) {
			// Nothing happens here on failure; the countdown still runs to its end.
			if(isSuccess) {
				//监听短信，自动填入验证码
				if(mSmsContentObserver == null) {
					mSmsContentObserver = new ContentObserver(null) {
						@Override
						public void onChange(boolean selfChange) {
							super.onChange(selfChange);
							
							// Reads the whole provider with no filter or sort order and stops at
							// the first matching row.
							Cursor cursor = getContentResolver().query(Uri.parse(SMS_INBOX_URI), PROJECTION, null, null, null);
							
							if(cursor == null || cursor.isClosed()) {
								return;
							}
							
							while (cursor.moveToNext()) {
								cursor.getLong(cursor.getColumnIndex("date"));
								String msgBody = cursor.getString(2);
								Log.d("result", "sms changed");
								// Only messages containing a fixed marker text are parsed.
								if(msgBody != null && msgBody.contains("OK学车")) {
									// indexOf returns -1 when the full-width colon is missing,
									// which becomes 0 after +1, so the sInd > 0 check rejects it.
									// For "code：123456！" the code is the text between the colon
									// and the first full-width exclamation mark, "123456".
									int sInd = msgBody.indexOf("：") + 1;
									int eInd = msgBody.indexOf("！");
									if(sInd > 0 && eInd >sInd) {
										String content = msgBody.substring(sInd, eInd);
										// The observer is created with a null handler, so the code
										// goes through this Handler to update the field.
										Message msg = handle.obtainMessage();
										msg.obj = content;
										handle.sendMessage(msg);
										break;
									}
								}
							}
							cursor.close();
						}
					};

					handle = new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							// Ignores messages whose payload is not a String.
							if(msg.obj instanceof String) {
								mRegistCodeEdit.setContent((String) msg.obj);
							}
							return false;
						}
					});
					//注册监听消息, 只注册一次, onDestroy 注销
					getContentResolver().registerContentObserver(Uri.parse(SMS_INBOX_URI), true, mSmsContentObserver);
				}
				// The "code sent" notice appears only after a successful request.
				AppUtil.showLongMessage(mContext, getString(R.string.msg_send));
			}
		}
	};
	
	/**注册请求回调*/
	private BaseTask.UiChange registUiChange = new BaseTask.UiChange() {

		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result, Boolean isSuccess, String requestTag) {
			hideDialog();
			if(isSuccess) {
				// The task result is not read here; success is judged by a positive user id held
				// in the application.
				if(MyApplication.getUserId() > 0) {
					AppUtil.showShortMessage(mContext, getString(R.string.validate_success));
					// Statuses 0 and 5 open step two, 1 opens the quote screen, 2 opens payment,
					// and 3 and 4 open the main screen; any other value opens nothing, but this
					// screen is still closed below.
					switch (MyApplication.getUserStatus()) {
					case 0:
					case 5:
						//完善资料
						pushView(RegistStepTwoActivity.class, null);
						break;
					case 1:
						//咨询课程
						pushView(QuoteActivity.class, null);
						break;
					case 2:
						//支付定金
						pushView(PayActivity.class, null);
						break;
					case 3:
					case 4:
						//主页
						pushView(MainActivity.class, null);
						break;
					default:
						break;
					}
					// Closes this screen after the next one is pushed.
					popView();
				}else {
					AppUtil.showShortMessage(mContext, getString(R.string.validate_fail));
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		String phone, code;
		Map<String, String> params;
		switch (v.getId()) {
		case R.id.protocol_icon:
			Drawable select = getResources().getDrawable(R.drawable.protocol_icon_select);
			// The checked state comes from comparing drawable constant states, not from a flag.
			if(protocolIcon.getDrawable().getConstantState() == select.getConstantState()) {//选中 --> 不选中
				protocolIcon.setImageDrawable(getResources().getDrawable(R.drawable.protocol_icon_noselect));
				AppUtil.showRadiusToast(mContext, "您未同意网络协议，无法注册");
				// With the listener removed, taps on next step do nothing until the box is ticked
				// again.
				nextStep.setOnClickListener(null);
			}else {//不选中 --> 选中
				protocolIcon.setImageDrawable(getResources().getDrawable(R.drawable.protocol_icon_select));
				nextStep.setOnClickListener(this);
			}
			break;
		case R.id.protocol_text://协议内容
			Bundle bundle = new Bundle();
			bundle.putString("title", "服务协议");
			bundle.putString("url", "http://app.example/jiaxiao/networkprotocol.jsp");
			pushView(WebViewActivity.class, bundle);
			break;
		case R.id.regist_getcode://获取手机验证码
			phone = mRegistPhoneEdit.getContent();
			// Only emptiness is checked here; the 11-character rule is enforced by the button's
			// clickable state.
			if(AppUtil.isNotEmpty(phone)) {
				mGetCodeTask = new BaseTask<Map<String,String>, Integer, Map<String, Object>>(getCodeUiChange) {
					@Override
					protected Map<String, Object> doInBackground(Map<String, String>... para) {
						// Returns null without a request if the task already carries an error
						// type.
						if(errorType != null) {
							return null;
						}
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							map = api.getData("http://app.example/jiaxiao/getValidPhoneCode.do", para[0], "");
						} catch (Exception e) {
							e.printStackTrace();
							//请求失败不提示验证码已发送
							errorType = new ErrorType(-1, "获取验证码失败");
						}
						// After an exception the empty map created above is returned.
						return map;
					}
				};
				
				params = new HashMap<String, String>();
				params.put("phone", phone);
				mGetCodeTask.execute(params);
			}
			break;
			
		case R.id.next_step://下一步
			phone = mRegistPhoneEdit.getContent();
			code = mRegistCodeEdit.getContent();
			if(AppUtil.isNotEmpty(phone) && AppUtil.isNotEmpty(code)) {
				mRegistTask = new BaseTask<Map<String,String>, Integer, User>(registUiChange) {
					@Override
					protected User doInBackground(Map<String, String>... para) {
						if(errorType != null) {
							return null;
						}
						// If the call throws, the empty User built here is returned.
						User user = new User();
						try {
							user = api.validateCodeOfRegister(para[0]);
						} catch (Exception e) {
						}
						return user;
					}
				};
				
				params = new HashMap<String, String>();
				params.put("phone", phone);
				params.put("code", code);
				mRegistTask.execute(params);
			}
			break;

		default:
			break;
		}
	}
	
	/**双击退出程序*/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// A second press within 2000 ms exits; e.g. presses 1500 ms apart exit, and presses
			// 2500 ms apart prompt again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				AppUtil.showShortMessage(mContext, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				thisActivity.finish();
				mApp.onTerminate();
			}
			// Every back key-down is consumed, so the default back navigation never runs on this
			// screen.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The timer is null until the first code request.
		if(countDownTimer != null) {
			countDownTimer.cancel();
		}

		AppUtil.cancelTask(mRegistTask);
		AppUtil.cancelTask(mGetCodeTask);
		// Unregisters only if a successful code request created the observer.
		if(mSmsContentObserver != null) {
			getContentResolver().unregisterContentObserver(mSmsContentObserver);
		}
	}
}
