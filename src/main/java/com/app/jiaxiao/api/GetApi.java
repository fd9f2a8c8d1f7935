package com.app.jiaxiao.api;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.entiy.User;
import com.app.jiaxiao.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * GET requests to the server. Every request carries the stored coach as userId (when there is
 * one); the answer is the UTF-8 body.
 */
public class GetApi {

	public String getDataString(String url, Map<String, String> params) throws Exception {
		String query = encode(params);
		// No '?' is appended when the query is empty, that is, when there are no params and no
		// stored userId.
		String full = query.length() == 0 ? url : url + "?" + query;
		HttpURLConnection conn = open(full);
		try {
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** data of the answer as a map (the caller passes jsonName ""). */
	public Map<String, Object> getData(String url, Map<String, String> params, String jsonName) throws Exception {
		// jsonName is not read. A body that is not JSON, or has no "data" object, yields null
		// rather than an empty map.
		return AppUtil.JsonToMap(AppUtil.getDataJson(getDataString(url, params)));
	}

	/** The objects of the array data[jsonName] of the answer. */
	public List<Map<String, Object>> getDataList(String url, Map<String, String> params, String jsonName) throws Exception {
		JSONObject data = AppUtil.getDataJson(getDataString(url, params));
		// A missing "data" object or array gives an empty list, never null.
		return AppUtil.JsonArrayToList(AppUtil.getJsonArray(data, jsonName));
	}

	/** Checks the phone code (params phone, code) and stores the answer as the user. */
	public User validateCodeOfRegister(Map<String, String> params) throws Exception {
		String body = getDataString("http://app.example/jiaxiao/validateCodeOfRegister.do", params);
		// The whole body is parsed, not its "data". A body that is not JSON throws JSONException.
		return User.constructUser(new JSONObject(body));
	}

	/** A connection to url, through the server setting. */
	public static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(AppUtil.toServer(url)).openConnection();
		// Both timeouts are in milliseconds: 10 s to connect, 20 s for each read.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		return conn;
	}

	/** URL-encoded form of params plus userId. */
	static String encode(Map<String, String> params) throws Exception {
		// LinkedHashMap keeps the caller's order. A userId already in params is overwritten by the
		// stored one but keeps its place.
		Map<String, String> all = new LinkedHashMap<String, String>();
		if (params != null) {
			all.putAll(params);
		}
		if (MyApplication.getUserId() > 0) {
			all.put("userId", String.valueOf(MyApplication.getUserId()));
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : all.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// A null value is sent as an empty "key=" pair, not dropped.
			String value = e.getValue() == null ? "" : e.getValue();
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}

	public static String read(HttpURLConnection conn) throws IOException {
		// HttpURLConnection throws here for a status of 400 or above, so error bodies never reach
		// callers.
		InputStream in = conn.getInputStream();
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
