// Stand-in for the share SDK (not served by any registry here): what is shared to one platform
// (title, text, link, picture: none is kept, nothing reads them). Each subclass names its platform.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

	public abstract SHARE_MEDIA getTargetPlatform();

	public void setTitle(String title) {
	}

	public void setShareContent(String shareContent) {
	}

	public void setTargetUrl(String targetUrl) {
	}

	public void setShareImage(UMImage image) {
	}

	/** Same as setShareImage. */
	public void setShareMedia(UMImage image) {
	}
}
