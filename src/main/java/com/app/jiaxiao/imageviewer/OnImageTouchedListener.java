/*
 * Single no-argument callback fired when an image is touched.
 */
package com.app.jiaxiao.imageviewer;

public interface OnImageTouchedListener {
	public void onImageTouched();
}
