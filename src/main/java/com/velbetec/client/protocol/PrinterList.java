/*
 * Collects printer entries and writes the list reply. The reply is a header of total size (int),
 * entry count (short) and default printer id (short), followed by each entry as a
 * PrinterInfoWriter encodes it. defaultPrinterId must be set before writing. writeTo uses a writer
 * built with false, and writeEntries accepts any other writer.
 */
package com.velbetec.client.protocol;

import java.util.Vector;

/**
 * Class to write out the printer list
 * reply
 *
 *
 */
class PrinterList {
    private int totalSize;
    private short count;
    public short defaultPrinterId;
    private Vector entries = new Vector();
    
    public PrinterList() {}

    public void addPrinter(JNamedPrinter aPrinter) {
        addPrinter(aPrinter.getName(), aPrinter.getPrinterclass(), aPrinter.getDriver(), aPrinter.getID());
    }

    public void addPrinter(String aName, String aPrinterClass, String aDriver, int iID) {
        entries.addElement(new PrinterEntry(aName, aPrinterClass, aDriver, iID));
    }

    public boolean writeTo(CTPDataOutputStream cos) {
            return writeEntries(cos, new PrinterInfoWriter(false));
    }

    public boolean writeEntries(CTPDataOutputStream cos, PrinterInfoWriter writer) {        
        totalSize = 0;
        count = (short)entries.size();
        for(short i =0; i < count; i++)
            totalSize += writer.sizeOf((PrinterEntry)entries.elementAt(i));
        totalSize += 1 * 4;

        boolean retval = writeHeader(cos);

        for(short i =0; i < count; i++)
            retval &= writer.write((PrinterEntry)entries.elementAt(i), cos); 
            
        return retval;
    }
    
    protected boolean writeHeader(CTPDataOutputStream cos) {
        return cos.WriteInt(totalSize) &
            cos.WriteShort(count) &
            cos.WriteShort(defaultPrinterId);        
    }

}
