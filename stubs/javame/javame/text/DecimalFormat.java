/*
 * Stand-in for the javame.text back-port of java.text (no registry serves it): the members the app
 * calls, handed on to java.text.DecimalFormat.
 */
package javame.text;

public class DecimalFormat extends NumberFormat {
	public DecimalFormat(String pattern) {
		super(new java.text.DecimalFormat(pattern));
	}
}
