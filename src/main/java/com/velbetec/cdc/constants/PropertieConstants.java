/*
 * Property keys, default locations and file names for the stored client configuration, plus the
 * print timeout limit. ProtoConfManager builds its default config path as "./" plus PROPERTIFILE.
 */
package com.velbetec.cdc.constants;

public interface PropertieConstants {

    public static final String CLIENTTYPE = "ClientType";
    /**
     * The stored key text is spelled "Bandwith", not as the constant name; code that reads or
     * writes this key must use the same text.
     */
    public static final String BANDWIDH = "Bandwith";
    public static final String PKSIZE = "PKSize";
    public static final String TIMEOUTFORPRINT = "PrintTimeout";
    public static final String CLIENTCERTIFICATEFILE = "ClientCertificateFile";
    /**
     * This identifier contains a non-ASCII letter, so the source must be compiled with the
     * encoding it was saved in.
     */
    public static final String PRINTERPRÄ = "PRINTER";
    public static final String CHECKEDPRÄ = "CHECKED";
    public static final String TYPEPRAE = "TYPE";
    public static final String NAMEPRAE = "NAME";
    public static final String DRIVERPRAE = "DRIVER";
    public static final String STOREPASSWORD = "STOREPASS";
    public static final String ADMINPASSWORD = "ADMINPASS";
    public static final String PRINTERS = "Printers";
    /**
     * Separator used for list-valued properties.
     */
    public static final String DELIMETER = ";";
    public static final String LOGINPASSPRAE = "loginPass";
    public static final String LOGINPASSPHRASE = "isloggedin";
    public static final String SERVERRUNSTAT = "ServerRunStat";
    public static final String FOLLOWMEPORT = "FollowMePort";
    public static final String SERVERPORT = "serverport";
    public static final String DEFAULTSTOREPASS = "velbetec";
    public static final String DEFAULTSTOREDIRECTORY = "c:/dev/";
    public static final String DEFAULTSTORESUBDIRECTORY = "/";
    public static final String DEFAULTPROPERTYDIRECTORY = "c:/dev/";
    public static final String DEFAULTPROPERTYSUBDIRECTORY = "/";
    public static final String PROPERTIFILE = "tpprops.tpcfg";
    public static final String INITPROPERTIFILE = "tppropsinit.tpcfg";

    /**
     * 99999999 fits well within int range, so it needs no long.
     */
    public static final int PRINTTIMEOUTMAX = 99999999;

}
