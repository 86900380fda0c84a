/*
 * Stand-in for javame.regexp.RE (a J2ME regular-expression class no registry serves): the members
 * the app calls, handed on to java.util.regex. match() searches, it is not anchored.
 */
package javame.regexp;

import java.util.regex.Pattern;

public class RE {
	private final Pattern m_pattern;

	/** A malformed expression throws the unchecked PatternSyntaxException. */
	public RE(String expression) {
		m_pattern = Pattern.compile(expression);
	}

	public boolean match(String text) {
		return m_pattern.matcher(text).find();
	}
}
