// Stand-in for the share SDK (not served by any registry here): the picture attached to a share,
// given as a URL or as a resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private String imageUrl;
	private int resId;
	private String targetUrl;

	public UMImage(Context context, String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	/** Null when the image is a resource. */
	public String getImageUrl() {
		return imageUrl;
	}

	/** 0 when the image is a URL. */
	public int getResId() {
		return resId;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
