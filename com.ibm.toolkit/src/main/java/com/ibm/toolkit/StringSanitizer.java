package com.ibm.toolkit;

import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.regex.Pattern;

public class StringSanitizer {
	
	private static final String ASCII = "ASCII";
	
	private static final Pattern PATTERN_MARKS = Pattern.compile("[\\p{InCombiningDiacriticalMarks}\\p{IsLm}\\p{IsSk}]+");
	private static final Pattern PATTERN_PUNCTUATION = Pattern.compile("[\\p{Punct}\\p{Cntrl}]+");
	private static final Pattern PATTERN_WHITESPACE = Pattern.compile("\\p{Space}+");
	
	
	/**
	 * sanitize rules (potentially) add the string to the start and end of a string, replace all punctuation with whitespace, remove
	 * unicode accents and other marks, remove all symbols, replace whitespace sets with the specified space character, and
	 * remove leading or trailing whitespace.
	 * 
	 * @param startingPunctuation prefix the string must start with, added if missing
	 * @param endingPunctuation suffix the string must end with, added if missing
	 * @param spaceCharacter replacement for runs of whitespace
	 * @param sanitize string to sanitize
	 * @return the sanitized string, empty if nothing to sanitize
	 */
	public static String sanitize(String startingPunctuation, String endingPunctuation, String spaceCharacter, String sanitize) {
		
		// until we prove otherwise
		String sanitized = Constants.EMPTY_STRING;
		
		// something to do?
		if (null==sanitize) {
			return sanitized;
		}
		
		// wrapped
		try {
			sanitize = sanitize.trim();
			if (null!=startingPunctuation && startingPunctuation.length()>0 && !sanitize.startsWith(startingPunctuation)) {
				sanitize = startingPunctuation + spaceCharacter + sanitize;
			}
			if (null!=endingPunctuation && endingPunctuation.length()>0 && !sanitize.endsWith(endingPunctuation)) {
				sanitize += spaceCharacter + endingPunctuation;
			}
			// Punctuation becomes a space here, before the ASCII step, so "a.b" keeps two words
			// ("a b") instead of merging.
			sanitized = PATTERN_PUNCTUATION.matcher(sanitize).replaceAll(" ");
			// NFD splits accented letters into a base letter plus combining marks, so the next
			// step can strip the marks and keep the letter, e.g. "é" becomes "e".
			final String normalized = Normalizer.normalize(sanitized, Normalizer.Form.NFD);
			sanitized = PATTERN_MARKS.matcher(normalized).replaceAll(Constants.EMPTY_STRING);
			// Characters with no ASCII form become '?' in this round trip, and the next line
			// removes them.
			sanitized = new String(sanitized.getBytes(ASCII), ASCII);
			sanitized = PATTERN_PUNCTUATION.matcher(sanitized).replaceAll(Constants.EMPTY_STRING);
			// Whitespace runs are collapsed first, so at most one leading and one trailing
			// spaceCharacter remain to trim.
			sanitized = PATTERN_WHITESPACE.matcher(sanitized).replaceAll(spaceCharacter);
			// hack to fix "_ ABCD" bugs, go figure
			if (sanitized.startsWith(spaceCharacter)) {
				sanitized = sanitized.substring(spaceCharacter.length());
			}
			// hack to fix "ABCD _" bugs, go figure
			if (sanitized.endsWith(spaceCharacter)) {
				sanitized = sanitized.substring(0, sanitized.length()-spaceCharacter.length());
			}
		} catch (UnsupportedEncodingException ex) {
			// The partly processed value reached so far is returned.
			Activator.warning(ToolkitStatus.INVALID_VALUE, "Failure trying to sanitize(" + startingPunctuation + ", " + endingPunctuation + ", " + spaceCharacter + ", " + sanitize + ")");
		}
		
		return sanitized;
		
	}

}
