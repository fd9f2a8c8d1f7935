package com.app.jiaxiao;

public class Constants {
	// 又拍云表单上传
	public static final String UPYUN_BUCKET = "jiaxiao";
	public static final String UPYUN_API_KEY = "jiaxiao-form-api-key";
	/**
	 * Upload results give a path; this prefix turns it into the stored image URL.
	 */
	public static final String UPYUN_DOMAIN = "http://jiaxiao.b0.upaiyun.com";
	/** Policy expiry, epoch seconds: ten minutes after the class is loaded. */
	public static final long EXPIRATION = System.currentTimeMillis() / 1000 + 600;
}
