package com.velbetec.ricoh.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A HashMap filled from another map whose String values are HTML-encoded
 * (&amp;, &lt;, &gt; and &quot;), so values typed into the pages show as text.
 * Values put in later are kept as given.
 */
public class HTMLEncodedHashMap extends HashMap {

	/**
	 * creates the map with the entries of the given map, String values encoded
	 * 
	 * @param values the values to take over
	 */
	public HTMLEncodedHashMap(Map values) {
		super();
		Iterator i = values.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			Object value = entry.getValue();
			if (value instanceof String) {
				value = encode((String) value);
			}
			put(entry.getKey(), value);
		}
	}

	/**
	 * @param text the text to encode
	 * @return the text with &amp;, &lt;, &gt; and &quot; replaced by their entities
	 */
	private static String encode(String text) {
		StringBuffer buffer = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				buffer.append("&amp;");
				break;
			case '<':
				buffer.append("&lt;");
				break;
			case '>':
				buffer.append("&gt;");
				break;
			case '"':
				buffer.append("&quot;");
				break;
			default:
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
