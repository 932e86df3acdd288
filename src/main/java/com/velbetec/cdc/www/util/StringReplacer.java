package com.velbetec.cdc.www.util;

public class StringReplacer {

	/**
	 * Each pass replaces the first match and searches again from the start, so inserted text is
	 * searched too. For example, ("aXbX", "X", "Y") gives "aYbY".
	 */
	public static String replaceAll(String replaceIn, String replace, String replaceBy) {
		String s = replaceIn;
		String erg = "";
		String front;
		String end;

		while (s.indexOf(replace) > -1) {
			// get the first part
			front = s.substring(0, s.indexOf(replace));
			end = s.substring(s.indexOf(replace) + replace.length());
			s = front + replaceBy + end;
		}

		erg = s;

		return erg;
	}

}
