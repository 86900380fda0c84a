/*
 * Stand-in for the de.belrovo.polish Android host layer (a renamed J2ME Polish for Android, served
 * by no registry): an image over an Android Bitmap. "/x.png" names a class path resource, so
 * images load with no activity.
 */
package de.belrovo.polish.android.lcdui;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Image {
	private final Bitmap m_bitmap;

	public Image(Bitmap bitmap) {
		m_bitmap = bitmap;
	}

	/** Throws IOException when there is no such resource or it is no image. */
	public static Image createImage(String name) throws IOException {
		InputStream in = Image.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("No image resource " + name);
		}
		try {
			return createImage(in);
		} finally {
			in.close();
		}
	}

	public static Image createImage(InputStream in) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		if (bitmap == null) {
			throw new IOException("Not an image");
		}
		return new Image(bitmap);
	}

	/** Throws IllegalArgumentException when the bytes are no image. */
	public static Image createImage(byte[] data, int offset, int length) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		if (bitmap == null) {
			throw new IllegalArgumentException("Not an image");
		}
		return new Image(bitmap);
	}

	public int getWidth() {
		return m_bitmap.getWidth();
	}

	public int getHeight() {
		return m_bitmap.getHeight();
	}

	public Bitmap getBitmap() {
		return m_bitmap;
	}
}
