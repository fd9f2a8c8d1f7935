package com.app.jiaxiao.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.jiaxiao.base.BaseTask;
import com.app.jiaxiao.view.EditTextOrangeFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Null-safe helpers for strings, server JSON, toasts and dialogs. */
public class AppUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isCheckString(String str, String regex) {
		// matches needs the whole string to fit the regex. Null is false.
		return str != null && str.matches(regex);
	}

	/** 支付宝账号：11位手机号或邮箱 */
	public static boolean isAlipayAccount(String str) {
		return isCheckString(str, "\\d{11}") || isCheckString(str, "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
	}

	/**
	 * With the system property jiaxiao.server set, scheme, host and port of an http(s) url are
	 * replaced by it; otherwise the url is returned unchanged.
	 */
	public static String toServer(String url) {
		String server = System.getProperty("jiaxiao.server");
		if (isEmpty(server) || url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return path < 0 ? server : server + url.substring(path);
	}

	// ---------- JSON ----------

	/** The object under key, or null. */
	public static JSONObject getJsonObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	/** Non-null and holding at least one key; never calls toString, as objects may hold themselves. */
	public static boolean jsonIsNotEmpty(JSONObject json) {
		return json != null && json.length() > 0;
	}

	/** The "data" object of a response body, or null. */
	public static JSONObject getDataJson(String str) {
		if (isEmpty(str)) {
			return null;
		}
		try {
			// A body that is not JSON, or has no "data" object, gives null.
			return new JSONObject(str).optJSONObject("data");
		} catch (Exception e) {
			return null;
		}
	}

	/** The array under key; an empty array when absent. */
	public static JSONArray getJsonArray(JSONObject json, String key) {
		JSONArray array = json == null ? null : json.optJSONArray(key);
		// An absent or non-array value gives a new empty array, so callers can loop without a null
		// check.
		return array == null ? new JSONArray() : array;
	}

	/** The array under key of the top-level object of str; an empty array when absent. */
	public static JSONArray getJsonArray(String str, String key) {
		try {
			// Any parse failure gives an empty array.
			return getJsonArray(new JSONObject(str), key);
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	/** The int under key; -1 when absent, so a missing errorcode never reads as success. */
	public static int getJsonIntegerValue(JSONObject json, String key) {
		return json == null ? -1 : json.optInt(key, -1);
	}

	public static long getJsonLongValue(JSONObject json, String key) {
		// 0 when absent or not a number.
		return json == null ? 0 : json.optLong(key, 0);
	}

	/** The string under key; "" when absent or null. */
	public static String getJsonStringValue(JSONObject json, String key) {
		// Without the isNull check, optString would return the text "null" for a JSON null.
		return json == null || json.isNull(key) ? "" : json.optString(key);
	}

	public static boolean getJsonBooleanValue(JSONObject json, String key, boolean defValue) {
		return json == null ? defValue : json.optBoolean(key, defValue);
	}

	/** Objects become maps and arrays lists, at every depth; JSON null becomes null. */
	public static Map<String, Object> JsonToMap(JSONObject json) {
		if (json == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// A HashMap, so the JSON key order is not kept.
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toJava(json.opt(key)));
		}
		return map;
	}

	/** The objects of the array as maps. */
	public static List<Map<String, Object>> JsonArrayToList(JSONArray array) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Elements that are not objects are skipped. array must not be null.
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add(JsonToMap(item));
			}
		}
		return list;
	}

	private static Object toJava(Object value) {
		if (value instanceof JSONObject) {
			return JsonToMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.opt(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}

	// ---------- Map ----------

	/** The value under key as text; "" when the map or value is null. */
	public static String getString(Map<String, ?> map, String key) {
		Object value = map == null ? null : map.get(key);
		// Numbers and booleans become their text. For example, Double 3.0 becomes "3.0".
		return value == null ? "" : String.valueOf(value);
	}

	/** The value under key as an int (numbers or numeric text); 0 when absent or not a number. */
	public static int getInteger(Map<String, ?> map, String key) {
		Object value = map == null ? null : map.get(key);
		if (value instanceof Number) {
			// intValue truncates: 3.9 becomes 3.
			return ((Number) value).intValue();
		}
		try {
			// "12.7" becomes 12, and " 8 " becomes 8. An absent value reads as "", which fails to
			// parse and gives 0. Numbers beyond the int range clamp to Integer.MAX_VALUE or
			// MIN_VALUE.
			return (int) Double.parseDouble(getString(map, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------- UI ----------

	public static void showShortMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * The same as a short message. Gravity keeps the system default.
	 */
	public static void showRadiusToast(Context context, String msg) {
		showShortMessage(context, msg);
	}

	public static void showRadiusToast(Context context, String msg, int gravity, int xOffset, int yOffset) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}

	/**
	 * Price dialog for target, prefilled with content. A price outside low..high (when both are
	 * set) shows the dialog's warning and is not taken; otherwise it is written into target as
	 * "￥price" (empty clears it) and the dialog closes.
	 */
	public static void showDialog(Context context, String title, String content, final EditTextOrangeFrame target, final int low, final int high) {
		ShowQuoteDialog.dialog(context, title, content, 240, 220, new ShowQuoteDialog.DialogOnClick() {

			@Override
			public void confirmOnClick(Dialog dialog, CharSequence text, TextView priceText) {
				String price = text.toString();
				if (isNotEmpty(price)) {
					int value = Integer.valueOf(price);
					// The range check applies only when both bounds are above 0. For example, low
					// 100 with high 0 accepts any price.
					if (low > 0 && high > 0 && (value < low || value > high)) {
						priceText.setVisibility(View.VISIBLE);
						return;
					}
					// The ￥ sign is drawn two steps smaller than the price.
					target.setEditText(Html.fromHtml("<small><small>￥</small></small>" + price));
				} else {
					target.setEditText("");
				}
				// Reached only for an accepted or empty price. A price out of range keeps the
				// dialog open.
				dialog.dismiss();
			}
		}).show();
	}

	/** Asks msg with two buttons: "去报价" runs first, "直接提交" runs second; both close it. */
	public static void showCancelDialog(Context context, String msg, final View.OnClickListener first, final View.OnClickListener second) {
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setNegativeButton("去报价", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The clicked dialog button is passed as the view. first and second must
						// not be null.
						first.onClick(((AlertDialog) dialog).getButton(which));
					}
				})
				.setPositiveButton("直接提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						second.onClick(((AlertDialog) dialog).getButton(which));
					}
				})
				.show();
	}

	public static void cancelTask(BaseTask<?, ?, ?> task) {
		if (task != null) {
			task.cancel();
		}
	}

	public static int convertDpToPx(float dp) {
		// Adding 0.5 rounds to the nearest pixel. For example, 3 dp at density 1.5 is 4.5, which
		// becomes 5. System metrics ignore app-level configuration overrides.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()) + 0.5f);
	}

	public static int convertSpToPx(float sp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics()) + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Opens the dialer with the number filled in. */
	public static void dialPhone(Context context, String phone) {
		// ACTION_DIAL only fills in the dialer and needs no call permission.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}
}
