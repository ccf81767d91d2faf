// Stand-in for the share SDK (not served by any registry here): what is shared to one platform
// (title, text, link, picture). Each subclass names its platform.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

	private String title;
	private String shareContent;
	private String targetUrl;
	private UMImage image;

	public abstract SHARE_MEDIA getTargetPlatform();

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	/** The link set on the content, else the one set on its picture, else null. */
	public String getTargetUrl() {
		if (targetUrl == null && image != null) {
			return image.getTargetUrl();
		}
		return targetUrl;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	/** Same as setShareImage. */
	public void setShareMedia(UMImage image) {
		this.image = image;
	}

	public UMImage getShareImage() {
		return image;
	}
}
