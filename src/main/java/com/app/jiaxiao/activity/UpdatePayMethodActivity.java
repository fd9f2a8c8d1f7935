/*
 * Edits the coach's tuition payout account as either a bank card or an Alipay account. Two
 * inflated pages sit in a ViewFlipper, bank at index 0 and Alipay at index 1, and payType records
 * which one is shown. The current account from MyApplication fills the read-only text views. A
 * bank is picked through BankListActivity, whose result supplies bankId. Confirm reads the visible
 * page's fields into number and name, checkContent validates them, then a GetTask request is sent;
 * a reply with errorcode 0 goes to BankAccount.constructBankAccount and closes the page.
 */
package com.app.jiaxiao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.entiy.BankAccount;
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
 * 教练学费收款帐号修改页面<br>
 * 
 */
public class UpdatePayMethodActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;

    @ViewInject(R.id.pay_bank_btn)
    private Button mPayBankBtn;

    @ViewInject(R.id.pay_alipay_btn)
    private Button mPayAlipayBtn;

    @ViewInject(R.id.pay_viewFlipper)
    private ViewFlipper mPayViewFlipper;

    private LabelEditText mBankNumber;
    private LabelEditText mBankName;
    private LabelEditText mAlipayNumber;
    private LabelEditText mAlipayName;
    private LabelInfoEditText mBankNameSelect;

    @ViewInject(R.id.bank_name)
    private TextView mBName;

    @ViewInject(R.id.bank_card)
    private TextView mBCard;

    @ViewInject(R.id.banker_name)
    private TextView mBrName;

    @ViewInject(R.id.confirm_btn)
    private Button mConfirmBtn;

    private GetTask task;

    /* 0 表示银行卡, 1 表示 支付宝 */
    private int payType = 0;
    /**
     * name and number are overwritten on every confirm click from whichever page payType selects.
     */
    private String name;
    private String number;
    /**
     * Set only in onActivityResult, so a bank-card submission fails checkContent until a bank has
     * been chosen from the list.
     */
    private String bankId;

    @Override
    protected int getLayoutId() {
        return R.layout.update_pay_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mNavTitle.setText("教练学费收款帐号");

        // The bank page is added first so its index 0 matches payType 0; the Alipay page added
        // below becomes index 1.
        View payBankView = inflater.inflate(R.layout.pay_bank_layout, null);
        mBankNameSelect = (LabelInfoEditText) payBankView.findViewById(R.id.pay_select_bank);
        mBankNameSelect.setOnClickListener(this);
        mBankNumber = (LabelEditText) payBankView.findViewById(R.id.pay_bank_num);
        mBankName = (LabelEditText) payBankView.findViewById(R.id.pay_bank_name);
        mPayViewFlipper.addView(payBankView);

        View payAlpayView = inflater.inflate(R.layout.pay_alipay_layout, null);
        mAlipayNumber = (LabelEditText) payAlpayView.findViewById(R.id.pay_alipay_num);
        mAlipayName = (LabelEditText) payAlpayView.findViewById(R.id.pay_alipay_name);
        mPayViewFlipper.addView(payAlpayView);

        // Marks the bank tab as selected at start, matching the flipper's first child and the
        // initial payType of 0.
        mPayBankBtn.setSelected(true);

        mPayBankBtn.setOnClickListener(this);
        mPayAlipayBtn.setOnClickListener(this);

        mConfirmBtn.setOnClickListener(this);

        // When no account is stored, the three text views keep whatever the layout gives them.
        BankAccount bankAccount = MyApplication.getBankAccount();
        if (bankAccount != null) {
            mBName.setText(bankAccount.bankName);
            mBCard.setText(bankAccount.bankAccount);
            mBrName.setText(bankAccount.userName);
        }

        setTextChange();
    }

    private void setTextChange() {

        // Each watcher switches its field between 15sp when empty and 20sp otherwise; typing the
        // first digit moves to 20sp, and deleting the last character goes back to 15sp.
        mBankNumber.getContentView().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    mBankNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                } else {
                    mBankNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mBankName.getContentView().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    mBankName.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                } else {
                    mBankName.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mAlipayNumber.getContentView().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    mAlipayNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                } else {
                    mAlipayNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mAlipayNumber.getContentView().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() == 0) {
                    mAlipayNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                } else {
                    mAlipayNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mAlipayName.getContentView().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    mAlipayName.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                } else {
                    mAlipayName.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mBankNumber.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Warns when focus leaves a card number of 1 to 15 characters, for example 12
                // digits; an empty field or 16 or more characters gives no toast. This is only a
                // warning, because checkContent does not test the length.
                if (hasFocus == false && AppUtil.isNotEmpty(mBankNumber.getContent())
                        && mBankNumber.getContent().length() < 16) {

                    AppUtil.showRadiusToast(mContext, "亲~您输入的卡号位数有误", Gravity.CENTER_VERTICAL, 0, 0);
                }

            }
        });

        mAlipayNumber.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Runs the same AppUtil.isAlipayAccount test that checkContent applies on submit,
                // but here it only shows a toast and never blocks anything.
                if (hasFocus == false && AppUtil.isNotEmpty(mAlipayNumber.getContent())) {
                    String temp = mAlipayNumber.getContent();

                    if (AppUtil.isAlipayAccount(temp) == false) {

                        AppUtil.showRadiusToast(mContext, "亲~您输入的支付宝帐号有误", Gravity.CENTER_VERTICAL, 0, 0);
                    }

                }

            }
        });

    }

    @Override
    public void onClick(View v) {

        // One handler serves the two tab buttons, the bank selector and the confirm button.
        switch (v.getId()) {

            case R.id.pay_bank_btn:
                mPayBankBtn.setSelected(true);
                mPayAlipayBtn.setSelected(false);
                // With two children showNext and showPrevious both switch to the other page.
                if (mPayViewFlipper.getDisplayedChild() != 0) {
                    mPayViewFlipper.showNext();
                    // payType changes only when the page really switches, so it always matches the
                    // displayed child; tapping the tab that is already active changes nothing.
                    payType = 0;
                }

                break;
            case R.id.pay_alipay_btn:
                mPayBankBtn.setSelected(false);
                mPayAlipayBtn.setSelected(true);

                if (mPayViewFlipper.getDisplayedChild() != 1) {
                    mPayViewFlipper.showPrevious();
                    payType = 1;
                }

                break;

            case R.id.pay_select_bank:
                // Request code 1 must match the check in onActivityResult, or the chosen bank is
                // ignored.
                pushForResultView(BankListActivity.class, null, 1);
                break;

            case R.id.confirm_btn:

                // number and name are read from the fields here, so checkContent sees the current
                // values.
                Map<String, String> map = new HashMap<String, String>();

                // Bank cards send the bankId chosen in the list; the Alipay branch sends the fixed
                // value "10000" in its place.
                if (payType == 0) {
                    map.put("bankId", bankId);
                    number = mBankNumber.getContent();
                    name = mBankName.getContent();
                } else if (payType == 1) {
                    map.put("bankId", "10000");
                    number = mAlipayNumber.getContent();
                    name = mAlipayName.getContent();
                }

                if (checkContent()) {

                    map.put("bankAccount", number);
                    map.put("userName", name);
                    // "type" is always sent as "1", whichever payment kind was chosen.
                    map.put("type", "1");
                    // A new task is obtained on each confirm, and the same getUiChange handles its
                    // reply.
                    task = GetTask.getInterface();
                    task.getString("https://api.jiaxiao.example/jiaxiao/coaches/updateBankAccount.do", map, getUiChange);
                }

                break;
        }

    }

    /**
     * Returns false after showing a toast for the first failed check, and true only when every
     * field of the current payType passes. Values come from the number, name and bankId fields,
     * not from the views.
     */
    private boolean checkContent() {

        // Bank card needs a chosen bank, a number and a name, in that order; the first missing one
        // is the only toast shown. Alipay needs a number of 11 digits or an email, and a name.
        if (payType == 0) {

            if (AppUtil.isEmpty(bankId)) {

                AppUtil.showRadiusToast(mContext, "请选择银行", Gravity.CENTER_VERTICAL, 0, 0);
                return false;
            }

            if (AppUtil.isEmpty(number)) {

                AppUtil.showRadiusToast(mContext, "请输入卡号", Gravity.CENTER_VERTICAL, 0, 0);
                return false;
            }

            if (AppUtil.isEmpty(name)) {

                AppUtil.showRadiusToast(mContext, "请输入持卡人姓名", Gravity.CENTER_VERTICAL, 0, 0);
                return false;
            }

        } else if (payType == 1) {

            if (AppUtil.isEmpty(number)) {

                AppUtil.showRadiusToast(mContext, "请输入支付宝账号", Gravity.CENTER_VERTICAL, 0, 0);
                return false;
            }

            // The Alipay format rule is applied again here, because the focus check only warns.
            if (AppUtil.isAlipayAccount(number) == false) {

                AppUtil.showRadiusToast(mContext, "亲~您输入的支付宝帐号有误", Gravity.CENTER_VERTICAL, 0, 0);
                return false;
            }

            if (AppUtil.isEmpty(name)) {

                AppUtil.showRadiusToast(mContext, "请输入支付宝姓名", Gravity.CENTER_VERTICAL, 0, 0);
                return false;
            }

        }

        return true;

    }

    private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {

        @Override
        public void preUiChange(String rquestTag) {
            showDialog();

        }

        @Override
        public void lateUiChange(Object data) {
            hideDialog();

            String temp = (String) data;

            // An empty reply, a JSON parse error or a non-zero errorcode leaves the page open with
            // the dialog hidden and no message.
            if (AppUtil.isNotEmpty(temp)) {

                try {

                    JSONObject json = new JSONObject(temp);

                    int code = AppUtil.getJsonIntegerValue(json, "errorcode");

                    if (code == 0) {

                        // On success the reply JSON goes to BankAccount.constructBankAccount, and
                        // popView closes this page.
                        BankAccount.constructBankAccount(json);
                        popView();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // BankListActivity must return result code 1 together with an intent, or the selection is
        // dropped.
        if (requestCode == 1 && resultCode == 1 && data != null) {

            String bankName = data.getStringExtra("bankName");
            bankId = data.getStringExtra("bankId");

            Log.d("result", "bankId=" + bankId);

            // The selector shows only the bank name, while bankId is kept in the field for the
            // submit map.
            mBankNameSelect.setContent(bankName);

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
