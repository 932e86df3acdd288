/*
 * Declares one factory method that hands callers an IUncompressor implementation.
 */
package com.velbetec.cdc.configuration;

import com.velbetec.client.util.IUncompressor;

public interface IUncompressorFactory {
   public IUncompressor getUncomressorImplementation();
}
