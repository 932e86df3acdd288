/*
 * Picks an IUncompressor at runtime by probing for an inflater class, java.util.zip first and then
 * com.asoft.midp.zip, loading the matching adapter reflectively and creating it through its no-arg
 * constructor. Returns null when neither library and adapter pair loads or instantiation fails, so
 * callers must handle null.
 */
package com.velbetec.j2me.util;

import com.velbetec.client.util.IUncompressor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class uses a reflection to initialise the decompressor corresponding
 * to the zip libs used in the package. 
 *
 */
public class ZipFactory {

	private static String stdJavaInflaterClassName = "java.util.zip.Inflater";
	private static String stdJavaUnCompressorClassName =
		"com.velbetec.j2me.util.TPJJavaUtilUnCompressor";
	private static String zlibInflaterClassName = "com.asoft.midp.zip.Inflater";
	private static String zlibUnCompressorClassName =
		"com.velbetec.j2me.util.TPJZLIBUnCompressor";
	private static Log log = LogFactory.getLog("ZipFactory");
	
	public static IUncompressor getZIPImplementation() {
		Class comp = null;
		Class decomp = null;
		try {
			// prefer java.util.zip 
			Class.forName(stdJavaInflaterClassName);
			// Probing the inflater alone is not enough: if this adapter class is absent,
			// ClassNotFoundException sends control to the zlib fallback.
			decomp = Class.forName(stdJavaUnCompressorClassName);
			log.info("unsing "+stdJavaInflaterClassName);
		} catch (ClassNotFoundException e) {
			try {
				Class.forName(zlibInflaterClassName);
				decomp = Class.forName(zlibUnCompressorClassName);
				log.info("unsing "+zlibInflaterClassName);
			} catch (ClassNotFoundException e2) {
				log.info("No Class Implementation Found");
				return null;
			}
		}
		if (decomp!=null) {
			try
			{
				// Unchecked failures from the adapter's constructor are caught below and also
				// yield null.
				return (IUncompressor) decomp.newInstance();
			}
			catch(InstantiationException e){
				log.error(e);
				return null;
			}
			catch(IllegalAccessException e){
				log.error(e);
				return null;
			}
			catch(RuntimeException e){
				log.error(e);
				return null;
			}		
		}
		return null;
	}
}
