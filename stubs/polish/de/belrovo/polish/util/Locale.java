/*
 * Stand-in for the de.belrovo.polish utilities (a renamed J2ME Polish, served by no registry): the
 * UI texts by id and the number characters of the loaded language.
 *
 * A translations file "/<lang>.loc" is a classpath resource in the form of a Java properties file
 * (UTF-8): "#" starts a comment line, "n=text" gives the text of id n, "{0}" in a text marks where
 * get(n, param) puts its parameter, and the optional keys DECIMAL_SEPARATOR and MINUS_SIGN give
 * those characters (default "." and "-"). A file may hold no texts at all: get(n) of an id without
 * a text gives "#n", and get(n, param) gives "#n param".
 */
package de.belrovo.polish.util;

import java.io.IOException;
import java.util.Hashtable;

public final class Locale {
	/** The language code of the loaded file, e.g. "fre" after loading "/fre.loc". */
	public static String LANGUAGE = "eng";
	public static char DECIMAL_SEPARATOR = '.';
	public static char MINUS_SIGN = '-';

	private static Hashtable s_texts = new Hashtable();

	private Locale() {
	}

	public static String get(int key) {
		String text = (String) s_texts.get(Integer.toString(key));
		return text != null ? text : "#" + key;
	}

	/** The text with param at its "{0}", or appended after a space when the text has none. */
	public static String get(int key, String param) {
		String text = (String) s_texts.get(Integer.toString(key));
		if (text == null)
			return "#" + key + " " + param;
		int at = text.indexOf("{0}");
		return at < 0 ? text + " " + param : text.substring(0, at) + param + text.substring(at + 3);
	}

	/** IOException when the file is missing; the loaded texts then stay as they are. */
	public static void loadTranslations(String url) throws IOException {
		java.util.Properties file = Properties.read(url);
		String name = url.substring(url.lastIndexOf('/') + 1);
		LANGUAGE = name.endsWith(".loc") ? name.substring(0, name.length() - 4) : name;
		DECIMAL_SEPARATOR = charOf(file.getProperty("DECIMAL_SEPARATOR"), '.');
		MINUS_SIGN = charOf(file.getProperty("MINUS_SIGN"), '-');
		s_texts = file;
	}

	private static char charOf(String value, char fallback) {
		return value != null && value.length() > 0 ? value.charAt(0) : fallback;
	}
}
