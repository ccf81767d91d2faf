package com.talnodex.ttec;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Holds the app's one share service. Screens set the content of each platform on mController and
 * show CustomShareBoard, which shares it.
 */
public class UMengSocialShare {

	public static UMSocialService mController;

	private static UMengSocialShare instance;

	private UMengSocialShare() {
	}

	/** Makes sure the instance and mController exist. */
	public static UMengSocialShare getInstance() {
		if (instance == null) {
			instance = new UMengSocialShare();
		}
		if (mController == null) {
			mController = new UMSocialService();
		}
		return instance;
	}

	/** Called when the main screen is created. */
	public static void init(Activity activity) {
		getInstance();
	}

	/** Signs every platform out (the app is being left). */
	public static void deleteOauth() {
		if (mController == null) {
			return;
		}
		for (SHARE_MEDIA platform : SHARE_MEDIA.values()) {
			mController.deleteOauth(platform);
		}
	}
}
