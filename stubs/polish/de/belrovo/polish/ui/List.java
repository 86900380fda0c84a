/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a list screen; the app only reads its choice kinds.
 */
package de.belrovo.polish.ui;

public class List extends Screen implements Choice {
}
