/*
 * Builds the HTML navigation bar for the configuration pages by filling a links template with one
 * rendered link per page. getLinks gets the pages from the PageTemplateEngine. It renders each
 * page through renderDisabledLink when isLinkTo matches the selected page, and through
 * renderEnabledLink otherwise. It then substitutes those links into the links template and passes
 * the result through clearTemplate. All three methods share templateBase and fromFileSystem, which
 * the constructor fixes, so every template comes from the same source: the file system or the
 * classpath. A failed read is logged and gives an empty string instead of an exception.
 */
package com.velbetec.cdc.configuration.servlet;

import com.velbetec.cdc.www.util.PageTemplate;
import com.velbetec.cdc.www.util.PageTemplateEngine;
import com.velbetec.cdc.www.util.TemplateEngine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LinkFactory implements ServletConstants {

	/**
	 * Prefix put before every template file name in this class: either basePath plus the template
	 * directory, or the bare classpath prefix.
	 */
	private String templateBase;

	/**
	 * When true, every read goes through readFileAsString; when false, through
	 * readResourceAsString.
	 */
	private boolean fromFileSystem;

	private Log log;

	// / Constructor of LinkFactory class
	public LinkFactory(String basePath_, boolean fromFileSystem) {

		log = LogFactory.getLog(getClass());
		if (fromFileSystem) {
			// Read from the file system as PrintServletManager.renderTemplate does: with basePath
			// "/app" this gives "/app//WEB-INF/templates/", because the constant already begins with
			// a slash. Otherwise the templates are classpath resources under the bare prefix.
			this.templateBase = new StringBuffer().append(basePath_).append("/").append(JARTEMPLATEPRAE).toString();
		} else {
			this.templateBase = JARTEMPLATEPRAE;
		}
		this.fromFileSystem = fromFileSystem;

	}

	// / get the links for the linkbar
	public String getLinks(String selectedPage_, PageTemplateEngine pageTemplateEngine_) {
		// Stays empty if an IOException is thrown below, so the caller gets "" rather than an
		// exception.
		String result = "";
		// Key is the page id string plus LINKTOKENEXTENSION, so id "GENERAL" gives key
		// "GENERALLINK". Because HashMap.put replaces, a later page with the same id overwrites
		// the earlier link.
		Map linkTemplateTokens = new HashMap();
		String linkTemplate = new StringBuffer().append(templateBase).append(STANDARDLINKS).toString();

		PageTemplate[] availablePages = pageTemplateEngine_.getPages();

		for (int i = 0; i < availablePages.length; i++) {
			PageTemplate templ = availablePages[i];
			String link;
			// Only pages for which isLinkTo returns true for the selected page get the disabled
			// template, so that entry is rendered as not clickable.
			if (templ.isLinkTo(selectedPage_)) {
				link = renderDisabledLink(templ.getDisplayName(), templ.getLinkLink());
			} else {
				link = renderEnabledLink(templ.getDisplayName(), templ.getLinkLink());
			}
			linkTemplateTokens.put(new StringBuffer().append(templ.getIdString()).append(LINKTOKENEXTENSION).toString(), link);
		}

		// Each link render creates its own engine and reads its template again, so five pages cost
		// six template reads, counting the links template.
		TemplateEngine templateEngine = new TemplateEngine();

		try {
			if (fromFileSystem) {
				linkTemplate = templateEngine.readFileAsString(linkTemplate);
			} else {
				linkTemplate = templateEngine.readResourceAsString(linkTemplate);
			}

			// Replaces each page's token in the links template with its rendered link, then passes
			// the text through clearTemplate.
			result = templateEngine.transformTemplate(linkTemplate, linkTemplateTokens);
			result = templateEngine.clearTemplate(result);

		} catch (IOException e) {
			// The error is only logged; the method returns result as last assigned.
			log.error(e);
		}

		return result;
	}

	// / render a enabled (clickable) link element
	private String renderEnabledLink(String linkName_, String linkLink_) {
		// The template is read under the same templateBase as in getLinks.
		String template = templateBase + STANDARDLINKENABLED;
		TemplateEngine templateEngine = new TemplateEngine();
		String linkTemplate = "";
		String result = "";
		Map linkTemplateTokens = new HashMap();
		// LINKLINK receives the link target and LINKNAME the display text; the same two keys are
		// filled in renderDisabledLink.
		linkTemplateTokens.put(LINKLINKTOKEN, linkLink_);
		linkTemplateTokens.put(LINKNAMETOKEN, linkName_);

		try {
			if (fromFileSystem) {
				linkTemplate = templateEngine.readFileAsString(template);
			} else {
				linkTemplate = templateEngine.readResourceAsString(template);
			}

			linkTemplate = templateEngine.transformTemplate(linkTemplate, linkTemplateTokens);
			linkTemplate = templateEngine.clearTemplate(linkTemplate);

			result = linkTemplate;
		} catch (IOException e) {
			// On IOException the link becomes "", so getLinks still stores an entry for this page.
			log.error(e);
		}

		return result;
	}

	// / render a disabled (not clickable) link
	private String renderDisabledLink(String linkName_, String linkLink_) {
		// As in renderEnabledLink, the file name is read under templateBase.
		String template = templateBase + STANDARDLINKDISABLED;
		TemplateEngine templateEngine = new TemplateEngine();
		String linkTemplate = "";
		String result = "";

		Map linkTemplateTokens = new HashMap();
		linkTemplateTokens.put(LINKLINKTOKEN, linkLink_);
		linkTemplateTokens.put(LINKNAMETOKEN, linkName_);

		try {
			if (fromFileSystem) {
				linkTemplate = templateEngine.readFileAsString(template);
			} else {
				linkTemplate = templateEngine.readResourceAsString(template);
			}

			linkTemplate = templateEngine.transformTemplate(linkTemplate, linkTemplateTokens);
			linkTemplate = templateEngine.clearTemplate(linkTemplate);

			result = linkTemplate;
		} catch (IOException e) {
			log.error(e);
		}

		return result;
	}
}
