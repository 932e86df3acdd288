package com.velbetec.cdc.www.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * engine for html templates
 * can transform templates according to a value map
 *
 */
public class TemplateEngine {

	public static String VARMARKERBEGIN = "$(";

	public static String VARMARKEREND = ")$";

	private Log log = LogFactory.getLog(this.getClass());

	public TemplateEngine() {
	}

	/**
	 * transforms a template with values:
	 * will replace all keys with the corresponding values
	 * returns the template with the values mixed into the string
	 *
	 * @param template template to transform
	 * @param values map of values to insert into template
	 * @return the transformed template
	 */
	public String transformTemplate(String template, Map values) {

		// Keys are handled in map iteration order. A value that itself contains a marker is only
		// replaced if its key comes later.
		Iterator i = values.keySet().iterator();
		String s;

		String replaceIn = template;
		String key;

		while (i.hasNext()) {
			key = (String) i.next();

			// For example, key "port" replaces "$(port)$". Values must be Strings; a null value is
			// inserted as the text "null".
			s = VARMARKERBEGIN + key + VARMARKEREND;

			// now replace every occurrence of s in template with value value
			replaceIn = StringReplacer.replaceAll(replaceIn, s, (String) values.get(key));
		}

		return replaceIn;
	}

	public String readFileAsString(String path) throws IOException {
		StringBuffer fileData = new StringBuffer(1000);
		// FileReader decodes with the platform default charset.
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			char[] buf = new char[1024];
			int numRead = 0;
			while ((numRead = reader.read(buf)) != -1) {
				fileData.append(buf, 0, numRead);
			}
		} finally {
			reader.close();
		}
		return fileData.toString();
	}

	public String readResourceAsString(String resourcepath) throws IOException {
		BufferedReader reader = null;
		try {
			StringBuffer fileData = new StringBuffer(1000);
			// A path without a leading "/" resolves against this class's package. A missing
			// resource gives null, and the reader then throws NullPointerException.
			InputStream inputStream = this.getClass().getResourceAsStream(resourcepath);
			reader = new BufferedReader(new InputStreamReader(inputStream));
			char[] buf = new char[1024];
			int numRead = 0;
			while ((numRead = reader.read(buf)) != -1) {
				fileData.append(buf, 0, numRead);
			}
			return fileData.toString();
		} catch (Throwable t) {
			// An IOException leaves this method as declared; anything else passes on unchanged.
			throw rethrow(t);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	/**
	 * clears a template of all markers - i.e. searches all
	 * occurrences of VARMARKERBEGIN,VARMARKEREND in the
	 * template and will remove them including the inside
	 *
	 * @param template String representation of the template
	 * @return the cleared template
	 */
	public String clearTemplate(String template) {
		if (template == null) {
			return null;
		}

		String erg = template;

		String front = "";
		String end = "";

		int posBegin;
		int posEnd;

		// Each pass cuts from the first "$(" to the first ")$" after it, so "a$(x)$b" becomes "ab".
		// Markers left over after transformTemplate are removed this way.
		while (((posBegin = erg.indexOf(VARMARKERBEGIN)) > -1) && ((posEnd = erg.indexOf(VARMARKEREND, posBegin)) > -1)) {

			// cut out the markers and everything between them
			front = erg.substring(0, posBegin);
			end = erg.substring((posEnd + VARMARKEREND.length()));

			erg = front + end;
		}

		return erg;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
