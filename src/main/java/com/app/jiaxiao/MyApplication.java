package com.app.jiaxiao;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.app.jiaxiao.entiy.BankAccount;
import com.app.jiaxiao.entiy.Coach;
import com.app.jiaxiao.entiy.User;
import com.baidu.location.BDLocation;

import org.json.JSONObject;

/**
 * The Application, and the app-wide state: the preferences and the getters over the entries that
 * User, Coach, BankAccount and the screens write.
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate. Every static getter below reads it, so none may run before the Application
	 * is created.
	 */
	public static SharedPreferences config;
	public static Context mContext;
	public static BDLocation location;

	@Override
	public void onCreate() {
		super.onCreate();
		// getImeiCode uses this context for its system service and content resolver.
		mContext = this;
		config = getSharedPreferences("jiaxiao_config", Context.MODE_PRIVATE);
	}

	/** Ends the app; callers finish their activity first. */
	@Override
	public void onTerminate() {
		super.onTerminate();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** The stored entry as JSON, or null when it is absent or not JSON. */
	private static JSONObject getJson(String key) {
		String str = config.getString(key, null);
		if (str == null) {
			return null;
		}
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			return null;
		}
	}

	/** The coach id, or -1 when no user is stored. */
	public static int getUserId() {
		JSONObject user = getJson("user");
		return user == null ? -1 : user.optInt("userId", -1);
	}

	public static int getUserStatus() {
		JSONObject user = getJson("user");
		// Read from the key userStats, and -1 when no user is stored. RegistStepTwoActivity treats
		// 5 as a failed review.
		return user == null ? -1 : user.optInt("userStats", -1);
	}

	public static int getAttentionCount() {
		JSONObject user = getJson("user");
		// Gives 0 rather than -1 when no user is stored.
		return user == null ? 0 : user.optInt("attentionCount", 0);
	}

	public static User getUser() {
		JSONObject user = getJson("user");
		return user == null ? null : User.constructItem(user);
	}

	public static Coach getCoach() {
		JSONObject coach = getJson("coach");
		return coach == null ? null : Coach.constructItem(coach);
	}

	public static String getCoachName() {
		JSONObject coach = getJson("coach");
		// Gives an empty string, never null, whether the coach or its name is missing.
		return coach == null ? "" : coach.optString("name");
	}

	public static int getFahrschuleId() {
		JSONObject coach = getJson("coach");
		return coach == null ? -1 : coach.optInt("FahrschuleId", -1);
	}

	public static BankAccount getBankAccount() {
		JSONObject bank = getJson("bankAccount");
		return bank == null ? null : BankAccount.constructItem(bank);
	}

	public static boolean getIsFirst() {
		// Stays true until something stores false under isFirst.
		return config.getBoolean("isFirst", true);
	}

	/** The device id, or ANDROID_ID where the device id is not given out (API 29+). */
	public static String getImeiCode() {
		String code = null;
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			code = tm.getDeviceId();
		} catch (Exception e) {
		}
		// This covers both a thrown exception and a null or empty device id.
		if (code == null || code.length() == 0) {
			code = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return code;
	}

	/** The chosen county id, or -1 when none is chosen. */
	public static int getCountyId() {
		try {
			// An absent or empty countyId fails to parse and gives -1.
			return Integer.parseInt(config.getString("countyId", ""));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static String getNowCountyId() {
		// This is the same entry as getCountyId, as the raw string, and empty when no county is
		// chosen.
		return config.getString("countyId", "");
	}

	public static String getNowCity() {
		// SearchProvinceActivity stores the city without the trailing 市.
		return config.getString("city", "");
	}

	public static String getNowDistrict() {
		return config.getString("district", "");
	}

	public static String getNowProvice() {
		return config.getString("province", "");
	}

	public static String getMySchoolName() {
		return config.getString("myschoolname", "");
	}

	public static String getMySchoolAddress() {
		return config.getString("myschoolAddress", "");
	}

	public static String getMyCarmodel() {
		return config.getString("mycarmodel", "");
	}
}
