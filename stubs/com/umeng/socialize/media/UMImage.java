// Stand-in for the share SDK (not served by any registry here): the picture attached to a share,
// given as a URL or as a resource id (nothing reads it back, so none is kept).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String imageUrl) {
	}

	public UMImage(Context context, int resId) {
	}

	public void setTargetUrl(String targetUrl) {
	}
}
