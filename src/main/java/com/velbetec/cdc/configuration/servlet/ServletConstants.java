/*
 * Collects the names shared by the configuration servlet classes, which implement this interface
 * to use them unqualified. They cover request parameters and commands, template tokens, image and
 * template files, navigation labels and targets, and error texts. LinkFactory and
 * PrintServletManager join template file names to JARTEMPLATEPRAE, either after a base path and
 * "/" or alone as a classpath resource name. Token names such as STDERR, LINKNAME and LINKLINK are
 * keys in the maps passed to TemplateEngine.transformTemplate.
 */
package com.velbetec.cdc.configuration.servlet;

public interface ServletConstants {

	/**
	 * keys for the request parammeters and forms
	 */
	public static final String SAVEVALUES = "save";

	public static final String SERVERSTART = "start";

	public static final String SERVERSTOP = "stop";

	public static final String LOGOUT = "logout";

	public static final String COMMAND = "command";

	/**
	 * Has the same value, "certificate", as FIELDCERTIFICATE.
	 */
	public static final String CERTIFICATE = "certificate";

	public static final String SETADMPASS = "setAdmPass";

	/**
	 * These values are the field names "pold", "pnew" and "prep" read in
	 * processSetAdminPassword.
	 */
	public static final String POLD = "pold";

	public static final String PNEW = "pnew";

	public static final String PREP = "prep";

	/**
	 * tokens for replacing the values in the templates
	 */
	public static final String STDERR = "STDERR";

	public static final String LOGO = "LOGO";

	public static final String SERVERSTATEIMGPATH = "SERVERSTATEIMG";

	public static final String SERVERSTATEALT = "SERVERSTATEALT";

	public static final String HOSTIPADRESS = "HOSTIPADRESS";

	public static final String HOSTMACHINENAME = "HOSTMACHINENAME";

	public static final String HOSTNETWORKNAME = "HOSTNETWORKNAME";

	public static final String FIELDCERTIFICATE = "certificate";

	public static final String FIELDSTOREPASS = "certpass";

	public static final String SERVERSTARTBUTTON = "Start";

	public static final String SERVERSTOPBUTTON = "Stop";

	public static final String SERVERSTATUSRUNNING = "Client running";

	public static final String SERVERSTATUSSTOPPED = "Client not running";

	public static final String MULTIPART = "multipart/";

	/**
	 * Compile-time constants: this is "multipart/form-data" and MULTIPART_MIXED is
	 * "multipart/mixed".
	 */
	public static final String MULTIPART_FORM_DATA = MULTIPART + "form-data";

	public static final String MULTIPART_MIXED = MULTIPART + "mixed";

	/**
	 * Byte limit tested with ">" in checkBouncyCertificate, so exactly 1000000 bytes is accepted.
	 */
	public static final int MAXCERTFILESIZE = 1000000;

	/**
	 * files needed for rendering the HTML page
	 */
	public static final String PRINTLOGOFILE = "img/printLogo.png";

	/**
	 * Relative paths with no leading slash, unlike JARTEMPLATEPRAE.
	 */
	public static final String SERVERRUNNING = "img/server_running.png";

	public static final String SERVERSTOPPED = "img/server_stopped.png";

	// the standard template files
	public static final String STANDARDVIEW = "front.html";

	public static final String STANDARDLOGIN = "login.html";

	public static final String STANDARDCONFIG = "config.html";

	public static final String STANDARENCRYPTION = "encryption.html";

	public static final String STANDARDADVANCED = "advanced.html";

	public static final String STANDARDPASSOWRD = "password.html";

	public static final String STANDARDFOLLOWME = "followme.html";

	public static final String STANDARDLINKS = "links.html";

	public static final String STANDARDLINKENABLED = "linkenabled.html";

	public static final String STANDARDLINKDISABLED = "linkdisabled.html";

	/**
	 * Begins and ends with a slash, so a file name appends directly:
	 * "/WEB-INF/templates/links.html" as a classpath resource name.
	 */
	public static final String JARTEMPLATEPRAE = "/WEB-INF/templates/";

	/**
	 * strings for internationalization
	 */
	public static final String GENERALNAME = "General";

	/**
	 * Each target is "../servlet/" plus a page name; PrintServletManager.renderTemplate picks a
	 * template by such a suffix, e.g. "/ADVANCED" selects advanced.html.
	 */
	public static final String GENERALLINK = "../servlet/GENERAL";

	public static final String ADVANCEDNAME = "Advanced";

	public static final String ADVANCEDLINK = "../servlet/ADVANCED";

	public static final String PASSWORDNAME = "Password";

	public static final String PASSWORDLINK = "../servlet/PASSWORD";

	public static final String ENCRYPTIONNAME = "Certificate";

	public static final String ENCRYPTIONLINK = "../servlet/ENCRYPTION";

	public static final String FOLLOWMENAME = "FollowMe";

	public static final String FOLLOWMELINK = "../servlet/FOLLOWME";

	/**
	 * Appended to a page's id string in getLinks to form that page's token key.
	 */
	public static final String LINKTOKENEXTENSION = "LINK";

	// names and targets of the navigation links
	public static final String[][] links = { { GENERALNAME, GENERALLINK }, { ADVANCEDNAME, ADVANCEDLINK }, { PASSWORDNAME, PASSWORDLINK }, { ENCRYPTIONNAME, ENCRYPTIONLINK },
			{ FOLLOWMENAME, FOLLOWMELINK } };

	/**
	 * Keys filled by renderEnabledLink and renderDisabledLink: this one with the display name,
	 * LINKLINKTOKEN with the target.
	 */
	public static final String LINKNAMETOKEN = "LINKNAME";

	public static final String LINKLINKTOKEN = "LINKLINK";

	public static final String PAGETYPE_TOKEN = "pagetype";

	public static final String PAGETYPE_PRINT = "printC";

	public static final String PAGETYPE_FOLLOWME = "followMeC";

	// ERROR messages
	public static final String ERROR_CERTFORMAT = "Wrong certificate format or wrong password.";

	public static final String ERROR_CERTSIZE = "Certificate file too large. (maximal 1 Mb)";

}
