// Stand-in for the share SDK (not served by any registry here): the share targets the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, WEIXIN, WEIXIN_CIRCLE, QZONE
}
