package com.app.jiaxiao.api;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** POST requests (form-encoded, with userId as GetApi adds it); the answer is the UTF-8 body. */
public class PostApi {

	public String getDataString(String url, Map<String, String> params) throws Exception {
		HttpURLConnection conn = GetApi.open(url);
		try {
			// Output mode and the method must be set before getOutputStream, which starts the
			// request.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(GetApi.encode(params).getBytes(StandardCharsets.UTF_8));
			out.close();
			return GetApi.read(conn);
		} finally {
			conn.disconnect();
		}
	}
}
