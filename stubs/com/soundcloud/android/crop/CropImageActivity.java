// Small working replacement for the image crop library (not served by any registry here): the screen
// Crop starts. It reads the whole source picture (so the destination may be the same file), decodes it
// with its longer side cut to at most MAX_SIDE, keeps the centred square when asked, writes it as JPEG
// to the destination and finishes with RESULT_OK and the destination under MediaStore.EXTRA_OUTPUT;
// when the source can't be read or decoded, or the destination written, with RESULT_CANCELED and no data.
package com.soundcloud.android.crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

public class CropImageActivity extends Activity {

	static final int MAX_SIDE = 2048;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		Uri source = request.getData();
		Uri destination = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			Bitmap picture = decode(read(source));
			if (request.getBooleanExtra(Crop.EXTRA_SQUARE, false)) {
				int side = Math.min(picture.getWidth(), picture.getHeight());
				picture = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
						(picture.getHeight() - side) / 2, side, side);
			}
			write(picture, destination);
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, destination));
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private byte[] read(Uri source) throws IOException {
		if (source == null) {
			throw new IOException("no picture to crop");
		}
		InputStream in = ContentResolver.SCHEME_FILE.equals(source.getScheme())
				? new FileInputStream(source.getPath()) : getContentResolver().openInputStream(source);
		if (in == null) {
			throw new IOException("can't open " + source);
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}

	private static Bitmap decode(byte[] data) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (picture == null) {
			throw new IOException("not a picture");
		}
		return picture;
	}

	private void write(Bitmap picture, Uri destination) throws IOException {
		if (destination == null) {
			throw new IOException("no destination");
		}
		OutputStream out;
		if (ContentResolver.SCHEME_FILE.equals(destination.getScheme())) {
			File file = new File(destination.getPath());
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
		} else {
			out = getContentResolver().openOutputStream(destination);
			if (out == null) {
				throw new IOException("can't open " + destination);
			}
		}
		try {
			if (!picture.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("can't write " + destination);
			}
		} finally {
			out.close();
		}
	}
}
