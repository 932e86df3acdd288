package com.velbetec.cdc.www.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The text helpers behind the HTML views.
 */
public class TemplateTextTest {

	@Test(timeout = 5000)
	public void templateValuesReplaceEveryMarkerAndClearRemovesTheRest() {
		TemplateEngine engine = new TemplateEngine();
		Map values = new HashMap();
		values.put("port", "4000");
		values.put("name", "P1");
		String done = engine.transformTemplate("<$(port)$|$(name)$|$(port)$|$(unknown)$>", values);
		assertEquals("<4000|P1|4000|$(unknown)$>", done);
		assertEquals("<4000|P1|4000|>", engine.clearTemplate(done));
		assertEquals("a-b", engine.clearTemplate("a$(x)$-$(y)$b"));
		// a closing marker before the first opening one stays
		assertEquals("a)$b", engine.clearTemplate("a)$b$(c)$"));

		assertEquals("x+y+", StringReplacer.replaceAll("x--y--", "--", "+"));
		// the inserted text is not searched again; an empty search text matches nowhere
		assertEquals("a--b", StringReplacer.replaceAll("a-b", "-", "--"));
		assertEquals("ab", StringReplacer.replaceAll("ab", "", "x"));
	}

	@Test
	public void tokenizerSplitsAtWholeDelimiterAndDropsEmptyPieces() {
		StringMaximumTokenizer t = new StringMaximumTokenizer("::a::::b:c:::", "::");
		assertEquals(3, t.countTokens());
		List tokens = new ArrayList();
		while (t.hasMoreTokens()) {
			tokens.add(t.nextToken());
		}
		assertEquals(Arrays.asList("a", "b:c", ":"), tokens);
		assertFalse(new StringMaximumTokenizer("::::", "::").hasMoreTokens());
	}
}
