/*
 * Image sizing helpers: a nearest-neighbour scaler for raw pixel arrays, DPI-dependent
 * enlargement, and Bitmap-based resizing. loadProjectFileImage reads a project file through the
 * data source, shrinks it to a maximum width or enlarges it on high-DPI screens, and falls back to
 * a cached error picture on I/O failure. The logo and splash helpers pick an image by screen size
 * or DPI through ImageCache and append it to a Form with a stylesheet style.
 */
package com.jaltalor.soda.client.micro;

import android.graphics.Bitmap;

import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.ui.ImageThumbnailCreator;
import com.jaltalor.soda.common.project.ProjectFile;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.StyleSheet;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
	/**
	 * DPI cut-offs; the helpers here compare only against HIGH_DPI_THREASHOLD, with a strict
	 * greater-than.
	 */
	public static final int LOW_DPI_THREASHOLD=160;	
	public static final int HIGH_DPI_THREASHOLD=240;	
	
	public static final int HIGH_DPI_IMAGE_SCALE_SIZE = 48;
	public static final int HIGH_DPI_IMAGE_SCALE_LARGE_SIZE = 64;
	public static final float HIGH_DPI_LOGO_IMAGE_SCALE_FACTOR = 2.0F;
	public static final float HIGH_DPI_PROJECT_RESOURCE_IMAGE_SCALE_FACTOR = 1.5F;

	/**
	 * Nearest-neighbour scaling of a row-major x*y pixel array to x2*y2: each target pixel copies
	 * source column xx*x/x2 and row yy*y/y2, rounded down. Example: x=4, x2=2 picks columns 0 and
	 * 2.
	 */
	public static int[] scaleArray(int[] ini, int x, int y, int x2, int y2) {
		int out[] = new int[x2 * y2];
		for (int yy = 0; yy < y2; yy++) {
			int dy = yy * y / y2;
			for (int xx = 0; xx < x2; xx++) {
				int dx = xx * x / x2;
				out[(x2 * yy) + xx] = ini[(x * dy) + dx];
			}
		}
		return out;
	}

	public static Image scaleUserImageForDpi(Image image, int dpi, float multiplier) {
		// Only screens above 240 dpi are scaled; e.g. a 100x80 image with multiplier 1.5 becomes
		// 150x120, otherwise the same object is returned.
		return dpi > HIGH_DPI_THREASHOLD ? resizeImage(image, (int) (image.getWidth() * multiplier), (int)(image.getHeight() * multiplier)) : image;
	}

	public static Image resizeImage(Image original, int width, int height) {
			// Returns the original object unchanged when the size already matches; otherwise
			// builds a new Image from an unfiltered scaled Bitmap.
			if (original.getHeight() != height || original.getWidth() != width) {
				
				Bitmap thumb = Bitmap.createScaledBitmap(original.getBitmap(), width,
				         height, false);
				original = new Image(thumb);
			}
			return original;
	}
	
	
	public static Image loadProjectFileImage(ProjectFile image, ClientDataSource dataSource, int maxImageWidth) {

		Image ico = null;
		try {
			ClientFileConnection fconn = dataSource.openProjectFile(image, false);
			InputStream in;
			try {
				in = fconn.openInputStream();
			} catch (IOException e) {
				// The connection is closed before rethrowing, since the finally below only covers
				// failures after the stream is open.
				fconn.close();
				throw e;
			}
			try {
				ico = Image.createImage(in);
			} finally {
				in.close();
				fconn.close();
			}
			// Too-wide images are shrunk to fit maxImageWidth; narrower ones are enlarged by 1.5
			// only above 240 dpi, e.g. 200x100 becomes 300x150.
			if (ico.getWidth() > maxImageWidth) {
				ImageThumbnailCreator.Size maxSize = new ImageThumbnailCreator.Size(-1, maxImageWidth);
				ImageThumbnailCreator.Size newSize = ImageThumbnailCreator.thumbnailSize(ico, maxSize);
				ico = ImageUtils.resizeImage(ico, newSize.width, newSize.height);
			} else if (AndroidMidlet.getScreenDpi() > ImageUtils.HIGH_DPI_THREASHOLD)
			   ico = ImageUtils.resizeImage(ico, (int) (ico.getWidth() * HIGH_DPI_PROJECT_RESOURCE_IMAGE_SCALE_FACTOR),
			            (int) (ico.getHeight() * HIGH_DPI_PROJECT_RESOURCE_IMAGE_SCALE_FACTOR));
		} catch (IOException e) {
			// Any IOException, including from opening the file, yields the cached error picture,
			// which is itself null if that resource fails to load.
			ico = ImageCache.loadImage("/picture_error.png");
		}

		return (ico);
	}

	public static void addLogo(Form form) {
		// Uses the shorter screen side: 720x1280 gives 720 and picks logo640, while 480x800 gives
		// 480 and picks logo320.
		int lowerSideSize = (AndroidMidlet.getScreenWidth() > AndroidMidlet.getScreenHeight()) ? AndroidMidlet.getScreenHeight() : AndroidMidlet.getScreenWidth();
		if (lowerSideSize > 640)
			form.append(ImageCache.loadImage("/logo640.png"), StyleSheet.imagelogoStyle);
		else if (lowerSideSize > 320)
			form.append(ImageCache.loadImage("/logo320.png"), StyleSheet.imagelogoStyle);
		else
			form.append(ImageCache.loadImage("/logo.png"), StyleSheet.imagelogoStyle);

	}

	public static void addSplashImage(Form form) {
		int lowerSideSize = (AndroidMidlet.getScreenWidth() > AndroidMidlet.getScreenHeight()) ? AndroidMidlet.getScreenHeight()
		         : AndroidMidlet.getScreenWidth();
		if (lowerSideSize > 640)
			form.append(ImageCache.loadImage("/splashscreen640.png"), StyleSheet.imagelogoStyle);
		else if (lowerSideSize > 320)
			form.append(ImageCache.loadImage("/splashscreen320.png"), StyleSheet.imagelogoStyle);
		else
			form.append(ImageCache.loadImage("/splashscreen.png"), StyleSheet.imagelogoStyle);

	}
	
	public static void addSODALogo(Form form){
		
		String logoFile = "/logo.png";
	  Image imageLogo;
	  // Above 240 dpi the logo is doubled, e.g. 100x40 becomes 200x80; both branches share the
	  // "/logo.png" cache key, so whichever loads first is what both get.
	  if (AndroidMidlet.getScreenDpi() > HIGH_DPI_THREASHOLD)
         imageLogo = ImageCache.loadReScaledImage(logoFile, HIGH_DPI_LOGO_IMAGE_SCALE_FACTOR);
      else
         imageLogo = ImageCache.loadImage(logoFile);
      
      form.append(imageLogo, StyleSheet.imageiteminviteStyle); 
	  
	}
	
	public static void addSODASplash(Form form){
		
		String splashFile = "/splashscreen.png";
		Image imageSplash;
		// Same DPI rule as the logo, doubling the splash image above 240 dpi, with the same shared
		// cache key caveat.
		if (AndroidMidlet.getScreenDpi() > HIGH_DPI_THREASHOLD)
		   imageSplash = ImageCache.loadReScaledImage(splashFile, HIGH_DPI_LOGO_IMAGE_SCALE_FACTOR);
		else
		   imageSplash = ImageCache.loadImage(splashFile);
		
		form.append(imageSplash, StyleSheet.imageitemsplashStyle);
	}
	
	
	
}
