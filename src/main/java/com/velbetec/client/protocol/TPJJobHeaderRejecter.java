package com.velbetec.client.protocol;

/**
 * TPJJobHeaderRejecter: <br>
 * class for rejecting job HEADER, <br>
 * for protocol below 4.0 HEADER is just rejected like PACKET<br>
 * The JOBHEADER needs to send as one of the following status-strings:<br>
 * <br>
 * * GATEWAY_IS_OK * GATEWAY_USER_ABORT * CLIENT_TEMP_REJECT * CLIENT_REJECT
 */
public class TPJJobHeaderRejecter extends TempRejecter {

	/**
	 * Both codes here are rejections: the reply slot gives TEMP_REJECT (2), the temp-reject slot
	 * REJECT (3).
	 */
	protected int getReplyCode() {
		return IThnClntProto.CLNT_POST_HEADER_REPLY_TEMP_REJECT;

	}

	/**
	 * @see TempRejecter#getTempRejectCode()
	 */
	protected int getTempRejectCode() {
		return IThnClntProto.CLNT_POST_HEADER_REPLY_REJECT;
	}
}
