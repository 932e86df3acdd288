package com.velbetec.client;

/**
 * Enumerations for the interface
 */
public interface IPrintEnum {
    // Status for GetVelbeTecStatus()
    int READY = 1000;
    int BUSY = 1001;
    int STOPPED = 1002;
    /**
     * UNKNOWN takes the top of the 1000 block; each status family owns its own thousand.
     */
    int UNKNOWN = 1099;
    // Status for GetLastErrorLevel()
    int NOTSTARTED = 2000;
    int NOPRINTERS = 2001;
    // Status for PrintData()
    int ERROR = 3000;
    int OK = 3001;
}
