/*
 * loadImage records the newest url per view, downloads and decodes on a three-thread pool, then
 * posts to the main thread, where that record decides whether the bitmap is used. The map has weak
 * keys so dropped views fall out, and its own lock guards it because both threads touch it.
 */
package com.app.jiaxiao.imageutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.app.jiaxiao.api.GetApi;
import com.app.jiaxiao.util.AppUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads network images off the main thread, scaled down towards imageSize px (0 = full size), and
 * sets each on its view unless the view has since been given another url (recycled rows).
 */
public class ImageFetcher {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "ImageFetcher");
		t.setDaemon(true);
		return t;
	});

	private final int mImageSize;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

	public ImageFetcher(int imageSize) {
		mImageSize = imageSize;
	}

	/** A null or empty url leaves the view as it is. */
	public void loadImage(final String url, final ImageView imageView) {
		if (AppUtil.isEmpty(url)) {
			return;
		}
		synchronized (mRequests) {
			mRequests.put(imageView, url);
		}
		EXECUTOR.execute(() -> {
			final Bitmap bitmap = download(url);
			// A failed download leaves the view and its entry as they were.
			if (bitmap == null) {
				return;
			}
			mHandler.post(() -> {
				synchronized (mRequests) {
					// A newer url was set for this view, so this stale bitmap is dropped.
					if (!url.equals(mRequests.get(imageView))) {
						return;
					}
					mRequests.remove(imageView);
				}
				imageView.setImageBitmap(bitmap);
			});
		});
	}

	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = GetApi.open(url);
			InputStream in = conn.getInputStream();
			byte[] data = in.readAllBytes();
			in.close();
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (mImageSize > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int sample = 1;
				// Doubles while both halved sides stay at least imageSize; 1600x1200 at 300 goes
				// 2, then 4, stops at 200, giving 400x300.
				while (options.outWidth / (sample * 2) >= mImageSize && options.outHeight / (sample * 2) >= mImageSize) {
					sample *= 2;
				}
				// Fresh options, so the real decode does not keep inJustDecodeBounds.
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
