/*
 * User-facing error and status texts for configuration form checks: password entry and change,
 * print timeout, bandwidth, TCP port, printer name and class, certificate upload, client
 * start/stop and debug mode. Interface fields are implicitly public static final, so they are
 * compile-time constants inlined where used. Most texts name the offending field before a colon.
 */
package com.velbetec.cdc.constants;

public interface IErrorMessages {

    public static final String ERR_INCORRECTPASSWORD = "Password is incorrect.";
    /**
     * The upper bound here matches PropertieConstants.PRINTTIMEOUTMAX; changing one without the
     * other makes the message disagree with the limit.
     */
    public static final String ERR_PRINTTIMEOUTRANGE = "Print timeout: Please enter an integer between 0 and 99999999.";
    public static final String ERR_BANDWIDTHRANGE = "Bandwidth: Please enter an integer between 1600 and 1000000 or 0.";
    public static final String ERR_PORTRANGE = "TCP port: Please enter an integer between 1 and 65535.";
    /**
     * In Java source "\\" is one backslash, so the user sees the characters comma, backslash and
     * exclamation mark.
     */
    public static final String ERR_PRINTERNAMECHARS ="Printer name must not contain ',' , '\\' or '!'.";
    public static final String ERR_PRINTERNAMESIZE = "Printer name has to be a string of 1 to 221 characters.";
    public static final String ERR_PRNITERCLASSCHARS = "Printer class must not contain blank spaces, ',' , '\\' or '!'.";
    public static final String ERR_PRINTERCLASSSIZE = "Printer class has to be a string of 0 to 7 characters.";
    public static final String ERR_CURRENTPASSWORDWRONG = "Current password: Password is incorrect.";
    public static final String ERR_INCORRECTPWREPITITION = "New password/confirm new password: Passwords do not match.";
    public static final String ERR_CERTIFICATEFILESIZE =
            "New certificate: Certificate file is too large (maximum size: 1 MB).";
    public static final String ERR_CERTIFICATEFILEFORMAT =
            "New certificate: Certificate file format is incorrect.";
    public static final String ERR_CERTIFICATEKEYWRONG = "Certificate password: Password is incorrect.";
    public static final String ERR_CERTIFICATEKEYORFILE = "New certificate/certificate password: Certificate file format or password is incorrect.";
    /**
     * The fragments are joined at compile time; each trailing space keeps the words apart.
     */
    public static final String ERR_SERVERPORTOCCUPIED =
            "TCP port: The client cannot use the specified TCP port number, " +
            "since it is already in use by another application. Because of " +
            "this, the client is not running now.";

    public static final String ERR_SERVERBUISY =
            "Start/Stop: The client is momentarily processing another request, please refresh this page to check the current status.";

    public static final String EDB_DEBUGENABLED = "Debugging has been turned on.  If no Telnet connection is made within 2 min., debugging will be automatically disabled.";
    public static final String EDB_DEBUGDISABLED = "Debugging will be turned off. Note: if the initial 2 min. wait-period is still running and no Telnet connection has yet been made, this timeout must first elapse before debugging will be disabled.";
    public static final String ERR_DEBUGPORTOCCUPIED = "Debugging cannot be turned on, since the debug TCP port is already in use by another application.";
    /**
     * Meant to wrap a port number with EDB_DEBUGPORTSET2: with port 4000 the user sees "...set to
     * 4000. Note: ...", since SET2 starts with the closing period.
     */
    public static final String EDB_DEBUGPORTSET1 = "The debug port has been set to ";
    public static final String EDB_DEBUGPORTSET2 = ". Note:  Debug mode has not been set: to run debugging, it must first be enabled.";

}
