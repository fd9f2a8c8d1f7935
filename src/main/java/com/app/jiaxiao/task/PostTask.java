/*
 * Mirrors GetTask over PostApi: each public method wraps the caller's GetUiChange in a UiChange
 * adapter, and getDatas starts a BaseTask that calls api.getDataString. Here a request exception
 * sets errorType. getList and getMap read jsonName from the top level of the reply rather than
 * under data. getString reports only successes.
 */
package com.app.jiaxiao.task;

import com.app.jiaxiao.api.PostApi;
import com.app.jiaxiao.base.BaseTask;
import com.app.jiaxiao.base.BaseTask.UiChange;
import com.app.jiaxiao.entiy.ErrorType;
import com.app.jiaxiao.util.AppUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostTask {

	private static PostApi api;
	private static PostTask postTask;
	private UiChange uiChange;
	private BaseTask<Map<String, String>, Integer, String> task;

	public interface GetUiChange {
		public void preUiChange(String requestTag);

		public void lateUiChange(Object obj);
	}

	/**
	 * Each call makes a new instance and replaces the static api that all instances share.
	 */
	public static PostTask getInterface() {
		api = new PostApi();
		postTask = new PostTask();
		return postTask;
	}

	private void getDatas(final String url, final Map<String, String> params, UiChange uiChange) {
		task = new BaseTask<Map<String, String>, Integer, String>(uiChange) {

			@Override
			protected String doInBackground(Map<String, String>... para) {
				// If an error was recorded before the background step, the request is skipped and
				// null is returned.
				if (errorType != null) {
					return null;
				}
				String result = "";
				try {
					// A failed request is marked in errorType, so isSuccess is false.
					result = api.getDataString(url, params);
				} catch (Exception e) {
					// Error code -2 marks a failed request; the upload task uses -3.
					errorType = new ErrorType(-2, "请求失败");
				}
				return result;
			}
		};
		task.execute();
	}

	/**
	 * For {"items":[{"id":1},{"id":2}]} and jsonName "items", the caller gets a two-element list.
	 * An empty array gives no callback.
	 */
	public void getList(final String url, final Map<String, String> params, final String jsonName, final GetUiChange getUiChange) {
		uiChange = new UiChange() {

			@Override
			public void preUiChange(String requestTag) {
				getUiChange.preUiChange(requestTag);
			}

			@Override
			public void lateUiChange(Object result, Boolean isSuccess, String requestTag) {
				if (isSuccess) {
					String resultStr = (String) result;
					JSONArray jsonArray = AppUtil.getJsonArray(resultStr, jsonName);
					if (jsonArray.length() > 0) {
						List<Map<String, Object>> list = AppUtil.JsonArrayToList(jsonArray);
						getUiChange.lateUiChange(list);
					}
				}
			}
		};
		getDatas(url, params, uiChange);
	}

	/**
	 * Reads jsonName as an object at the reply's top level; only a non-null, non-empty object
	 * reaches the caller, as a map from AppUtil.JsonToMap.
	 */
	public void getMap(final String url, final Map<String, String> params, final String jsonName, final GetUiChange getUiChange) {
		uiChange = new UiChange() {

			@Override
			public void preUiChange(String requestTag) {
				getUiChange.preUiChange(requestTag);
			}

			@Override
			public void lateUiChange(Object result, Boolean isSuccess, String requestTag) {
				if (isSuccess) {
					String resultStr = (String) result;
					try {
						// A reply that is not a JSON object throws here; the error is printed and
						// the caller gets no callback.
						JSONObject jsonObject = new JSONObject(resultStr);
						JSONObject resultObject = AppUtil.getJsonObject(jsonObject, jsonName);
						if (resultObject != null) {
							if (resultObject.length() > 0) {
								Map<String, Object> map = AppUtil.JsonToMap(resultObject);
								getUiChange.lateUiChange(map);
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

	public void getString(final String url, final Map<String, String> params, final GetUiChange getUiChange) {
		uiChange = new UiChange() {

			@Override
			public void preUiChange(String requestTag) {
				getUiChange.preUiChange(requestTag);
			}

			@Override
			public void lateUiChange(Object result, Boolean isSuccess, String requestTag) {
				// Failures are dropped here, so the caller sees only successful raw results.
				if (isSuccess) {
					getUiChange.lateUiChange(result);
				}
			}
		};
		getDatas(url, params, uiChange);
	}

	/**
	 * Cancels just the most recent task started through this instance.
	 */
	public void cancelTask() {
		if (task != null) {
			AppUtil.cancelTask(task);
		}
	}

}
