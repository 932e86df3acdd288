package com.velbetec.client.protocol;

import com.velbetec.client.TPJDbg;

/**
 * TPJCmdImpl : base class for commands X<br>
 * <br>
 * if return of check is false, the cmd is under inspection of the receiver of
 * the job. otherwise there will be regular operation of printing data. only
 * then will data be transmitted back to gateway.<br>
 * <br>
 * this single instance of this class works until the protocol ends (means
 * handles all commands in protocol)
 */
public abstract class TPJCmdImpl implements IProtoCommandImpl {

	private static final long debugId = -7706316527734559344L;

	protected boolean lastCmdInChain = false;

	/**
	 * no restriction per default
	 */
	public boolean CheckRestriction() {
		return true;
	}

	public boolean CheckVersion(ProtocolContext prot, int iNeedVersion) {
		TPJDbg.GetInstance().TRACE_FUNC(debugId, "CheckVersion");
		// Without a context the version check fails rather than throwing.
		if (prot == null)
			return false;
		else
			return CheckVersion(prot.version, iNeedVersion);
	}

	public boolean CheckVersion(int iHoldVersion, int iNeedVersion) {
		TPJDbg.GetInstance().TRACE_FUNC(debugId, "CheckVersion");
		// Versions must match exactly; a newer version is rejected too, and logged with the
		// command name.
		if (iHoldVersion != iNeedVersion) {
			String msg = new StringBuffer().append("Wrong version:").append(
					String.valueOf(iHoldVersion)).append(" need ").append(
					iNeedVersion).append(" in ").append(CommandName())
					.toString();
			TPJDbg.GetInstance().ERRLOG(debugId, msg);
			return false;
		}
		return true;
	}

	public boolean IsLastCmdInChain() {
		return this.lastCmdInChain;
	}

	public void DoCancel(CTPDataInputStream inStream,
			CTPDataOutputStream outStream) {
		// send reject
		outStream.WriteByte(IThnClntProto.ACK1_REJECT);
		// The reject byte ACK1_REJECT (3) goes out before lastCmdInChain is set, ending the chain
		// even mid-sequence.
		outStream.Flush();

		// even if this is not the last command in this use case, we cleaning up
		// with
		// this command
		lastCmdInChain = true;
	}

	/**
	 * description, even for unknown commands, will return
	 *
	 * @return cmd name
	 */
	public abstract String CommandName();

	public abstract void DoHandle(ProtocolContext prot,
			CTPDataInputStream inStream, CTPDataOutputStream outStream);

}
