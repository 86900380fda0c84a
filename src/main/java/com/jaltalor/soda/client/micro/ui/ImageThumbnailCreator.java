package com.jaltalor.soda.client.micro.ui;

import de.belrovo.polish.android.lcdui.Image;

/**
 * Sizes for thumbnails: an image shrunk, keeping its aspect, to fit a box. A box side of -1 (or
 * any value below 1) is unbounded; an image that fits already keeps its size.
 */
public class ImageThumbnailCreator {

	public static class Size {
		public int width;
		public int height;

		public Size() {
		}

		public Size(int height, int width) {
			this.height = height;
			this.width = width;
		}
	}

	/**
	 * The size of image fitted to max.
	 */
	public static Size thumbnailSize(Image image, Size max) {
		return scaleDimensions(new Size(image.getHeight(), image.getWidth()), max);
	}

	/**
	 * original shrunk by the one factor that makes both sides fit max; no side becomes less than
	 * 1.
	 */
	public static Size scaleDimensions(Size original, Size max) {
		double scale = 1.0;
		if (max.width > 0 && original.width > max.width) {
			scale = (double) max.width / original.width;
		}
		if (max.height > 0 && original.height > max.height) {
			scale = Math.min(scale, (double) max.height / original.height);
		}
		if (scale == 1.0) {
			return new Size(original.height, original.width);
		}
		return new Size(Math.max(1, (int) (original.height * scale)),
				Math.max(1, (int) (original.width * scale)));
	}
}
