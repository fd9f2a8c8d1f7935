/*
 * Builds a User from the "data" object of a server response and stores that object's JSON text in
 * config under "user". constructItem reads the flat user fields first. It then reuses
 * Coach.constructCoach and BankAccount.constructBankAccount by wrapping the user JSON in the
 * shapes those methods expect. Each of those steps also writes its own config entry.
 */
package com.app.jiaxiao.entiy;

import android.util.Log;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.MyException;
import com.app.jiaxiao.base.BaseBean;
import com.app.jiaxiao.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseBean {


	private static final long serialVersionUID = 1L;
	public int id;
	public String telephone;
	public long createdTime; //account creation time
	public int userStatus;
	public String latitude; 
	public String longitude; 

	public Coach coach;
	public BankAccount bankAccount;

	public int certStatus; //user certificate status
	public String certPic; //user certificate pic url address
	public long registerTime;
	public int status;
	public int attentionCount;

	public static User constructUser(JSONObject jsonObject_result) throws MyException{
		JSONObject userInfo = AppUtil.getJsonObject(jsonObject_result, "data");
		User user = constructItem(userInfo);
		MyApplication.config.edit().putString("user", userInfo.toString()).commit();
		return user;
	}

	public static User constructItem(JSONObject userInfo){
		User user = new User();
		user.id = AppUtil.getJsonIntegerValue(userInfo, "userId");
		Log.d("weixin", "userId="+user.id);
		user.telephone = AppUtil.getJsonStringValue(userInfo, "phone");
		user.createdTime = AppUtil.getJsonLongValue(userInfo, "created");
		user.userStatus = AppUtil.getJsonIntegerValue(userInfo, "userStats");
		user.latitude = AppUtil.getJsonStringValue(userInfo, "latitude");
		user.longitude = AppUtil.getJsonStringValue(userInfo, "longitude");
		user.certStatus = AppUtil.getJsonIntegerValue(userInfo, "certificate_status"); 
		user.certPic = AppUtil.getJsonStringValue(userInfo, "certificate_pic"); 
		user.registerTime = AppUtil.getJsonLongValue(userInfo, "registTime");
		user.status = AppUtil.getJsonIntegerValue(userInfo, "status");
		user.attentionCount = AppUtil.getJsonIntegerValue(userInfo, "attentionCount");
		// The wrapper holds "userInfo" under "coachesInfo", and it is also put under its own
		// "data" key. When constructCoach looks up "data", it gets this same wrapper back and then
		// finds "coachesInfo" in it.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("coachesInfo", AppUtil.getJsonObject(userInfo, "userInfo"));
			jsonObject.put("data", jsonObject);
			user.coach = Coach.constructCoach(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject bankJSON = new JSONObject();//某些情况下报空指针，可能返回异常数据
		try {
			// The whole user object goes under "data", so constructBankAccount reads the
			// "bankAccount" object nested directly in the user JSON. If any exception is thrown
			// here, user.bankAccount stays null.
			bankJSON.put("data", userInfo);
			user.bankAccount = BankAccount.constructBankAccount(bankJSON);
		} catch (Exception e) {
		}

		return user;
	}
}
