package com.velbetec.client.protocol;

/**
 * ASCII info block of one printer entry
 */
class AsciiPrinterInfo {

  public static final short NUMBER_FIELD_LEN = 12;
  public static final short CLASS_FIELD_LEN = 8;

  public static final short LENGTH_FIELD_LEN = 2;

  /**
   * printer ID as text
   */
  public char numberText[] = new char[NUMBER_FIELD_LEN];
  /**
   * printer class
   */
  public char classText[] = new char[CLASS_FIELD_LEN];
  public short length;
  public char text[];

  
  /**
   * @param pe printer entry to use.  
   */
  AsciiPrinterInfo(PrinterEntry pe) {
    populate(pe.name, pe.printerClass, pe.driver, pe.id);
  }  
  
  /**
   * populates an AsciiPrinterInfo from the fields of a PrinterEntry
   *  
   * @param printerName name of the printer
   * @param printerClass class of the printer
   * @param printerDriver driver of the printer, may be empty
   * @param printerId id of the printer
   * @return true if it accepted the PrinterEntry, false if printerClass was too long
   */
  boolean populate(String printerName, String printerClass,
      String printerDriver, int printerId) {

    if (printerClass.length() > CLASS_FIELD_LEN) {
      return false;
    }

    if (printerDriver.length() < 1) {
      length = (short) (printerName.length() + 1);
    }
    else {
      length = (short) (printerName.length() + printerDriver.length() + 2);
    }

    text = new char[length];

    for (int i = 0; i < printerName.length(); ++i) {
      text[i] = printerName.charAt(i);
    }
    text[printerName.length()] = '\0';
    for (int i = 0; i < printerDriver.length(); ++i) {
      text[printerName.length() + 1 + i] = printerDriver.charAt(i);
    }
    text[length - 1] = '\0';

    for (int i = 0; i < printerClass.length(); ++i) {
      classText[i] = printerClass.charAt(i);
    }

    // a class that fills the field keeps its last character
    if (printerClass.length() < CLASS_FIELD_LEN) {
      classText[CLASS_FIELD_LEN - 1] = '\0';
    }

    String idString = String.valueOf(printerId);
    for (int i = 0; i < idString.length(); ++i) {
      numberText[i] = idString.charAt(i);
    }
    numberText[NUMBER_FIELD_LEN - 1] = '\0';
    return true;
  }
  
  public short getSize() {
      return (short) (length + LENGTH_FIELD_LEN + NUMBER_FIELD_LEN + CLASS_FIELD_LEN);
  }
}
