package com.velbetec.client.protocol;

/**
 * UNICODE info block of one printer entry
 */
class UnicodePrinterInfo {
  public static final short ID_FIELD_LEN = 2;
  public static final short CLASS_FIELD_LEN = 16;
  public static final short LENGTH_FIELD_LEN = 2;

  public short id;
  public char classText[] = new char[CLASS_FIELD_LEN / 2];
  public short length;
  public char text[];

  /** 
   * @param pe printer Entry includes info on printers 
   */
  UnicodePrinterInfo(PrinterEntry pe) {
    populate(pe.name, pe.printerClass, pe.driver, pe.id);
  }  

  /**
   * populates a UnicodePrinterInfo from the fields of a PrinterEntry
   *
   * @param printerName name of the printer
   * @param printerClass class of the printer
   * @param printDriver driver of the printer, may be empty
   * @param printerId id of the printer
   * @return true if it accepted the PrinterEntry, false if printerClass was too long
   */
  boolean populate(String printerName, String printerClass,
      String printDriver, int printerId) {

    // CLASS_FIELD_LEN counts bytes, two per character
    if (printerClass.length() > CLASS_FIELD_LEN / 2) {
      return false;
    }

    
    if (printDriver.length() < 1)
      length = (short) (printerName.length() + 1);
    else
      length = (short) (printerName.length() + printDriver.length() + 2);

    text = new char[length];

    for (int i = 0; i < printerName.length(); ++i) {
      text[i] = printerName.charAt(i);
    }
    text[printerName.length()] = '\0';
    for (int i = 0; i < printDriver.length(); ++i) {
      text[printerName.length() + 1 + i] = printDriver.charAt(i);
    }
    
    text[length - 1] = '\0';

    // length in bytes
    length *= 2;

    for (int i = 0; i < printerClass.length(); ++i) {
      classText[i] = printerClass.charAt(i);
    }
    // a class that fills the field keeps its last character
    if (printerClass.length() < CLASS_FIELD_LEN / 2) {
      classText[(CLASS_FIELD_LEN / 2) - 1] = '\0';
    }

    id = (short) printerId;
    return true;
  }
  
  public short getSize() {
      return (short) (length + LENGTH_FIELD_LEN +
              ID_FIELD_LEN + CLASS_FIELD_LEN);
  }
}
