/*
 * Static entry points that wrap streams or byte arrays and start encoding or decoding at a root
 * structure, passing isRoot true.
 */
package com.garvozo.pinch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Pincher {
	static public void encode(Object appStruct, OutputStream outputStream) throws IOException {
		// DataOutputStream adds no buffering of its own, so bytes reach outputStream as they are
		// written; nothing is flushed or closed here.
		DataOutputStream dos = new DataOutputStream(outputStream);
		PinchEncoder encoder = new PinchEncoder(dos);
	
		// begin at the root object
	
		PinchEncoder.encodeStructure(encoder, appStruct, true);
	}
	
	static public byte[] encode(Object appStruct) {
		try
		{	
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			
			dos.flush();
			bos.flush();
	
			encode(appStruct, dos);
			
			return bos.toByteArray();
		}
		catch(IOException e)
		{	
			// Only IOException becomes null; an argument that is null or not IPinchable still
			// throws IllegalArgumentException.
			return null;
		}
	}
	
	static public Object decode(IPinchableFactory pinchableFactory, InputStream inputStream) throws IOException {
		PinchDecoder decoder = new PinchDecoder(inputStream);
	
		// begin at the root object
	
		return PinchDecoder.decodeStructure(decoder, pinchableFactory, true);
	}
	
	static public Object decode(IPinchableFactory pinchableFactory, byte[] bytes) {
		try
		{	
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			
			return decode(pinchableFactory, bis);
		}
		catch(IOException e)
		{	
			// Returns null only for IOException; unchecked exceptions raised while decoding still
			// propagate.
			return null;
		}
	}
}
