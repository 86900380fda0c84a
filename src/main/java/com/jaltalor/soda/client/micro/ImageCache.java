/*
 * Loads images from application resources and keeps them in one static Hashtable keyed by resource
 * name, optionally resized once when first loaded. Every load method shares the same
 * lookup-or-create steps and the same access counter: every 20th successful call sweeps out
 * entries whose last-access time is more than two minutes old. The key is the name alone, so
 * whichever method first loads a name fixes the stored size until that entry is swept. The grid,
 * scaled and message icon helpers choose a file name and a target size from the screen DPI and
 * screen size, then delegate to these loaders.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.android.AndroidMidlet;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Display;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ImageCache {
	/**
	 * Cache entry holding an image plus the time it was last touched and a touch count.
	 */
	private static class CachedImage {

		private Image image;
		private Date lastAccessed = null;
		private int accessCount = 0;

		public CachedImage(Image nImage) {
			image = nImage;
		}

		/**
		 * Both updates happen together, so an entry that has been touched once always has a
		 * non-null lastAccessed.
		 */
		public void incrementAccessCount() {
			accessCount++;
			lastAccessed = new Date();
		}

		public int getAccessCount() {
			return accessCount;
		}

		public Image getImage() {
			return image;
		}

		public Date getLastAccessed() {
			return lastAccessed;
		}
	}

	/**
	 * Two minutes in milliseconds (2 * 60 * 1000 = 120000); older entries are dropped by a sweep.
	 */
	private static final int IMAGE_CACHE_CLEANUP_AGE_LIMIT = 2 * 60 * 1000;
	/**
	 * A sweep runs when the shared counter is a multiple of this, i.e. on the 20th, 40th, 60th
	 * call and so on.
	 */
	private static final int IMAGE_CACHE_CLEANUP_ACCESS_COUNT = 20;
	/**
	 * Counts successful calls to every load method together, so a sweep can be triggered by any of
	 * them.
	 */
	private static int m_imageCacheAccess = 0;

	/**
	 * Maps a resource name String to its CachedImage; each stored entry has had
	 * incrementAccessCount called before it is put.
	 */
	private static Hashtable m_imageCache = new Hashtable();

	public static boolean highResScreen() {
		// True if either side is at least 400 pixels, so a 480x320 screen counts but 320x240 does
		// not.
		return (Display.getScreenWidth() >= 400 || Display.getScreenHeight() >= 400);
	}

	public static Image loadImage(String imageName) {

		// Cache hits do not call incrementAccessCount, so an entry's age is measured from when it
		// was first loaded.
		CachedImage cachedImage = (CachedImage) m_imageCache.get(imageName);

		// if there is no image in cache
		if (cachedImage == null) {
			try {
				Image image = Image.createImage(imageName);
				cachedImage = new CachedImage(image);
				cachedImage.incrementAccessCount();
				m_imageCache.put(imageName, cachedImage);

			} catch (IOException e) {
				// A failed load returns null before the counter increments, so failures never
				// trigger a sweep.
				return null;
			}
		}
		m_imageCacheAccess++;
		// every IMAGE_CACHE_CLEANUP_ACCESS_COUNT accesses, drop entries older than the age limit
		if ((m_imageCacheAccess % IMAGE_CACHE_CLEANUP_ACCESS_COUNT) == 0) {
			// Example: at time 500000 the limit is 380000, and any entry last accessed before that
			// is removed.
			long ageLimit = (new Date()).getTime() - IMAGE_CACHE_CLEANUP_AGE_LIMIT;
			Enumeration iter = m_imageCache.keys();
			// Keys are gathered first and removed in a second pass, so the Hashtable is not
			// changed while its key Enumeration is still being walked.
			Vector keysToRemove = new Vector();
			while (iter.hasMoreElements()) {
				String key = (String) iter.nextElement();
				CachedImage cached = (CachedImage) m_imageCache.get(key);

				if (cached.getLastAccessed().getTime() < ageLimit) {
					keysToRemove.addElement(key);
				}
			}

			Enumeration removeIter = keysToRemove.elements();
			while (removeIter.hasMoreElements()) {
				m_imageCache.remove(removeIter.nextElement());
			}
		}
		// The image comes from the local reference, so it is still returned even if this same
		// sweep just removed its entry.
		return cachedImage.getImage();
	}

	public static Image loadReScaledImage(String imageName, int newImageWidth) {

		CachedImage cachedImage = (CachedImage) m_imageCache.get(imageName);

		// if there is no image in cache
		if (cachedImage == null) {
			try {
				Image image = Image.createImage(imageName);
				// The one width is used for both sides, so the result is always square, e.g.
				// 48x48.
				image=ImageUtils.resizeImage(image, newImageWidth, newImageWidth);
				cachedImage = new CachedImage(image);
				cachedImage.incrementAccessCount();
				m_imageCache.put(imageName, cachedImage);

			} catch (IOException e) {
				return null;
			}
		}
		m_imageCacheAccess++;
		// every IMAGE_CACHE_CLEANUP_ACCESS_COUNT accesses, drop entries older than the age limit
		if ((m_imageCacheAccess % IMAGE_CACHE_CLEANUP_ACCESS_COUNT) == 0) {
			long ageLimit = (new Date()).getTime() - IMAGE_CACHE_CLEANUP_AGE_LIMIT;
			Enumeration iter = m_imageCache.keys();
			Vector keysToRemove = new Vector();
			while (iter.hasMoreElements()) {
				String key = (String) iter.nextElement();
				CachedImage cached = (CachedImage) m_imageCache.get(key);

				if (cached.getLastAccessed().getTime() < ageLimit) {
					keysToRemove.addElement(key);
				}
			}

			Enumeration removeIter = keysToRemove.elements();
			while (removeIter.hasMoreElements()) {
				m_imageCache.remove(removeIter.nextElement());
			}
		}
		return cachedImage.getImage();
	}

	public static Image loadReScaledImage(String imageName, int newImageWidth, int newImageheight) {

		CachedImage cachedImage = (CachedImage) m_imageCache.get(imageName);

		// if there is no image in cache
		if (cachedImage == null) {
			try {
				Image image = Image.createImage(imageName);
				// Resized to exactly the given width and height; aspect ratio is not preserved.
				image=ImageUtils.resizeImage(image, newImageWidth, newImageheight);
				cachedImage = new CachedImage(image);
				cachedImage.incrementAccessCount();
				m_imageCache.put(imageName, cachedImage);

			} catch (IOException e) {
				return null;
			}
		}
		m_imageCacheAccess++;
		// every IMAGE_CACHE_CLEANUP_ACCESS_COUNT accesses, drop entries older than the age limit
		if ((m_imageCacheAccess % IMAGE_CACHE_CLEANUP_ACCESS_COUNT) == 0) {
			long ageLimit = (new Date()).getTime() - IMAGE_CACHE_CLEANUP_AGE_LIMIT;
			Enumeration iter = m_imageCache.keys();
			Vector keysToRemove = new Vector();
			while (iter.hasMoreElements()) {
				String key = (String) iter.nextElement();
				CachedImage cached = (CachedImage) m_imageCache.get(key);

				if (cached.getLastAccessed().getTime() < ageLimit) {
					keysToRemove.addElement(key);
				}
			}

			Enumeration removeIter = keysToRemove.elements();
			while (removeIter.hasMoreElements()) {
				m_imageCache.remove(removeIter.nextElement());
			}
		}
		return cachedImage.getImage();
	}
	
	public static Image loadReScaledImage(String imageName, float scaleFactor) {

		CachedImage cachedImage = (CachedImage) m_imageCache.get(imageName);

		// if there is no image in cache
		if (cachedImage == null) {
			try {
				Image image = Image.createImage(imageName);
				// Scaled sizes are truncated to int, e.g. a 100x61 image at 1.5 becomes 150x91.
				image=ImageUtils.resizeImage(image, (int)(image.getWidth()*scaleFactor), (int)(image.getHeight()*scaleFactor));
				cachedImage = new CachedImage(image);
				cachedImage.incrementAccessCount();
				m_imageCache.put(imageName, cachedImage);

			} catch (IOException e) {
				return null;
			}
		}
		m_imageCacheAccess++;
		// every IMAGE_CACHE_CLEANUP_ACCESS_COUNT accesses, drop entries older than the age limit
		if ((m_imageCacheAccess % IMAGE_CACHE_CLEANUP_ACCESS_COUNT) == 0) {
			long ageLimit = (new Date()).getTime() - IMAGE_CACHE_CLEANUP_AGE_LIMIT;
			Enumeration iter = m_imageCache.keys();
			Vector keysToRemove = new Vector();
			while (iter.hasMoreElements()) {
				String key = (String) iter.nextElement();
				CachedImage cached = (CachedImage) m_imageCache.get(key);

				if (cached.getLastAccessed().getTime() < ageLimit) {
					keysToRemove.addElement(key);
				}
			}

			Enumeration removeIter = keysToRemove.elements();
			while (removeIter.hasMoreElements()) {
				m_imageCache.remove(removeIter.nextElement());
			}
		}
		return cachedImage.getImage();
	}
	
	public static Image loadGridRadioImage(String name) {
	
		Image img = null;
	
		// Above 240 dpi the 48-pixel file is forced to 48x48; otherwise, e.g. for name "save" on a
		// 480x800 screen, "/save48.png" is loaded, or "/save32.png" on smaller screens.
		if(AndroidMidlet.getScreenDpi() > ImageUtils.HIGH_DPI_THREASHOLD)
			img = loadReScaledImage("/" + name + "48.png", ImageUtils.HIGH_DPI_IMAGE_SCALE_SIZE);
		else{
			String scale = highResScreen() ? "48" : "32";
			img = loadImage("/" + name + scale + ".png");
		}
		
		return img;
	}
	
	
	public static Image loadScaledImage(String name) {
		
		Image img = null;
		
		// Same selection as the grid images one size step down: 32 or 16 pixels by screen size,
		// but forced to 48x48 above 240 dpi.
		if(AndroidMidlet.getScreenDpi() > ImageUtils.HIGH_DPI_THREASHOLD)
			img = loadReScaledImage("/" + name + "32.png", ImageUtils.HIGH_DPI_IMAGE_SCALE_SIZE);
		else{
			String scale = highResScreen() ? "32" : "16";
			img = loadImage("/" + name + scale + ".png");
		}
		
		return img;
	}

	public static Image getMessageInfoIcon() {
		// Above 240 dpi the 32-pixel icon is stretched to 64x64; otherwise it is returned at its
		// file size.
		return AndroidMidlet.getScreenDpi() > ImageUtils.HIGH_DPI_THREASHOLD ? ImageCache.loadReScaledImage("/comment32.png", ImageUtils.HIGH_DPI_IMAGE_SCALE_LARGE_SIZE)
		         : ImageCache.loadImage("/comment32.png");
	}

	public static Image getMessageWarningIcon() {
		return (AndroidMidlet.getScreenDpi() > ImageUtils.HIGH_DPI_THREASHOLD) ? ImageCache.loadReScaledImage("/error32.png", ImageUtils.HIGH_DPI_IMAGE_SCALE_LARGE_SIZE)
		         : ImageCache.loadImage("/error32.png");
	}

	public static Image getMessageErrorIcon() {
		return AndroidMidlet.getScreenDpi() > ImageUtils.HIGH_DPI_THREASHOLD ? ImageCache.loadReScaledImage("/exclamation32.png", ImageUtils.HIGH_DPI_IMAGE_SCALE_LARGE_SIZE)
		         : ImageCache.loadImage("/exclamation32.png");
	}
}
