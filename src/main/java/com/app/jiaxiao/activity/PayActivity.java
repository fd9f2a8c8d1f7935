/*
 * Collects a coach's tuition payout account, either a bank card or an alipay account, and submits
 * it to the server. initView inflates both input pages into the ViewFlipper, the bank page as
 * child 0 and the alipay page as child 1, and requests the explanatory text shown in mPayText. The
 * two tab buttons flip pages and keep payType in step with the shown child; the confirm button
 * copies the active page's inputs into fields, checkContent validates them, and getUiChange moves
 * on to RegistStepEndActivity when errorcode is 0. For user status 2 the back arrow is hidden and
 * the back key must be pressed twice to leave.
 */
package com.app.jiaxiao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.view.LabelEditText;
import com.app.jiaxiao.view.LabelInfoEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练收款账号
 */
public class PayActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Filled in onClick from whichever page is active and read afterwards by checkContent, so they
     * hold the values of the latest confirm press.
     */
    private String name;
    private String number;
    private String bankname;
    /**
     * Set only by onActivityResult after a bank is chosen in BankListActivity; while it is empty,
     * checkContent rejects a bank submission.
     */
    private String bankId;
    @ViewInject(R.id.nav_back)
    private ImageView mNavBack;
    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;
    /**
     * These are not injected; initView finds them in the inflated page layouts.
     */
    private LabelEditText mBankNumber, mBankName, mAlipayNumber, mAlipayName;
    private LabelInfoEditText mBankNameSelect;
    @ViewInject(R.id.pay_bank_btn)
    private Button mPayBankBtn;
    @ViewInject(R.id.pay_alipay_btn)
    private Button mPayAlipayBtn;
    @ViewInject(R.id.pay_viewFlipper)
    private ViewFlipper mPayViewFlipper;
    @ViewInject(R.id.confirm_btn)
    private Button mConfirmBtn;
    @ViewInject(R.id.pay_text)
    private TextView mPayText;
    private GetTask getFristTextTask;
    private GetTask task;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime;

    @Override
    protected int getLayoutId()
    {
        return R.layout.pay_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView()
    {
        mNavTitle.setText("教练学费收款账号");
        // Status 2 users get no back arrow, and dispatchKeyEvent gives them the double-press exit
        // instead.
        if (MyApplication.getUserStatus() == 2)// 用户状态为2时不显示返回
        {
            mNavBack.setVisibility(View.GONE);
        }
        View bankView = inflater.inflate(R.layout.pay_bank_layout, null);
        mBankNameSelect = (LabelInfoEditText) bankView.findViewById(R.id.pay_select_bank);
        mBankNameSelect.setOnClickListener(this);
        mBankNumber = (LabelEditText) bankView.findViewById(R.id.pay_bank_num);
        mBankName = (LabelEditText) bankView.findViewById(R.id.pay_bank_name);
        // Added first, so the bank page is child 0 and is shown at start, matching the selected
        // bank button and payType's initial 0.
        mPayViewFlipper.addView(bankView);
        View alipayView = inflater.inflate(R.layout.pay_alipay_layout, null);
        mAlipayNumber = (LabelEditText) alipayView.findViewById(R.id.pay_alipay_num);
        mAlipayName = (LabelEditText) alipayView.findViewById(R.id.pay_alipay_name);
        mPayViewFlipper.addView(alipayView);
        // The bank tab starts selected to match the bank page shown first.
        mPayBankBtn.setSelected(true);
        mPayBankBtn.setOnClickListener(this);
        mPayAlipayBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        setTextChange();
        Map<String, String> params = new HashMap<String, String>();
        // The server is given a countyId when one is known, otherwise city and district names; the
        // fallback is taken only when AppUtil.isEmpty reports the converted id empty.
        String countId = String.valueOf(MyApplication.getCountyId());
        if (AppUtil.isEmpty(countId))
        {
            params.put("city", MyApplication.getNowCity());
            params.put("county", MyApplication.getNowDistrict());
        }
        else
        {
            params.put("countyId", countId);
        }
        getFristTextTask = GetTask.getInterface();
        // The reply is handled by getTextUiChange, which fills mPayText.
        getFristTextTask.getString("http://api.drivingschool.example/jiaxiao/FirstPayMsg.do", params, getTextUiChange);
    }

    /**
     * 输入框内容改变
     * 
     */
    private void setTextChange()
    {
        // Every input gets the same sizing: 15sp while empty so the hint stays small, and 20sp
        // once text is present.
        mBankNumber.getContentView().addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() == 0)
                {
                    mBankNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                else
                {
                    mBankNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        mBankName.getContentView().addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() == 0)
                {
                    mBankName.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                else
                {
                    mBankName.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        mAlipayNumber.getContentView().addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() == 0)
                {
                    mAlipayNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                else
                {
                    mAlipayNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        mAlipayNumber.getContentView().addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() == 0)
                {
                    mAlipayNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                else
                {
                    mAlipayNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        mAlipayName.getContentView().addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() == 0)
                {
                    mAlipayName.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                else
                {
                    mAlipayName.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        // When the card field loses focus, a non-empty number under 16 characters only shows a
        // warning; the actual block on submit is in checkContent.
        mBankNumber.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (!hasFocus)// 表示失去焦点
                {
                    // An empty field gives no warning here, so just tabbing through does not raise
                    // a toast.
                    if (AppUtil.isNotEmpty(mBankNumber.getContent()))
                    {
                        if (mBankNumber.getContent().length() < 16)
                        {
                            AppUtil.showRadiusToast(mContext, "亲~您输入的卡号位数有误", Gravity.CENTER_VERTICAL, 0, 0);
                        }
                    }
                }
            }
        });
        // Same early warning for the alipay field, using the same AppUtil.isAlipayAccount check
        // that checkContent applies on submit.
        mAlipayNumber.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (!hasFocus)// 表示失去焦点
                {
                    if (AppUtil.isNotEmpty(mAlipayNumber.getContent()))
                    {
                        String alipayc = mAlipayNumber.getContent();
                        if (!AppUtil.isAlipayAccount(alipayc))
                        {
                            AppUtil.showRadiusToast(mContext, "亲~您输入的支付宝帐号有误", Gravity.CENTER_VERTICAL, 0, 0);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.pay_select_bank:
                // Request code 1 is matched in onActivityResult to take the chosen bank's name and
                // id.
                this.pushForResultView(BankListActivity.class, null, 1);
                break;
            case R.id.pay_bank_btn:
                mPayBankBtn.setSelected(true);
                mPayAlipayBtn.setSelected(false);
                // With only two pages, showNext from child 1 wraps to child 0. The check skips the
                // flip when the bank page is already shown, and payType changes only when a flip
                // happens, so it keeps matching the visible page.
                if (mPayViewFlipper.getDisplayedChild() != 0)
                {
                    mPayViewFlipper.showNext();
                    payType = 0;
                }
                break;
            case R.id.pay_alipay_btn:
                mPayBankBtn.setSelected(false);
                mPayAlipayBtn.setSelected(true);
                // From child 0, showPrevious wraps to child 1, the alipay page; pressing an
                // already active tab does nothing.
                if (mPayViewFlipper.getDisplayedChild() != 1)
                {
                    mPayViewFlipper.showPrevious();
                    payType = 1;
                }
                break;
            case R.id.confirm_btn:
                Map<String, String> request = new HashMap<String, String>();
                // Inputs are copied into fields first because checkContent reads the fields, not
                // the views.
                if (payType == 0)
                {
                    bankname = mBankNameSelect.getContent();
                    request.put("bankId", bankId);
                    number = mBankNumber.getContent();
                    name = mBankName.getContent();
                }
                else if (payType == 1)
                {
                    bankname = "alipay";
                    // The alipay route always sends this fixed bankId instead of one picked from
                    // the bank list.
                    request.put("bankId", "10000");
                    number = mAlipayNumber.getContent();
                    name = mAlipayName.getContent();
                }
                // The account number and name are added only after validation passes; the bankId
                // entry put in above is simply discarded when it fails.
                if (checkContent())
                {
                    request.put("bankAccount", number);
                    request.put("userName", name);
                    task = GetTask.getInterface();
                    task.getString("http://api.drivingschool.example/jiaxiao/coaches/updateBankAccount.do", request, getUiChange);
                }
                break;
        }
    }

    /**
     * 0 means the bank page and 1 means the alipay page; it is changed only by the tab clicks in
     * onClick.
     */
    private int payType = 0;

    /**
     * 检查是否符合输入要求
     * 
     * 
     */
    private boolean checkContent()
    {
        // Checks run in order and stop at the first failure, showing its toast and returning
        // false. Example: a bank card number of 10 digits passes the empty check, then fails the
        // 16-character check, so the name is never looked at.
        if (payType == 0)
        {
            // A typed bank name is not enough; a bankId must have come back from the bank list.
            if (AppUtil.isEmpty(bankId))
            {
                AppUtil.showRadiusToast(mContext, "亲~请选择您的银行", Gravity.CENTER_VERTICAL, 0, 0);
                return false;
            }
            if (AppUtil.isEmpty(number))
            {
                AppUtil.showRadiusToast(mContext, "亲~请输入您的卡号", Gravity.CENTER_VERTICAL, 0, 0);
                return false;
            }
            if (AppUtil.isNotEmpty(number))
            {
                if (number.length() < 16)
                {
                    AppUtil.showRadiusToast(mContext, "亲~您输入的卡号位数有误", Gravity.CENTER_VERTICAL, 0, 0);
                    return false;
                }
            }
            if (AppUtil.isEmpty(name))
            {
                AppUtil.showRadiusToast(mContext, "亲~请输入您的姓名", Gravity.CENTER_VERTICAL, 0, 0);
                return false;
            }
            if (AppUtil.isNotEmpty(name))
            {
                // Bank holder names need at least 2 characters, so a 1-character name is rejected.
                if (name.length() < 2)
                {
                    AppUtil.showRadiusToast(mContext, "亲~您输入的姓名错误", Gravity.CENTER_VERTICAL, 0, 0);
                    return false;
                }
            }
        }
        else if (payType == 1)
        {
            if (AppUtil.isEmpty(number))
            {
                AppUtil.showRadiusToast(mContext, "亲~请输入您的支付宝账号", Gravity.CENTER_VERTICAL, 0, 0);
                return false;
            }
            // Unlike the bank route, the alipay name is only checked for being non-empty, with no
            // length rule.
            if (!AppUtil.isAlipayAccount(number))
            {
                AppUtil.showRadiusToast(mContext, "亲~您输入的支付宝帐号有误", Gravity.CENTER_VERTICAL, 0, 0);
                return false;
            }
            if (AppUtil.isEmpty(name))
            {
                AppUtil.showRadiusToast(mContext, "亲~请输入您的支付宝姓名", Gravity.CENTER_VERTICAL, 0, 0);
                return false;
            }
        }
        return true;
    }

    /**
     * 加载收款说明文字
     * 
     */
    private GetTask.GetUiChange getTextUiChange = new GetTask.GetUiChange()
    {
        @Override
        public void preUiChange(String tag)
        {
            showDialog();
        }

        @Override
        public void lateUiChange(Object result)
        {
            hideDialog();
            String json = (String) result;
            // An empty response or a parse error leaves mPayText with its layout text.
            if (AppUtil.isNotEmpty(json))
            {
                try
                {
                    JSONObject obj = AppUtil.getDataJson(json);
                    String payString = AppUtil.getJsonStringValue(obj, "pay_msg");
                    if (AppUtil.isNotEmpty(payString))
                    {
                        // pay_msg is treated as HTML, so markup in it is shown formatted rather
                        // than as raw tags.
                        mPayText.setText(Html.fromHtml(payString));
                    }
                }
                catch (Exception e)
                {

                }
            }
        }
    };

    /**
     * 填写信息
     * 
     */

    private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange()
    {
        @Override
        public void preUiChange(String tag)
        {
            showDialog();
        }

        @Override
        public void lateUiChange(Object result)
        {
            hideDialog();
            String json = (String) result;
            if (AppUtil.isNotEmpty(json))
            {
                try
                {
                    JSONObject obj = new JSONObject(json);
                    int erroCode = AppUtil.getJsonIntegerValue(obj, "errorcode");
                    // On success the end step is opened before this screen is closed. A non-zero
                    // errorcode only hides the dialog, with no message, and the user stays on this
                    // page.
                    if (erroCode == 0)
                    {
                        PayActivity.this.pushView(RegistStepEndActivity.class, null);
                        PayActivity.this.popView();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1)
        {
            // Only result code 1 from the request-1 bank picker is taken; anything else leaves
            // bankId and the shown bank unchanged.
            if (resultCode == 1)
            {
                if (data != null)
                {
                    String banknam = data.getStringExtra("bankName");
                    bankId = data.getStringExtra("bankId");
                    Log.d("result", "bankId=" + bankId);
                    mBankNameSelect.setContent(banknam);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only the key-down of back is handled, and true is returned on both branches, so the
        // default back behaviour never runs.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK))
        {
            if (MyApplication.getUserStatus() == 2)
            {
                // Two presses less than 2000 ms apart exit. For example, presses at 0 ms and 1500
                // ms exit, while a second press at 2500 ms only shows the hint again and resets
                // the timer.
                if (System.currentTimeMillis() - exitTime > 2000)
                {
                    AppUtil.showShortMessage(mContext, "再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                }
                else
                {
                    thisActivity.finish();
                    mApp.onTerminate();
                }
            }
            else
            {
                // Users with any other status just leave this screen, as a normal back would.
                PayActivity.this.popView();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
