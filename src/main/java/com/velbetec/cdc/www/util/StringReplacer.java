package com.velbetec.cdc.www.util;

public class StringReplacer {

	/**
	 * Each pass replaces the next match and searches on after the inserted text, so inserted text
	 * is not searched again. For example, ("aXbX", "X", "Y") gives "aYbY" and ("a-b", "-", "--")
	 * gives "a--b". An empty search text matches nowhere.
	 */
	public static String replaceAll(String replaceIn, String replace, String replaceBy) {
		String s = replaceIn;
		String erg = "";
		String front;
		String end;
		int from = 0;

		while (replace.length() > 0 && s.indexOf(replace, from) > -1) {
			// get the first part
			front = s.substring(0, s.indexOf(replace, from));
			end = s.substring(s.indexOf(replace, from) + replace.length());
			s = front + replaceBy + end;
			from = front.length() + replaceBy.length();
		}

		erg = s;

		return erg;
	}

}
