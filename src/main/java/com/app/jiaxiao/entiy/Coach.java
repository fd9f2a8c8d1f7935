/*
 * Turns the server's coach JSON into a Coach and keeps the raw coach JSON in MyApplication.config
 * under "coach". constructCoach expects a response shaped like {"data":{"coachesInfo":{...}}}. It
 * walks down to the inner object and hands it to constructItem, which copies each field by key.
 * User builds a wrapper with the same shape so it can reuse this path for the coach embedded in a
 * user record.
 */
package com.app.jiaxiao.entiy;

import android.util.Log;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.base.BaseBean;
import com.app.jiaxiao.util.AppUtil;

import org.json.JSONObject;

public class Coach  extends BaseBean{
	public int id;
	public int userId;
	public String name;
	public String sex;
	public String sexName;
	public String schoolName;//驾校名称
	public int age;
	public int workYear;
	public String personalPhotoUrl;//个人照片的Url
	public long createTime;
	public int FahrschuleId;
	public int carType;
	public int countyId;
	public String StatPicUrl;//教学质量星级图标url
	public String coachesPicUrl;//教练图片地址url
	public String personalDesc;//教练个人风采描述
	public String carModel;//车型
	public String failReason;//申请失败原因
	public static Coach constructCoach(JSONObject jsonObject_result){
		Coach coach = null;
		// There are two emptiness checks, one on "data" and one on "coachesInfo". If either fails,
		// the method returns null and the config entry is left as it was.
		JSONObject dataJson=AppUtil.getJsonObject(jsonObject_result, "data");
		if (AppUtil.jsonIsNotEmpty(dataJson)) {
			JSONObject coachJson=AppUtil.getJsonObject(dataJson, "coachesInfo");
			if(AppUtil.jsonIsNotEmpty(coachJson)){
				coach = constructItem(coachJson);
				Log.d("TAG", "coachJson="+coachJson.toString());
				MyApplication.config.edit().putString("coach", coachJson.toString()).commit();  
			}
		}

			
		return coach;
	}
	/**
	 * Maps JSON keys to fields one to one. The result depends only on the object passed in, so
	 * callers that already hold a coach object can call this directly.
	 */
	public static Coach constructItem(JSONObject  jsonObject){
		Coach item = new Coach();
		item.id = AppUtil.getJsonIntegerValue(jsonObject, "id");
		item.userId=AppUtil.getJsonIntegerValue(jsonObject, "userId"); /** userId */
		item.name=AppUtil.getJsonStringValue(jsonObject, "name");/** name */
		item.sex=AppUtil.getJsonStringValue(jsonObject, "sex");/** sex */
		item.sexName=AppUtil.getJsonStringValue(jsonObject, "sexName");/** sexName */
		item.schoolName=AppUtil.getJsonStringValue(jsonObject, "schoolName");/** schoolName */
		item.age = AppUtil.getJsonIntegerValue(jsonObject, "age"); /** age */
		item.workYear = AppUtil.getJsonIntegerValue(jsonObject, "workYear");/** workYear */
		item.personalPhotoUrl = AppUtil.getJsonStringValue(jsonObject, "personalPhotoUrl");/** personalPhotoUrl */
		// createTime is read as a long, unlike the int fields around it.
		item.createTime = AppUtil.getJsonLongValue(jsonObject, "createTime");/** createTime*/
		item.FahrschuleId = AppUtil.getJsonIntegerValue(jsonObject, "FahrschuleId");/** FahrschuleId*/
		item.carType = AppUtil.getJsonIntegerValue(jsonObject, "carType"); /** carType*/
		// The field StatPicUrl is filled from the JSON key "StarPicUrl", so the key and the field
		// name differ.
		item.StatPicUrl = AppUtil.getJsonStringValue(jsonObject, "StarPicUrl");/** StatPicUrl*/
		item.coachesPicUrl = AppUtil.getJsonStringValue(jsonObject, "coachesPicUrl");/** coachesPicUrl*/
		item.personalDesc = AppUtil.getJsonStringValue(jsonObject, "personalDesc");/** personalDesc*/
		item.failReason = AppUtil.getJsonStringValue(jsonObject, "failReason");/** failReason*/
		item.carModel = AppUtil.getJsonStringValue(jsonObject, "carModel");/** CarModel*/
		item.countyId = AppUtil.getJsonIntegerValue(jsonObject, "countyId");/** CountyId*/
		return item;
	}
		
		
}
