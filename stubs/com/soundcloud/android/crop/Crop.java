// Small working replacement for the image crop library (not served by any registry here): builds the
// request and starts CropImageActivity for a result, which crops the source picture into the
// destination Uri and answers RESULT_OK with the destination under MediaStore.EXTRA_OUTPUT, or
// RESULT_CANCELED with no data.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class Crop {

	static final String EXTRA_SQUARE = "square";

	private final Intent intent = new Intent();

	private Crop(Uri source, Uri destination) {
		intent.setData(source);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
	}

	/** The destination may be the source itself. */
	public static Crop of(Uri source, Uri destination) {
		return new Crop(source, destination);
	}

	/** Keeps the largest centred square instead of the whole picture. */
	public Crop asSquare() {
		intent.putExtra(EXTRA_SQUARE, true);
		return this;
	}

	public void start(Activity activity, int requestCode) {
		intent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
}
