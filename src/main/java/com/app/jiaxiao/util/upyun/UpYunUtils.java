package com.app.jiaxiao.util.upyun;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

/** Policy and signature of an Upyun form upload. */
public class UpYunUtils {

	/** Base64 of the JSON {"save-key", "expiration", "bucket"}. */
	public static String makePolicy(String saveKey, long expiration, String bucket) throws Exception {
		JSONObject policy = new JSONObject();
		policy.put("save-key", saveKey);
		policy.put("expiration", expiration);
		policy.put("bucket", bucket);
		return Base64.encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** Lowercase hex MD5 of str. */
	public static String signature(String str) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, md5));
	}
}
