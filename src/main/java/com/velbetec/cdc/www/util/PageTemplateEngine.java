package com.velbetec.cdc.www.util;

import com.velbetec.cdc.configuration.servlet.ServletConstants;

public class PageTemplateEngine implements ServletConstants {

	private PageTemplate[] pages;

	public PageTemplateEngine() {
		initPages();
	}

	/**
	 * Each page's id equals its array index (0 to 3), and this order is the order getPages
	 * returns.
	 */
	private void initPages() {
		PageTemplate general = new PageTemplate(0, "General", "General", "../servlet/GENERAL",
				"config.html");
		PageTemplate advanced = new PageTemplate(1, "Advanced", "Advanced", "../servlet/ADVANCED",
				"advanced.html");
		PageTemplate encryption = new PageTemplate(2, "Certificate", "Certificate", "../servlet/ENCRYPTION",
				"encryption.html");
		PageTemplate password = new PageTemplate(3, "Password", "Password", "../servlet/PASSWORD",
				"password.html");

		pages = new PageTemplate[4];

		pages[0] = general;
		pages[1] = advanced;
		pages[2] = encryption;
		pages[3] = password;
	}

	/**
	 * The internal array itself is returned, so changes made by callers affect this engine.
	 */
	public PageTemplate[] getPages() {
		return pages;
	}

	public void setPages(PageTemplate[] pages) {
		this.pages = pages;
	}

}
