package com.velbetec.client.protocol;

import com.velbetec.client.TPJDbg;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes out the list of available printers after a request
 * from the server
 *
 *
 */
class PrinterIdListSender  {
    private String debugName = "TPGetPrinterIDList";
    private Hashtable printers;
    
    public PrinterIdListSender(Hashtable p) {
        printers = p;
    }
    
    
    /**
     * Sends an entire printerlist to the server
     * 
     * @param cos Stream to write the data to
     * @param listBuilder List that collects the printers and writes them out
     */
    public void sendPrinterIdList(CTPDataOutputStream cos, PrinterList listBuilder) {
        TPJDbg.GetInstance().TRACE_FUNC(debugName, "DoSendPrinterIDList");
        

        JNamedPrinter defaultPrinter = getDefaultPrinter();
        
        // -1 means no printer is stored under ID_FOR_DEFAULTPRINTER.
        if(defaultPrinter == null)
            listBuilder.defaultPrinterId = -1;
        else
            listBuilder.defaultPrinterId = (short)defaultPrinter.getID();
       
        // Every table value is listed, the default one included; Hashtable gives no fixed order.
        for(Enumeration e = printers.elements(); e.hasMoreElements();) {
            listBuilder.addPrinter((JNamedPrinter)e.nextElement());
        } 
        
        // The write result is ignored.
        listBuilder.writeTo(cos);
    }    


    /**
     * @return the default printer, or null if there is none
     */
    private JNamedPrinter getDefaultPrinter() {
        return
            (JNamedPrinter)printers.get(JNamedPrinter.ID_FOR_DEFAULTPRINTER);
    }
}
