/*
 * Builds a bank account from a JSON response and saves that account's JSON text in
 * MyApplication.config under "bankAccount". constructBankAccount finds the nested object and
 * caches it; constructItem copies its four fields.
 */
package com.app.jiaxiao.entiy;

import android.util.Log;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.base.BaseBean;
import com.app.jiaxiao.util.AppUtil;

import org.json.JSONObject;

public class BankAccount extends BaseBean{
	public int bankId;
	public String bankAccount;
	public String userName;
	public String bankName;
	public static BankAccount constructBankAccount(JSONObject jsonObject_result){
		Log.d("result", "bankjson="+jsonObject_result);
		BankAccount bankAccount = null;
		// The result is null when "data" is empty, and then nothing is written to config. The
		// "bankAccount" object inside "data" is not checked for emptiness before constructItem and
		// toString run on it.
		JSONObject dataJson=AppUtil.getJsonObject(jsonObject_result, "data");
		if (AppUtil.jsonIsNotEmpty(dataJson)) {
			JSONObject bankAccountJson =AppUtil.getJsonObject(dataJson,"bankAccount");   
			bankAccount = constructItem(bankAccountJson);
			Log.d("result", "bankAccountJson="+bankAccountJson.toString());
			MyApplication.config.edit().putString("bankAccount", bankAccountJson.toString()).commit();
		}
		return bankAccount;
	}
	public static BankAccount constructItem(JSONObject jsonObject) {
		BankAccount item = new BankAccount();
		item.bankId=AppUtil.getJsonIntegerValue(jsonObject, "bankId");
		item.bankAccount=AppUtil.getJsonStringValue(jsonObject, "bankAccount");
		item.userName=AppUtil.getJsonStringValue(jsonObject, "userName");
		item.bankName=AppUtil.getJsonStringValue(jsonObject, "bankName");
		return item;
	}


}
