package com.velbetec.client.protocol;

import java.io.IOException;

/**
 * A compressed packet read block by block; readBlock returns -1 at end, and getIPSize should equal
 * the total read.
 */
public interface ITPJPacketNewZip {
    /**
     * writes one byte of packet
     *
     * @param data
     * @return success
     */
    boolean WriteByte(int data);

    /**
     * reads header of ccp packet
     *
     * @return success
     */
    boolean ReadHeader();

    /**
     * reads the next block from packet
     *
     * @param result
     * @returns byte read
     */
    int readBlock(byte[] result) throws IOException;

    /**
     * @return Sequenz number
     */
    int getISeq();

    /**
     * @return Size
     */
    int getISize();

    /**
     * @return Package Size
     */
    int getIPSize();
}
