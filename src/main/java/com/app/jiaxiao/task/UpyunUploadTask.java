/*
 * Uploads each file path passed to execute to an UpYun bucket and collects one reply string per
 * file. For each path it builds a dated save key, signs a policy for that key with the API key,
 * and calls Uploader.upload.
 */
package com.app.jiaxiao.task;

import com.app.jiaxiao.Constants;
import com.app.jiaxiao.base.BaseTask;
import com.app.jiaxiao.entiy.ErrorType;
import com.app.jiaxiao.util.upyun.UpYunUtils;
import com.app.jiaxiao.util.upyun.Uploader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UpyunUploadTask extends BaseTask<String, Void, List<String>> {

	private String bucket;
	private String apikey;

	public UpyunUploadTask(UiChange uiChange, String bucket, String apikey) {
		super(uiChange);
		this.bucket = bucket;
		this.apikey = apikey;
	}

	@Override
	protected List<String> doInBackground(String... para) {
		// With an error already recorded, nothing is uploaded and null is returned.
		if (errorType != null) {
			return null;
		}
		List<String> list = null;
		try {
			list = new ArrayList<>();
			for (int i = 0; i < para.length; i++) {
				Calendar calendar = Calendar.getInstance();
				// Calendar.MONTH counts from zero, so a month index of 2 is written as 3. Month
				// and day are not zero-padded.
				StringBuffer saveKey = new StringBuffer()
						.append(File.separator).append(calendar.get(Calendar.YEAR)).append(File.separator).append(calendar.get(Calendar.MONTH) + 1).append(File.separator)
						.append(calendar.get(Calendar.DAY_OF_MONTH)).append(File.separator)
						.append(System.currentTimeMillis()).append(".jpg"); // *文件保存路径与文件名*
				// 根据表单api参数和请求的资源类型，计算policy 和 signature信息。
				String policy = UpYunUtils.makePolicy(saveKey.toString(), Constants.EXPIRATION, bucket);
				String signature = UpYunUtils.signature(policy + "&" + apikey); // 根据表单api参数、(请求资源的)路径，计算sign信息，用来验证表单的合法性。
				// *开始处理上传*
				String resultStr = Uploader.upload(policy, signature, bucket, para[i]);
				list.add(resultStr);
			}
		} catch (Exception e) {
			// Any failure stops the loop, but the returned list still holds the replies for files
			// uploaded before it, and errorType -3 marks the error.
			errorType = new ErrorType(-3, "上传图片失败！");
			e.printStackTrace();
		}
		return list;
	}
}
