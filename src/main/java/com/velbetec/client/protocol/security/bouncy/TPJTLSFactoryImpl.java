/*
 * Implementation factory that TPJTLSFactory loads by reflection. It reports support, but getImpl
 * returns null.
 */
package com.velbetec.client.protocol.security.bouncy;

import com.velbetec.client.protocol.security.ITPJTLSImpl;
import com.velbetec.client.protocol.security.TPJTLSFactory;

public class TPJTLSFactoryImpl extends TPJTLSFactory {

	/**
	 * A public no-argument constructor is needed because the class is created through
	 * Class.newInstance.
	 */
	public TPJTLSFactoryImpl()
	{
	
	}
	

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public ITPJTLSImpl getImpl() {
		return null;
	}

}
