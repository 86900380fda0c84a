package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.MicroFormQuestion;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.UiAccess;

/**
 * Puts a finished thumbnail, or an error picture, on one choice item.
 */
public class ChoiceItemThumbnailListener  {
	private MicroFormQuestion _form;
	private ChoiceItem _choiceItem;
	
	/**
	 * Create new ChoiceItemThumbnailListener
	 * @param form - Form containing the ChoiceItem to resize
	 * @param choiceItem - ChoiceItem to resize
	 */
	public ChoiceItemThumbnailListener(MicroFormQuestion form, ChoiceItem choiceItem) {
		_form = form;
		_choiceItem = choiceItem;
	}
	
	public void resizedImage(Image image) {
		// The image is set under the form's paint lock, so no paint sees the item mid-update.
		synchronized (UiAccess.getPaintLock(_form)) {
			_choiceItem.setImage(image);
		}
	}

	/**
	 * Called if an error occurs creating the thumbnail
	 * @param e Exception raised
	 */
	public void resizeError(Throwable e) {
		Image image = ImageCache.loadImage("/picture_error.png");
		synchronized (UiAccess.getPaintLock(_form)) {
			_choiceItem.setImage(image);
		}
	}

}
