/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): the text effect that draws a shadow behind a text.
 */
package de.belrovo.polish.ui.texteffects;

import de.belrovo.polish.ui.TextEffect;

public class ShadowTextEffect extends TextEffect {
	public ShadowTextEffect() {
	}
}
