/*
 * Holds one settings page's id, key string, display name, link fragment and template file path;
 * equality uses only the id and key string.
 */
package com.velbetec.cdc.www.util;

public class PageTemplate {

	private int id;

	private String idString;

	private String displayName;

	private String linkLink;

	private String templateFilePath;

	public PageTemplate(int id, String idString, String displayName, String linkLink, String templateFilePath) {
		this.id = id;
		this.idString = idString;
		this.displayName = displayName;
		this.linkLink = linkLink;
		this.templateFilePath = templateFilePath;
	}

	/**
	 * Classes must match exactly, so a subclass instance never equals a PageTemplate; two null key
	 * strings count as equal when the ids match.
	 */
	public boolean equals(Object o) {
		if (o == null || !(o.getClass() == this.getClass())) {
			return false;
		}

		PageTemplate p = (PageTemplate) o;

		return ((this.id == p.id) && (this.idString == null ? p.idString == null : this.idString.equals(p.idString)));
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIdString() {
		return idString;
	}

	public void setIdString(String idString) {
		this.idString = idString;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getLinkLink() {
		return linkLink;
	}

	public void setLinkLink(String linkLink) {
		this.linkLink = linkLink;
	}

	public String getTemplateFilePath() {
		return templateFilePath;
	}

	public void setTemplateFilePath(String templateFilePath) {
		this.templateFilePath = templateFilePath;
	}

	/**
	 * Matches when the link contains this page's link fragment anywhere, e.g. fragment "adv"
	 * matches "/conf/advanced"; an empty fragment matches every link.
	 */
	public boolean isLinkTo(String link) {
		return (link.indexOf(this.linkLink) >= 0);
	}

}
