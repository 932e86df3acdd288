package com.velbetec.client.protocol;

/**
 * TPJPacketRejecter: <br>
 * class for rejecting job PACKETs / HEADER (unknown?), <br>
 * for protocol below 4.0 HEADER is just rejected like PACKET<br>
 * at current state this does not depend on the difference between a PACKET and a
 * JOBHEADER.
 *
 * @see TempRejecter#getReplyCode()
 */
public class TPJPacketRejecter extends TempRejecter {

	/**
	 * Same codes as TPJJobHeaderRejecter: TEMP_REJECT for the reply slot, REJECT for the
	 * temp-reject slot.
	 */
	protected int getReplyCode() {
		return IThnClntProto.CLNT_POST_HEADER_REPLY_TEMP_REJECT;
	}

	protected int getTempRejectCode() {
		return IThnClntProto.CLNT_POST_HEADER_REPLY_REJECT;
	}

}
