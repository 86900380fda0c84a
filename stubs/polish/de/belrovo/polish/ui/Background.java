/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): the base type of the style sheet's backgrounds. The look is not drawn, so a
 * background keeps none of its values.
 */
package de.belrovo.polish.ui;

public abstract class Background {
}
