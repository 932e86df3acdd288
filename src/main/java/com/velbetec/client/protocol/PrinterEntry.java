/*
 * Holds one printer row for the list reply. The int id is narrowed to short, so ids above 32767
 * wrap.
 */
package com.velbetec.client.protocol;

class PrinterEntry {
    short id;
    String printerClass;
    String name;
    String driver;
    
    PrinterEntry(String aName, String aPrinterClass, String aDriver, int iID) {
        this.id = (short)iID;
        printerClass = aPrinterClass;
        name = aName;
        driver = aDriver;
    }
}
