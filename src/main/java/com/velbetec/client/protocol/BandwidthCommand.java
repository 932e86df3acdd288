/*
 * Answers the bandwidth query by writing the bandwidth value given at construction as one int on
 * the output stream. The context and the input stream are not read.
 */
package com.velbetec.client.protocol;

import com.velbetec.client.TPJDbg;

final class BandwidthCommand extends TPJCmdImpl implements IProtoCommandImpl {
    
    private String debugName = "TPJCmd_Cmd09";
    int bandwidth;
    
    public BandwidthCommand(int bw) {
        bandwidth = bw;
    }
    
    public void DoHandle(ProtocolContext ctx, CTPDataInputStream cis,
            CTPDataOutputStream cos) {
        sendBandwidth(cos);
    }
    
    public String CommandName() {
        return "CMD 0x09";
    }
    
    
    protected void sendBandwidth(CTPDataOutputStream cos) {
        TPJDbg.GetInstance().TRACE_FUNC(debugName, "DoSend");
        cos.WriteInt(bandwidth);
    }
}
