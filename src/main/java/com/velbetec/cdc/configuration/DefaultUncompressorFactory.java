/*
 * Supplies the uncompressor returned by ZipFactory.getZIPImplementation as the default
 * IUncompressorFactory implementation.
 */
package com.velbetec.cdc.configuration;

import com.velbetec.client.util.IUncompressor;
import com.velbetec.j2me.util.ZipFactory;

public class DefaultUncompressorFactory implements IUncompressorFactory {
 public IUncompressor getUncomressorImplementation() {
             
   return ZipFactory.getZIPImplementation();
   
 }
}
