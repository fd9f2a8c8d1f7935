/*
 * Runs requests through GetApi.getDataString on a BaseTask and turns the text reply into a list, a
 * map or the raw result for a caller's GetUiChange. Each public get method wraps the caller's
 * callback in a UiChange adapter, stores it, and hands it to getDatas, which builds and starts a
 * new background task. The api field is static, so every getInterface call replaces it for all
 * instances. Only the latest task is kept for cancelTask.
 */
package com.app.jiaxiao.task;

import com.app.jiaxiao.api.GetApi;
import com.app.jiaxiao.base.BaseTask;
import com.app.jiaxiao.base.BaseTask.UiChange;
import com.app.jiaxiao.util.AppUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTask {
	
	private static GetApi api;
	private static GetTask getTask;
	private UiChange uiChange ;
	private BaseTask<Map<String ,String> , Integer ,String> task; 
	
	public interface GetUiChange{
		public void preUiChange(String requestTag);
		public void lateUiChange(Object obj);
	}
	
	/**
	 * Builds a new GetTask on each call rather than reusing one, and overwrites the static api and
	 * getTask fields every time.
	 */
	public static GetTask getInterface(){
		api=new GetApi();
		getTask=new GetTask();
		return getTask;
	}
	
	/**
	 * The varargs parameter is ignored; url and params come from the enclosing call.
	 */
	private void getDatas(final String url,final Map<String, String> params,UiChange uiChange){
		task=new BaseTask<Map<String ,String>,Integer,String>(uiChange) {

			@Override
			protected String doInBackground(Map<String, String>... para) {
				// If an error is already recorded when the background step runs, no request is
				// made and null is returned.
				if (errorType != null) {
					return null;
				}
				String result="";
				try {
					// An exception from the request is swallowed, so result keeps its initial
					// value and no errorType is recorded here.
					result =api.getDataString(url, params);
				} catch (Exception e) {
					
				}
				return result;
			}
		};
		// execute() is called with no arguments, so doInBackground receives an empty array.
		task.execute();
	}
	
	/**
	 * Expects a reply shaped like {"data":{jsonName:[...]}}. For example, jsonName "items" and
	 * {"data":{"items":[{"id":1}]}} give the caller a one-element list from
	 * AppUtil.JsonArrayToList. The caller's lateUiChange runs only on success with a non-empty
	 * array; an empty array or a parse error, which is printed, gives no callback at all.
	 */
	public  void getList(final String url,final Map<String, String> params,final String jsonName,final GetUiChange getUiChange){
		uiChange=new UiChange() {
			
			@Override
			public void preUiChange(String requestTag) {
				getUiChange.preUiChange(requestTag);
			}
			
			@Override
			public void lateUiChange(Object result,Boolean isSuccess,String requestTag) {
				if(isSuccess){
					String resultStr = (String) result;
					try {
						if (AppUtil.isNotEmpty(resultStr)) {
							JSONObject json = new JSONObject(resultStr);
							if (AppUtil.jsonIsNotEmpty(json)) {
								JSONObject dataJson = AppUtil.getJsonObject(json, "data");
								if(AppUtil.jsonIsNotEmpty(dataJson)){
									JSONArray jsonArray=AppUtil.getJsonArray(dataJson, jsonName);
									if(jsonArray.length()>0){
										List<Map<String, Object>> list=AppUtil.JsonArrayToList(jsonArray);
										getUiChange.lateUiChange(list);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
        };
		getDatas(url, params, uiChange);
	}
	/**
	 * Follows the same path as getList but reads data.jsonName as an object and passes
	 * AppUtil.JsonToMap of it; a null or empty object gives no callback.
	 */
	public  void getMap(final String url,final Map<String, String> params,final String jsonName,final GetUiChange getUiChange){
		uiChange=new UiChange() {
			
			@Override
			public void preUiChange(String requestTag) {
				getUiChange.preUiChange(requestTag);
			}
			
			@Override
			public void lateUiChange(Object result,Boolean isSuccess,String requestTag) {
				if(isSuccess){
					String resultStr = (String) result;
					try {
						JSONObject jsonObject=new JSONObject(resultStr);
						if(AppUtil.jsonIsNotEmpty(jsonObject)){
							JSONObject dataJson = AppUtil.getJsonObject(jsonObject, "data");
							if(AppUtil.jsonIsNotEmpty(dataJson)){
								JSONObject resultObject=AppUtil.getJsonObject(dataJson, jsonName);
								if(resultObject!=null){
									if(resultObject.length()>0){
										Map<String, Object> map=AppUtil.JsonToMap(resultObject);
										getUiChange.lateUiChange(map);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
        };
		getDatas(url, params, uiChange);
	}
	
	/**
	 * Forwards the raw result whatever isSuccess is and drops requestTag.
	 */
	public  void getString(final String url,final Map<String, String> params,final GetUiChange getUiChange){
		uiChange=new UiChange() {
			
			@Override
			public void preUiChange(String requestTag) {
				getUiChange.preUiChange(requestTag);
			}
			
			@Override
			public void lateUiChange(Object result,Boolean isSuccess,String requestTag) {
				getUiChange.lateUiChange(result);
			}
        };
		getDatas(url, params, uiChange);
	}
	
	
	/**
	 * Cancels only the task from the most recent get call on this instance; earlier tasks are no
	 * longer referenced.
	 */
	public void cancelTask(){
		if(task!=null){
			AppUtil.cancelTask(task);
		}
	}
	
	
}
