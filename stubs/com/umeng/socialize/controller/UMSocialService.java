// Stand-in for the share and sign-in SDK (not served by any registry here). It keeps the content set
// for each platform; sharing it reports success to the listener on the main thread, or an error when
// nothing was set for the platform. Nothing leaves the device; there is no sign-in to delete.
package com.umeng.socialize.controller;

import java.util.EnumMap;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

	/** eCode of a share that was made. */
	public static final int SHARE_OK = 200;
	/** eCode of a share to a platform that has no content set. */
	public static final int SHARE_NO_CONTENT = -1;

	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode);
	}

	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

	public SocializeConfig getConfig() {
		return config;
	}

	/** Sets the content for the platform the content is meant for, replacing the earlier one. */
	public void setShareMedia(BaseShareContent content) {
		contents.put(content.getTargetPlatform(), content);
	}

	/** Shares the platform's content: onStart now, onComplete posted to the main thread. */
	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		final boolean shared = contents.get(platform) != null;
		if (listener == null) {
			return;
		}
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, shared ? SHARE_OK : SHARE_NO_CONTENT);
			}
		});
	}

	public void deleteOauth(SHARE_MEDIA platform) {
	}
}
