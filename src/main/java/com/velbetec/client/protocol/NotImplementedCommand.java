/*
 * Answers commands that have no real handler. TPJProto rejects them because CheckRestriction
 * returns false, and DoHandle does nothing.
 */
package com.velbetec.client.protocol;

final class NotImplementedCommand extends TPJCmdImpl implements
        IProtoCommandImpl {
    protected boolean cancelled = false;

    private String name = "TPJCmdNotImpl";

    public void DoHandle(ProtocolContext ctx, CTPDataInputStream cis,
            CTPDataOutputStream cos) {

    }

    public boolean CheckRestriction() {
        return false;
    }

    public String CommandName() {
        return "CMD NotImpl";
    }

    public void DoCancel(CTPDataInputStream cis, CTPDataOutputStream cos) {
        cancelled = true;
    }

    public boolean IsLastCmdInChain() {
        // Returns true only after DoCancel has been called.
        return cancelled;
    }
    
}
