/*
 * Builds at construction a fixed list of four page templates whose names, links and template paths
 * come from ServletConstants; setPages can replace the list.
 */
package com.velbetec.cdc.www.util;

import com.velbetec.cdc.configuration.servlet.ServletConstants;

public class PageTemplateEngine implements ServletConstants {

	private PageTemplate[] pages;

	public PageTemplateEngine() {
		initPages();
	}

	private void initPages() {
		PageTemplate general = new PageTemplate(0, GENERALNAME, GENERALNAME, GENERALLINK,
				STANDARDCONFIG);
		PageTemplate advanced = new PageTemplate(1, ADVANCEDNAME, ADVANCEDNAME, ADVANCEDLINK,
				STANDARDADVANCED);
		PageTemplate encryption = new PageTemplate(2, ENCRYPTIONNAME, ENCRYPTIONNAME, ENCRYPTIONLINK,
				STANDARENCRYPTION);
		PageTemplate password = new PageTemplate(3, PASSWORDNAME, PASSWORDNAME, PASSWORDLINK,
				STANDARDPASSOWRD);

		// Each template's array index equals its id, 0 to 3.
		pages = new PageTemplate[4];

		pages[0] = general;
		pages[1] = advanced;
		pages[2] = encryption;
		pages[3] = password;
	}

	/**
	 * Returns the array itself, so changes by callers alter this engine's pages.
	 */
	public PageTemplate[] getPages() {
		return pages;
	}

	public void setPages(PageTemplate[] pages) {
		this.pages = pages;
	}

}
