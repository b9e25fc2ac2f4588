/*
 * Tries a fixed list of patterns in order and returns the first strict parse. Because the first
 * success wins, the order of FORMATS decides the result.
 */
package com.mivorio.dev184849.app277480;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the dates found in podcast feeds (RFC 822 pubDate, ISO dates, a bare year).
 */
final class DateParser {
	/**
	 * Longer patterns must come first, because parse(String) may stop early and ignore trailing
	 * text: with "yyyy" placed first, an ISO date would parse as its year alone.
	 */
	private static final String[] FORMATS = {
		"EEE, d MMM yyyy HH:mm:ss Z",
		"EEE, d MMM yyyy HH:mm:ss zzz",
		"EEE, d MMM yyyy HH:mm Z",
		"d MMM yyyy HH:mm:ss Z",
		"yyyy-MM-dd'T'HH:mm:ssZ",
		"yyyy-MM-dd",
		"yyyy"
	};

	private DateParser() {
	}

	/**
	 * Returns null when the text matches none of the formats.
	 */
	static Date parse(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		for (String format : FORMATS) {
			// A new parser is built for each attempt because SimpleDateFormat is not thread-safe.
			// Non-lenient mode rejects out-of-range fields such as month 13 instead of rolling
			// them over.
			SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
			parser.setLenient(false);
			try {
				return parser.parse(s);
			} catch (ParseException e) {
				// try the next format
			}
		}
		return null;
	}
}
