/*
 * Scales the container's scroll offsets to screen density: above 1.5 larger base values are used,
 * then the base is multiplied by density and truncated. At density 2.0 the select offset is 56 and
 * the drag offset 16; at 1.5 they are 30 and 0.
 */
package com.jaltalor.soda.client.android;

import android.content.Context;
import android.util.DisplayMetrics;

import de.belrovo.polish.ui.Container;

public class AndroidScreenManager {
	private static final int DEFAULT_ITEM_SELECT_OFFSET = 20;
	private static final int XHDPI_ITEM_SELECT_OFFSET = 28;
	private static final int DEFAULT_DRAG_OFFSET = 0;
	private static final int XHDPI_DRAG_OFFSET = 8;

	public static void initScrollFactors(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		int offsetFactor = DEFAULT_ITEM_SELECT_OFFSET;
		int dragFactor = DEFAULT_DRAG_OFFSET;

		// XHDPI+
		if (metrics.density > 1.5) {
			offsetFactor = XHDPI_ITEM_SELECT_OFFSET;
			dragFactor = XHDPI_DRAG_OFFSET;
		}

		Container.SetScrollItemSelectOffset((int) (offsetFactor * metrics.density));
		Container.SetScrollDragOffset((int) (dragFactor * metrics.density));
	}
}
