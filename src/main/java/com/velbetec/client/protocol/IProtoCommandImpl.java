package com.velbetec.client.protocol;

/**
 * interface for command implementation in TP protocol. A single command can be
 * stateful. Do not keep global information/instances not related to the
 * specific protocol in the command implemntation. <br>
 * NOTE: No more than one command in the velbetec communiction protocol should
 * implement this interface at a time. Because the commands are stateful. <br>
 * <br>
 * Trace: IProtoCommandImpl <-> ICTPProtoCommand Todo: there can be only one
 * command of each at a time, make sure.
 */
public interface IProtoCommandImpl {

    /**
     * @return get name of command (on byte next to clnt/ccp header skip). The
     *         string is used in debug. so it should be written like CMD <number
     *         in hex>
     */
    String CommandName();

    /**
     * override to handle the command
     *
     * @param prot
     * @param inStream
     * @param outStream
     */
    void DoHandle(ProtocolContext prot, CTPDataInputStream inStream, CTPDataOutputStream outStream);

    /**
     * override to handle cancel of the command
     *
     * @param inStream
     * @param outStream
     */
    void DoCancel(CTPDataInputStream inStream, CTPDataOutputStream outStream);

    /**
     * override this to check against any restrictions. only enforce restrictions in
     * the beginning of the proto header/posfix.<br>
     * 1. header check 2. do the handshake 3. send acknowyled inform till here start
     * the command 4. do command implementation / data send
     *
     * @return true for no restrictions
     */
    boolean CheckRestriction();

    /**
     * check version of command an break of necessary
     *
     * @param ctxt
     * @param iNeedVersion
     * @return true if the version matches
     */
    boolean CheckVersion(ProtocolContext ctxt, int iNeedVersion);

    /**
     * IsLastCmdInChain
     *
     * @return true -> do not wait for more commands in proto negotiation
     */
    boolean IsLastCmdInChain();
}
