/*
 * Callback that receives an ITPJPacketNewZip packet and returns an int result.
 */
package com.velbetec.client.util;

import com.velbetec.client.protocol.ITPJPacketNewZip;

public interface IPackageCallbackPrinter
{
	public int printPackage(ITPJPacketNewZip p);
}
