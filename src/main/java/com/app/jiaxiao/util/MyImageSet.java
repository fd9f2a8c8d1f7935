package com.app.jiaxiao.util;

import android.widget.ImageView;

import com.app.jiaxiao.imageutil.ImageFetcher;

/** Loads banner images at full size, for views not owned by one screen's fetcher. */
public class MyImageSet {

	private static ImageFetcher sFetcher;

	public static void loadImage(String url, ImageView imageView) {
		if (sFetcher == null) {
			sFetcher = new ImageFetcher(0);
		}
		sFetcher.loadImage(url, imageView);
	}
}
