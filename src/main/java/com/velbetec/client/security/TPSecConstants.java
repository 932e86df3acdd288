package com.velbetec.client.security;

/**
 * The record type values are the TLS record-layer content types, so they must match what peers
 * send.
 */
public class TPSecConstants  {
	
	/*
	 * extension type in certificate, which can
	 * be used to identify the public modulus
	 */
	public static final int MODULUS = 3;
	
	/*
	 * extension type, which can be used to identify the certificate
	 */
	public static final int CERTIFICATE = 1;
	
	/*
	 * extension type, which can be used to identify the private exponent
	 */
	public static final int PRIVATEEXPONENT = 5;
	
	/*
	 * extension type, which can be used to identify the private key
	 */
	public static final int PRIVATEKEY = 7;
	
	/**
	 * Change cipher spec record type.
	 */
	public static final short RL_CHANGE_CIPHER_SPEC = 20;
	
	/**
	 * Alert record type.
	 */
	public static final short RL_ALERT = 21;

	/**
	 * Handshake record type.
	 */
	public static final short RL_HANDSHAKE = 22;

	/**
	 * Application Data record type.
	 */
	public static final short RL_APPLICATION_DATA = 23;
}
