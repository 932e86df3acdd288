/*
 * Holds one printer's id, name, class and driver for display; toString gives the name, so UI lists
 * show printer names.
 */
package com.velbetec.client.protocol;

/**
 * Represents a valid printer to the UI.
 */
public class JNamedPrinter {
    /**
     * Id value -1 is reserved for the default printer, boxed as an Integer.
     */
    public static final Integer ID_FOR_DEFAULTPRINTER = new Integer(-1);

    private int id;

    private String name = "";

    private String printerClass = "";

    /**
     * The constructor does not set this, so it stays empty until setDriver is called.
     */
    private String driver = "";

    public JNamedPrinter(int id, String name, String printerclass) {
        this.id = id;
        this.name = name;
        printerClass = printerclass;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getPrinterclass() {
        return printerClass;
    }

    public void setPrinterclass(String printerclass) {
        this.printerClass = printerclass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param driver the driver to set
     */
    public void setDriver(String driver) {
        this.driver = driver;
    }

    /**
     * @return the driver
     */
    public String getDriver() {
        return driver;
    }

    /**
     * A null name passed to the constructor or to setName is returned here as null.
     */
    public String toString() {
        return this.getName();
    }

}
