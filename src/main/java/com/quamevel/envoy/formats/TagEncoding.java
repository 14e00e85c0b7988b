package com.quamevel.envoy.formats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.ParseException;

/**
 * Values are written as base-128 varints: seven bits per byte, least significant group first, with
 * the high bit set on every byte but the last. Only non-negative ints are allowed.
 */
public class TagEncoding {

	/**
	 * Writes out a tagged value.
	 * @param targetStream The stream to write to
	 * @param value The value to be encoded as a tag, must not be negative or raises an exception.
	 * @throws IOException 
	 */
	public static void encodeTag(OutputStream targetStream, int value) throws IOException {
		if(value < 0) {
			throw new IllegalArgumentException("Unable to encode a negative tag.");
		}
		boolean done = false;
		// Example: 300 is written as 0xAC 0x02, and 0 as the single byte 0x00.
		do {
			// extract the lowest 7 bits.
			byte byteWritten = (byte)(value & 0x7f);
			value = value >> 7;
			if(value != 0) {
				// add flag saying that there are more tag bytes to follow.
				byteWritten = (byte)(byteWritten | 0x80);
			} else {
				// this is the last tag byte as indicated by a zero high-bit flag.
				done = true;
			}
			// write out the next tag byte.
			targetStream.write(byteWritten);
		} while (done == false);
	}

	/**
	 * Must produce the same bytes as the stream version. The array is sized by getTagLength, so
	 * the two must stay in step.
	 */
	public static byte[] encodeTag(int value) { 
		if(value < 0) { 
			throw new IllegalArgumentException("Unable to encode a negative tag."); 
		} 
		byte[] temp = new byte[getTagLength(value)]; 
		boolean done = false; 
		int index = 0; 
		// encode the tag from the least significant to the most significant byte. 
		do { 
			// extract the lowest 7 bits. 
			byte byteWritten = (byte) (value & 0x7f); 
			value = value >> 7; 
			if (value != 0) { 
				// set the flag to indicate that there are more tag bytes to follow. 
				byteWritten = (byte) (byteWritten | 0x80); 
			} else { 
				// this is the last tag byte as indicated by a zero high-bit flag. 
				done = true; 
			} 
			// write out a given tag byte to the temp buffer that can be read through the returned buffer..
			temp[index] = byteWritten; 
			index++; 
		} while (done == false); 
		return temp; 
	} 

	/**
	 * Writes a generic value as a tagged integer element.
	 * @param targetStream
	 * @param elementTag
	 * @param value
	 * @throws IOException 
	 */
	public static void encodeTaggedTag(OutputStream targetStream, int elementTag, int value) throws IOException {
		// The value is wrapped as a buffer, so the output is elementTag, then the varint's byte
		// length, then the varint. Readers decode the length and the value separately, as loadFrom
		// does.
		encodeTaggedBuffer(targetStream, elementTag, encodeTag(value));
	}

	/**
	 * Writes a generic value as a tagged byte buffer element.
	 * @param targetStream The stream the tagged element is written to.
	 * @param elementTag The tag that will prefix the bytes from the targetBuffer.
	 * @param targetBuffer The buffer holding the bytes to be encoded into the tag.
	 * @throws IOException 
	 */
	public static void encodeTaggedBuffer(OutputStream targetStream, int elementTag, byte[] targetBuffer) throws IOException {
		// write out the tag of the value.
		TagEncoding.encodeTag(targetStream, elementTag);
		// write out the length of the buffer.
		TagEncoding.encodeTag(targetStream, targetBuffer.length);
		// write out the buffer.
		targetStream.write(targetBuffer, 0, targetBuffer.length);
	}

	/**
	 * Decodes the next tagged buffer from the stream.
	 * @param sourceStream The source of the data to be decoded.
	 * @return
	 * @throws IOException 
	 */
	public static TaggedBuffer decodeTaggedBuffer(InputStream sourceStream) throws IOException {
		// get the element tag.
		int elementId = decodeTag(sourceStream);
		// elementSize comes from the stream. Larger sizes are read in 1500-byte chunks, so a
		// corrupt length fails at end of stream instead of allocating the full claimed size.
		int elementSize = decodeTag(sourceStream);
		byte[] elementData;
		// read large elements in blocks instead of allocating the whole buffer up front.
		if(elementSize > 4096) {
			ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1500];
			int remainingBytes = elementSize;
			// read may return fewer bytes than requested, hence the loop. A result of -1 means the
			// stream ended early.
			while(remainingBytes > 0) {
				// get next block of at most 1500 bytes.
				int bytesRead = sourceStream.read(buffer, 0, Math.min(1500, remainingBytes));
				if(bytesRead <= 0) {
					throw new ParseException("The envelope was truncated in a tagged data block.");
				}
				responseStream.write(buffer, 0, bytesRead);
				remainingBytes -= bytesRead;
			}
			elementData = responseStream.toByteArray();
		} else {
			elementData = new byte[elementSize];
			int index = 0;
			while(index < elementSize) {
				int bytesReadInIteration = sourceStream.read(elementData, index, elementSize - index);
				if(bytesReadInIteration <= 0) {
					throw new ParseException("The envelope was truncated in a tagged data block.");
				}
				index += bytesReadInIteration;
			}
		}
		return new TaggedBuffer(elementId, elementData);
	}

	/**
	 * Returns the number of bytes that are necessary to encode the given tag.
	 * @param value The value to measure the tag encoding length of.
	 * @return
	 */
	public static int getTagLength(int value) {
		if(value < 0) {
			throw new IllegalArgumentException("Unable to encode a negative tag.");
		}
		// Values 0 to 127 need one byte, 128 to 16383 need two, and Integer.MAX_VALUE needs five.
		boolean done = false;
		int tagLength = 0;
		do {
			// drop the next 7 bits.
			value = value >> 7;

			// check for another length byte.
			if(value == 0) {
				// this is the last tag byte.
				done = true;
			} 
			// count this byte.
			tagLength++;
		} while (done == false);
		return tagLength;
	}

	/**
	 * Gets the next, possibly-multibyte encoded value from the source stream. 
	 * Note: in each tag byte, the 7 low-order bits are from the 
	 * value being encoded, and the one high-order bit indicates if there is more length byte to 
	 * follow. The encoding goes from the low-order to the high-order bits.
	 * @param sourceStream The stream to read the encoded tag from.
	 * @return
	 * @throws IOException 
	 */
	public static int decodeTag(InputStream sourceStream) throws IOException {
		// Non-minimal encodings such as 0x80 0x00 are accepted and decode to 0. More than five
		// bytes, or a fifth byte above 0x07, are rejected.
		int value = 0;
		int shiftAmount = 0;
		int readValue;
		do {
			// read a tag byte from the stream.
			readValue = sourceStream.read();
			if(readValue == -1) { // end of stream
				throw new ParseException("The stream ended where a tag was expected.");
			}
			int byteRead = readValue & 0x7f;
			// a non-negative int holds at most 31 bits, so at most three bits may follow the first 28.
			if(shiftAmount > 28 || (shiftAmount == 28 && byteRead > 0x07)) {
				throw new ParseException("The tag in the stream is too large for a non-negative value.");
			}
			// add the new bits to the value.
			value = value | (byteRead << shiftAmount);
			shiftAmount += 7;
		} while ((readValue & 0x80) != 0);
		return value;
	}
}
