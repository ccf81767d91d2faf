package com.talnodex.ttec;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the stored user info and the image loader before the first screen opens.
 */
public class TtecApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ConfigInfo.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
