package com.velbetec.client.protocol;

/**
 * Writes the info of a printer entry to the STREAM: printer ID, printer class,
 * printer name and printer driver. The format depends on whether Unicode is used.
 */
class PrinterInfoWriter {

  private boolean unicode = false;

  /**
   * @param unicode true if it should write entries as Unicode.
   */
  PrinterInfoWriter(boolean unicode) {
    this.unicode = unicode;
  }
  
  /**
   * Writes the PrinterEntry to the STREAM, depending on whether the writer was created to
   * write Unicode or not.
   *
   * @param entry includes info of the printer to send to the ControlInterface  
   * @param stream stream to send the printerInfo to
   * @return true if the write succeeded 
   */
  public boolean write(PrinterEntry entry, CTPDataOutputStream stream) {
    if (unicode) {
      return writeUnicode(entry, stream);
    }
    else {
      return writeAscii(entry, stream);
    }
  }
  
  /**
   * @param entry includes info of the printer to send to the ControlInterface   
   * @return the number of bytes this writer will send to write the PrinterEntry. 
   */
  public int sizeOf(PrinterEntry entry) {
    if (unicode) {
      return (new UnicodePrinterInfo(entry)).getSize();
    }
    else {
      return (new AsciiPrinterInfo(entry)).getSize();
    }
  }
  
  private boolean writeAscii(PrinterEntry entry, CTPDataOutputStream stream) {
    AsciiPrinterInfo info = new AsciiPrinterInfo(entry);
    
    if (entry.printerClass.length() > AsciiPrinterInfo.CLASS_FIELD_LEN) {
      return false;
    }
    
    boolean result = stream.WriteCharArray(info.numberText, AsciiPrinterInfo.NUMBER_FIELD_LEN);
    result &= stream.WriteCharArray(info.classText, AsciiPrinterInfo.CLASS_FIELD_LEN);
    result &= stream.WriteShort(info.length);
    result &= stream.WriteCharArray(info.text, info.length);
    return result;
  }
  
  private boolean writeUnicode(PrinterEntry entry, CTPDataOutputStream stream) {
    UnicodePrinterInfo info = new UnicodePrinterInfo(entry);

    if (entry.printerClass.length() > 8) {
      return false;
    }

    boolean result = stream.WriteShort(info.id);
    result &= stream.WriteCharArrayAsUnicode(info.classText, UnicodePrinterInfo.CLASS_FIELD_LEN / 2);
    result &= stream.WriteShort(info.length);
    result &= stream.WriteCharArrayAsUnicode(info.text, info.length / 2);
    return result;
  }
}
