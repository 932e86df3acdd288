/*
 * Answers command 0x02 by having a PrinterIdListSender, built once over the printer table passed
 * in, fill a fresh PrinterList with the default printer id and every table entry and then write it
 * to the output stream.
 */
package com.velbetec.client.protocol;

import java.util.Hashtable;

/**
 * Class to implement the Protocol's CMD 0x02
 */
class TPJCmdGetPrinterIDList extends TPJCmdImpl implements IProtoCommandImpl {

  private static final String COMMAND_TAG = "TPJCmd_Cmd02";

  private PrinterIdListSender printerIdList;
    
  public TPJCmdGetPrinterIDList(Hashtable printerDirectory) {
    printerIdList = new PrinterIdListSender(printerDirectory);
  }
  
  public void DoHandle(ProtocolContext context, CTPDataInputStream in, CTPDataOutputStream out) {
    // A new list for each request, so printers added for an earlier request are not carried over.
    PrinterList listBuilder = new PrinterList();
    printerIdList.sendPrinterIdList(out, listBuilder);
  }

  public String CommandName() {
    return "CMD 0x02";
  }
}
