/*
 * Serializes objects that implement IPinchable into a compact tagged byte stream on a
 * DataOutputStream. Each value starts with one marker byte. Integers 0 to 63, buffers under 64
 * bytes and sequences under 64 items pack their value into that byte's low six bits, in the 0x40,
 * 0x80 and 0xC0 bands. Larger values use a type byte (0x01 integer, 0x02 buffer, 0x03 sequence,
 * 0x04 choice) followed by a varint of seven bits per byte, lowest group first, and 0x00 marks
 * null or removed. encodeStructure checks the object, writes the header only for the root, then
 * passes this encoder to the object's encode method, which calls back the field methods and
 * recurses for nested structures.
 */
package com.garvozo.pinch;

import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class PinchEncoder implements IPinchEncoder {
	
	/* output */
	
	DataOutputStream _stream = null;

	/* buffers */

	byte[] _streamBuffer = null;
	byte[] _decimalBuffer = null;;
	
	/* constructor */
	
	public PinchEncoder(DataOutputStream stream) {
		_stream = stream;
		
		// create buffers
		
		_streamBuffer = new byte[8];
		_decimalBuffer = null;
	}
	
	/* write primitive methods */
	
	void writeUnsignedTag(long value) throws IOException {
		// Sets 0x80 on every byte but the last, so 300 becomes 0xAC 0x02.
		while (value > 127)
		{
			_stream.write((int)value|0x80);
			value = value >> 7;
		}
		_stream.write((int)value);
	}

	/**
	 * The value is shifted left one and the sign goes in bit 0, with the other bits inverted for a
	 * negative value (zigzag). For example, 200 becomes 400, written as 0x90 0x03, and -1 becomes 1.
	 * The tag fits in 32 bits, so it takes at most 5 bytes.
	 */
	void writeSignedTag(int value) throws IOException {
		// The mask keeps the tag as an unsigned 32-bit number, so the loop below sees it as
		// non-negative and ends after at most five bytes.
		long tag = (((long)value<<1) ^ (value>>31)) & 0xFFFFFFFFL;
	
		while (tag > 127)
		{
			_stream.write((int)tag|0x80);
			tag = tag >> 7;
		}
		_stream.write((byte)tag);
	}

	void writeSignedLongTag(long value) throws IOException {
		// Same zigzag over 64 bits, so -3 becomes 5. The tag may use the sign bit (Long.MIN_VALUE
		// gives all ones), so the loop tests for any bit above the low seven and shifts with >>>
		// to pull in zeros, taking at most ten bytes.
		long tag = (value<<1) ^ (value>>63);
	
		while ((tag & ~0x7FL) != 0)
		{
			_stream.write((int)tag|0x80);
			tag = tag >>> 7;
		}
		_stream.write((byte)tag);
	}


	void writeSequenceMarker(int count) throws IOException {
		// A count of 5 becomes the single byte 0xC5, while 100 becomes 0x03 followed by the varint
		// 0x64.
		if (count < 64)
		{
			_stream.write(0xc0|count);
		}
		else // Use a 'true' sequence marker, so extended value follows
		{
			_stream.write(0x03);
			writeUnsignedTag(count);
		}
	}

	void writePrimativeBuffer(byte[] buf, int offset, int len) throws IOException {
		// Lengths under 64 fit in one 0x80-band byte, so a float's four bytes are preceded by
		// 0x84; the payload follows unchanged.
		if (len < 64)
		{
			_stream.write(0x80|len);
		}
		else // Use a buffer type, so extended value follows
		{
			_stream.write(0x02);
			writeUnsignedTag(len);
		}
		_stream.write(buf, offset, len);
	}

	void writePrimativeSignedOrdinal(int value) throws IOException {
		// Anything outside 0 to 63, negatives included, becomes 0x01 plus a zigzag tag, so -1 is
		// 0x01 0x01 and 64 is 0x01 0x80 0x01.
		if (0<=value && value<64) 
			_stream.write(0x40|value);
		else // Use a Int type, so extended value follows
		{
			_stream.write(0x01);
			writeSignedTag(value);
		}
	}

	void writePrimativeUnsignedOrdinal(long value) throws IOException {
		// The markers match the signed form but the tag is a plain varint with no zigzag, so 200
		// is 0x01 0xC8 0x01; both forms share the 0x01 prefix, so a reader must know which one a
		// field uses.
		if (0<=value && value<64) 
			_stream.write(0x40|(int)value);
		else // Use a Int type, so extended value follows
		{
			_stream.write(0x01);
			writeUnsignedTag(value);
		}
	}

	void writePrimativeLongOrdinal(long value) throws IOException {
		// The 64-bit zigzag lets values beyond the int range be encoded after the 0x01 prefix.
		if (0<=value && value<64) 
			_stream.write(0x40|(int)value);
		else // Use a Int type, so extended value follows
		{
			_stream.write(0x01);
			writeSignedLongTag(value);
		}
	}

	void writeNull() throws IOException {
		// The null marker is the same byte that encodeRemoved writes.
		_stream.write(0x00);
	}
	
	/* IPinchEncoder */
	
	public void encodeChoiceMarker(int tag) throws IOException {
		// A choice is the byte 4 followed by the tag as an unsigned varint.
		_stream.write(4);

		writeUnsignedTag((long) tag);
	}
	
	/**
	 * Writes nothing, so root output starts directly with the first field even though
	 * encodeStructure passes the protocol version here.
	 */
	public void encodeHeader(int protocolVersion) throws IOException {
		
	}
	
	@Override
	public void encodeRemoved() throws IOException {
		_stream.write(0x00);
	}
	
	/* specialized write primative methods */

	void writeFloat(float value) throws IOException {
		// Raw bits keep NaN payloads unchanged. The bytes go big-endian into the shared scratch
		// buffer and then out as a four-byte buffer value.
		int bits = Float.floatToRawIntBits(value);
		_streamBuffer[0] = (byte)(bits >> 24);
		_streamBuffer[1] = (byte)(bits >> 16);
		_streamBuffer[2] = (byte)(bits >> 8);
		_streamBuffer[3] = (byte)(bits);
		writePrimativeBuffer(_streamBuffer, 0, 4);						
	}
	
	void writeDouble(double value) throws IOException {
		// Same big-endian layout over eight bytes, so a double is 0x88 followed by its bits.
		long bits = Double.doubleToRawLongBits(value);
		_streamBuffer[0] = (byte)(bits >> 56);
		_streamBuffer[1] = (byte)(bits >> 48);
		_streamBuffer[2] = (byte)(bits >> 40);
		_streamBuffer[3] = (byte)(bits >> 32);
		_streamBuffer[4] = (byte)(bits >> 24);
		_streamBuffer[5] = (byte)(bits >> 16);
		_streamBuffer[6] = (byte)(bits >> 8);
		_streamBuffer[7] = (byte)(bits);
		writePrimativeBuffer(_streamBuffer, 0, 8);						
	}
	
	void writeDecimal(BigDecimal value) throws IOException {
		throw new UnsupportedOperationException();
	}

	
	/* sequences */
	
	public void openSequence(int count) throws IOException {
		// A negative count would pass the under-64 test and be written as a wrong marker byte, so
		// it is rejected before anything is written.
		if (count < 0)
			throw new IllegalArgumentException("count");
	
		writeSequenceMarker(count);
	}
	
	/**
	 * Sequences carry their count up front, so closing writes no terminator.
	 */
	public void closeSequence() throws IOException {
	}


	/* required fields */
	
	public void encodeRequiredFloat32(float value, PinchFieldProperties fieldProperties) throws IOException {
		writeFloat(value);
	}
	
	public void encodeRequiredFloat64(double value, PinchFieldProperties fieldProperties) throws IOException {
		writeDouble(value);
	}
	
	public void encodeRequiredInt8(byte value, PinchFieldProperties fieldProperties) throws IOException {
		// The byte is read as 0 to 255, so -1 becomes 255 and is written as 0x01 0xFF 0x01 rather
		// than zigzag-encoded.
		writePrimativeUnsignedOrdinal(value & 0xFF);
	}
	
	public void encodeRequiredInt16(short value, PinchFieldProperties fieldProperties) throws IOException {
		writePrimativeSignedOrdinal(value);
	}
	
	public void encodeRequiredInt32(int value, PinchFieldProperties fieldProperties) throws IOException {
		writePrimativeSignedOrdinal(value);
	}
	
	public void encodeRequiredInt64(long value, PinchFieldProperties fieldProperties) throws IOException {
		writePrimativeLongOrdinal(value);
	}
	
	public void encodeRequiredDecimal(BigDecimal value, PinchFieldProperties fieldProperties) throws IOException {
		writeDecimal(value);
	}
	
	public void encodeRequiredBool(boolean value, PinchFieldProperties fieldProperties) throws IOException {
		// true is written as 0x41 and false as 0x40.
		writePrimativeUnsignedOrdinal(value ? 1 : 0);
	}
	
	public void encodeRequiredString(String value, PinchFieldProperties fieldProperties) throws IOException {
		// Required values have no null marker, so null throws instead of writing 0x00.
		if (value == null)
			throw new PinchNullRequiredFieldException();
			
		// The length is the UTF-8 byte count, not the character count, so non-ASCII text reaches
		// the 64-byte threshold sooner.
		byte[] bytes = value.getBytes("UTF-8");
	
		writePrimativeBuffer(bytes, 0, bytes.length);
	}
	
	public void encodeRequiredBytes(byte[] value, PinchFieldProperties fieldProperties) throws IOException {
		if (value == null)
			throw new PinchNullRequiredFieldException();
		
		writePrimativeBuffer(value, 0, value.length);
	}
	
	public void encodeRequiredEnumeration(Object value, PinchFieldProperties fieldProperties) throws IOException {
		if (value == null)
			throw new PinchNullRequiredFieldException();
		
		Enum enumValue = ((Enum)value);
		// The constant's ordinal is written, so reordering or inserting enum constants changes the
		// encoded numbers.
		int number = enumValue.ordinal();
		
		writePrimativeUnsignedOrdinal(number);
	}
	
	public void encodeRequiredStructure(Object structure, PinchFieldProperties fieldProperties) throws IOException {
		if (structure == null)
			throw new PinchNullRequiredFieldException();
			
		// note that we don't write the nullable or optional markers here.  They are redudant, since the fields are required.
		
		encodeStructure(this, structure, false);
	}
	

	/* optional fields */

	public void encodeOptionalFloat32(Float value, PinchFieldProperties fieldProperties) throws IOException {
		// Each optional field writes 0x00 for null and otherwise exactly the bytes its required
		// counterpart writes.
		if (value != null)
			writeFloat(value);
		else
			writeNull();
	}
	
	public void encodeOptionalFloat64(Double value, PinchFieldProperties fieldProperties) throws IOException {
		if (value != null)
			writeDouble(value);
		else
			writeNull();
	}
	
	public void encodeOptionalInt8(Byte value, PinchFieldProperties fieldProperties) throws IOException {
		if (value != null)
			writePrimativeUnsignedOrdinal(value & 0xFF);
		else
			writeNull();
	}
	
	public void encodeOptionalInt16(Short value, PinchFieldProperties fieldProperties) throws IOException {
		if (value != null)
			writePrimativeSignedOrdinal(value);
		else
			writeNull();
	}
	
	public void encodeOptionalInt32(Integer value, PinchFieldProperties fieldProperties) throws IOException {
		if (value != null)
			writePrimativeSignedOrdinal(value);
		else
			writeNull();
	}
	
	public void encodeOptionalInt64(Long value, PinchFieldProperties fieldProperties) throws IOException {
		if (value != null)
			writePrimativeLongOrdinal(value);
		else
			writeNull();
	}
	
	public void encodeOptionalDecimal(BigDecimal value, PinchFieldProperties fieldProperties) throws IOException {
		if (value != null)
			writeDecimal(value);
		else
			writeNull();
	}
	
	public void encodeOptionalBool(Boolean value, PinchFieldProperties fieldProperties) throws IOException {
		if (value != null)
			writePrimativeUnsignedOrdinal(value ? 1 : 0);
		else
			writeNull();
	}
	
	public void encodeOptionalString(String value, PinchFieldProperties fieldProperties) throws IOException {
		if (value != null)
		{
			byte[] bytes = value.getBytes("UTF-8");
	
			writePrimativeBuffer(bytes, 0, bytes.length);
		}
		else
			writeNull();
	}
	
	public void encodeOptionalBytes(byte[] value, PinchFieldProperties fieldProperties) throws IOException {
		if (value != null)
		{
			writePrimativeBuffer(value, 0, value.length);
		}
		else
			writeNull();
	}
	
	public void encodeOptionalEnumeration(Object value, PinchFieldProperties fieldProperties) throws IOException {
		if (value != null)
		{
			Enum enumValue = ((Enum)value);
			int number = enumValue.ordinal();
			
			writePrimativeUnsignedOrdinal(number);
		}
		else
			writeNull();
	}
	
	public void encodeOptionalStructure(Object structure, PinchFieldProperties fieldProperties) throws IOException {
		if (structure != null)
		{
			// A present nested structure is written as its fields alone, with no leading marker,
			// while an absent one is the single byte 0x00.
			encodeStructure(this, structure, false);
		}
		else
			writeNull();
	}
	
	/* static methods */
	
	public static void encodeStructure(PinchEncoder encoder, Object structure, boolean isRoot) throws IOException {
		// Null or a non-IPinchable object raises IllegalArgumentException, which is unchecked and
		// so passes through callers that catch only IOException.
		if (structure == null)
			throw new IllegalArgumentException("value");
	
		if (!(structure instanceof IPinchable))
			throw new IllegalArgumentException("An object that could not be encoded by this library has been passed in.");
		
		// The object drives encoding: its encode method calls back into this encoder for each
		// field and comes back here for nested structures.
		IPinchable pinchableStructure = (IPinchable)structure;
			
		// write the header if this is an explicitly written top level object
		
		if (isRoot) 
		{
			// Only the root call passes isRoot true; nested structures arrive with false and skip
			// the header.
			encoder.encodeHeader(pinchableStructure.getProtocolVersion());
		}
	
		// encode fields
		
		pinchableStructure.encode(encoder);
	}
	
}
