/*
 * Stand-in for the javame.text back-port of java.text (no registry serves it): the members the app
 * calls, handed on to java.text.
 */
package javame.text;

public class NumberFormat {
	final java.text.NumberFormat m_format;

	NumberFormat(java.text.NumberFormat format) {
		m_format = format;
	}

	public static NumberFormat getNumberInstance() {
		return new NumberFormat(java.text.NumberFormat.getNumberInstance());
	}

	public static NumberFormat getIntegerInstance() {
		return new NumberFormat(java.text.NumberFormat.getIntegerInstance());
	}

	public String format(double number) {
		return m_format.format(number);
	}
}
