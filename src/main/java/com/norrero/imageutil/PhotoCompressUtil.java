/*
 * Loads an image from a content uri in two passes. readBounds decodes only the header to learn the
 * size, then decode reads the stream again with a power-of-two inSampleSize, so the full-size
 * bitmap is never held in memory. getBitmapToMemory stops after sampling. getBitmapUploadBytes
 * also rescales to the exact size cap and compresses the result to JPEG. Each pass opens its own
 * stream through open and closes it in a finally block.
 */
package com.norrero.imageutil;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picked or cropped photo scaled down for showing, or scaled and JPEG-compressed for
 * uploading.
 */
public class PhotoCompressUtil {

	/**
	 * The photo at uri, scaled down by a power of two while it stays at least reqWidth x
	 * reqHeight.
	 */
	public static Bitmap getBitmapToMemory(Context context, Uri uri, ContentResolver cr,
			int reqWidth, int reqHeight) throws IOException {
		BitmapFactory.Options opts = readBounds(uri, cr);
		// A sample of 1 means full size. It stays 1 when either requested side is zero or
		// negative.
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// The sample doubles only while the next halving still meets both bounds. For
			// 4000x3000 with 1000x1000 requested, 2000x1500 fits, but 1000x750 fails on height, so
			// the sample is 2.
			while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		return decode(uri, cr, sample);
	}

	/**
	 * The photo at uri as JPEG bytes at quality, its longer side at most maxSize pixels. Null
	 * when it cannot be read.
	 */
	public static byte[] getBitmapUploadBytes(Context context, Uri uri, ContentResolver cr,
			int maxSize, int quality) {
		try {
			BitmapFactory.Options opts = readBounds(uri, cr);
			int longer = Math.max(opts.outWidth, opts.outHeight);
			int sample = 1;
			// This halves by the longer side only. For a longer side of 4000 with maxSize 1024,
			// 2000 passes and 1000 fails, so the sample is 2 and the decoded image is still above
			// the cap.
			while (longer / (sample * 2) >= maxSize) {
				sample *= 2;
			}
			Bitmap bm = decode(uri, cr, sample);
			int w = bm.getWidth();
			int h = bm.getHeight();
			// After sampling, the longer side lies between maxSize and twice that. This step
			// scales it to exactly maxSize and keeps the aspect ratio, so 2000x1500 becomes
			// 1024x768. Math.max(1, …) keeps a very thin image at least one pixel wide.
			if (Math.max(w, h) > maxSize) {
				float scale = (float) maxSize / Math.max(w, h);
				Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(w * scale)),
						Math.max(1, Math.round(h * scale)), true);
				// createScaledBitmap can return the same bitmap, so the source is recycled only
				// when a new one was made.
				if (scaled != bm) {
					bm.recycle();
				}
				bm = scaled;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
			// Only the bytes are returned, so the bitmap is freed as soon as it is compressed.
			bm.recycle();
			return out.toByteArray();
		} catch (IOException e) {
			// Failures from open, readBounds and decode all arrive as IOException and become a
			// null result here.
			e.printStackTrace();
			return null;
		}
	}

	private static BitmapFactory.Options readBounds(Uri uri, ContentResolver cr) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream in = open(uri, cr);
		try {
			BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
		// A bounds-only decode returns no bitmap. Unreadable data leaves the sizes at zero or
		// below, and the check turns that into an IOException before any sampling uses them.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			throw new IOException("not a picture: " + uri);
		}
		return opts;
	}

	private static Bitmap decode(Uri uri, ContentResolver cr, int sample) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		InputStream in = open(uri, cr);
		Bitmap bm;
		try {
			bm = BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
		if (bm == null) {
			throw new IOException("cannot decode " + uri);
		}
		return bm;
	}

	private static InputStream open(Uri uri, ContentResolver cr) throws IOException {
		// A null uri or a null stream from the resolver is reported as FileNotFoundException,
		// which the callers treat like any other IOException.
		if (uri == null) {
			throw new FileNotFoundException("no picture");
		}
		InputStream in = cr.openInputStream(uri);
		if (in == null) {
			throw new FileNotFoundException("cannot open " + uri);
		}
		return in;
	}
}
