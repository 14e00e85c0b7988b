/*
 * Reads values from an InputStream one token at a time. Each token starts with one byte whose top
 * two bits either pack a kind with a six-bit argument or, when zero, select a tagged kind whose
 * argument, if any, follows as a base-128 varint. readTokenInternal decodes that byte into the
 * shared fields _readTokenKind and _readTokenArgument, and the public decode methods check the
 * kind and then read any payload. peekToken and readToken share those fields through
 * _readRequired, so optional fields can test for Null without losing the token. Structures decode
 * by creating an instance through a factory and letting it read its own fields from this decoder.
 */
package com.garvozo.pinch;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;

public class PinchDecoder implements IPinchDecoder {
	/**
	 * Kinds a token byte can decode to. Packed and tagged buffer bytes both map to
	 * PrimitiveBuffer, but the two ordinal forms stay apart because only the tagged one has a
	 * varint payload after the token.
	 */
	enum TokenKind {
		Sequence,
		PrimitiveBuffer,
		PrimitivePackedOrdinal,
		PrimitiveTaggedOrdinal,
		Choice,
		Null
	}

	InputStream _stream;

	/**
	 * True when the cached token has been consumed, so the next peek or read must pull a new byte
	 * from the stream.
	 */
	boolean _readRequired = true;
	/**
	 * Eight bytes, enough for the widest fixed-size primitive, a 64-bit double;
	 * bufferPrimitiveBuffer refuses longer lengths.
	 */
	byte[] _streamBuffer;
	/**
	 * Kind and argument of the latest token. The argument is a packed six-bit value, a buffer
	 * length, a sequence field count or a choice kind, depending on the kind.
	 */
	TokenKind _readTokenKind;
	int _readTokenArgument;

	public PinchDecoder(InputStream stream) {
		this._stream = stream;
		this._streamBuffer = new byte[8];
	}

	/**
	 * Reads one token byte; -1 from the stream means end of input. Example: 0x85 masks to 0x80, so
	 * it is a buffer of 5 bytes; 0xC3 is a sequence of 3 fields; 0x47 is the packed ordinal 7.
	 */
	void readTokenInternal() throws IOException {
		var value = _stream.read();

		if (value == -1) {
			throw new PinchEndOfStreamException();
		}

		switch (value & PinchAssignedNumbers.PackedByteKindMask) {
		case PinchAssignedNumbers.PackedPrimativeBufferByte:
			_readTokenKind = TokenKind.PrimitiveBuffer;
			_readTokenArgument = value & PinchAssignedNumbers.PackedByteValueMask;
			return;
		case PinchAssignedNumbers.PackedPrimativeOrdinalByte:
			_readTokenKind = TokenKind.PrimitivePackedOrdinal;
			_readTokenArgument = value & PinchAssignedNumbers.PackedByteValueMask;
			return;
		case PinchAssignedNumbers.PackedSequenceByte:
			_readTokenKind = TokenKind.Sequence;
			_readTokenArgument = value & PinchAssignedNumbers.PackedByteValueMask;
			return;
		}

		// Unknown tagged bytes leave the current token unchanged
		switch (value) {
		// Reached only when the top two bits are zero. Example: bytes 03 AC 02 are a tagged
		// sequence whose varint is 44 + (2 << 7) = 300 fields.
		case PinchAssignedNumbers.Null:
			_readTokenKind = TokenKind.Null;
			return;
		// The ordinal itself is not read here. readSignedTag, readUnsignedTag or readSignedLongTag
		// reads it after the token, chosen by the decode method, so reader and writer must agree
		// on signedness.
		case PinchAssignedNumbers.TaggedPrimativeOrdinalByte:
			_readTokenKind = TokenKind.PrimitiveTaggedOrdinal;
			return;
		case PinchAssignedNumbers.TaggedPrimativeBufferByte:
			 _readTokenKind = TokenKind.PrimitiveBuffer;
			_readTokenArgument = (int)readUnsignedTag();
			return;
		case PinchAssignedNumbers.TaggedChoiceByte:
			 _readTokenKind = TokenKind.Choice;
			_readTokenArgument = (int)readUnsignedTag();
			return;
		case PinchAssignedNumbers.TaggedSequenceByte:
			_readTokenArgument = (int)readUnsignedTag();
			_readTokenKind = TokenKind.Sequence;
			return;
		}
	}

	/**
	 * Reads a token only if none is cached, and leaves it cached, so a following readToken returns
	 * the same token without touching the stream; two peeks in a row read only once.
	 */
	TokenKind peekToken() throws IOException {
		if (_readRequired) {
			readTokenInternal();
		}

		_readRequired = false;
		return _readTokenKind;
	}

	/**
	 * Returns the token peekToken left cached, or else reads a new one, and marks it consumed
	 * either way.
	 */
	TokenKind readToken() throws IOException {
		if (_readRequired) {
			readTokenInternal();
		}

		_readRequired = true;
		return _readTokenKind;
	}

	/**
	 * Fills _streamBuffer from index 0 with exactly length bytes, looping because read may return
	 * fewer than asked; a read of 0 or -1 ends with PinchEndOfStreamException.
	 */
	void bufferBytes(int length) throws IOException {
		var idx = 0;

		while (idx < length) {
			var count = _stream.read(_streamBuffer, idx, length - idx);
			if (count <= 0)
				throw new PinchEndOfStreamException();
			idx += count;
		}
	}

	/**
	 * A negative length can only come from a tagged varint above Integer.MAX_VALUE cast to int.
	 * Example for length 20000: the buffer starts at 8192, grows to 16384, then is capped at
	 * 20000. Length 0 returns an empty array without reading.
	 */
	byte[] readBytes(int length) throws IOException {
		if (length < 0) {
			throw new PinchInvalidCodingException();
		}

		// Grow the buffer as data arrives rather than trusting the declared length up front
		var buffer = new byte[Math.min(length, 8192)];

		var idx = 0;

		while (idx < length) {
			if (idx == buffer.length) {
				// The long arithmetic keeps the doubled size from overflowing int before Math.min
				// caps it at length.
				buffer = Arrays.copyOf(buffer, (int) Math.min((long) length, (long) buffer.length * 2));
			}
			var count = _stream.read(buffer, idx, buffer.length - idx);
			if (count <= 0)
				throw new PinchEndOfStreamException();
			idx += count;
		}

		return buffer;
	}

	/**
	 * InputStream.skip may skip fewer bytes than asked, so this loops, and it treats a result of 0
	 * or less as end of stream.
	 */
	void skipBytes(int length) throws IOException {
		long idx = 0;

		while (idx < length) {
			var count = _stream.skip(length - idx);
			if (count <= 0)
				throw new PinchEndOfStreamException();
			idx += count;
		}
	}

	/**
	 * Reads a little-endian base-128 varint: each byte adds its low seven bits at shift i, and a
	 * clear top bit ends it. At most five bytes are accepted (shifts 0 to 28); a sixth throws
	 * PinchInvalidCodingException. Example: AC 02 gives 44 | 2 << 7 = 300.
	 */
	long readUnsignedTag() throws IOException {
		long value = 0;

		int b;
		int i = 0;
		while (true) {
			b = _stream.read();

			// 0xFFFFFFFF is the int -1 that read returns at end of stream.
			if (b == 0xFFFFFFFF)
				throw new PinchEndOfStreamException();
			if (i >= 31)
				throw new PinchInvalidCodingException();

			value = value | ((long) (b & 0x7f) << i);
			i += 7;
			if ((b & 0x80) == 0)
				break;
		}

		return value;
	}

	/**
	 * Same five-byte varint as readUnsignedTag, followed by a zigzag step.
	 */
	int readSignedTag() throws IOException {
		long signed = 0;
		int b;
		int i = 0;
		while (true) {
			b = _stream.read();

			if (b == 0xFFFFFFFF)
				throw new PinchEndOfStreamException();
			if (i >= 31)
				throw new PinchInvalidCodingException();

			signed = signed | ((long) (b & 0x7f) << i);
			i += 7;
			if ((b & 0x80) == 0)
				break;
		}

		// The shift pair spreads the low bit to all 32 bits and XORs it with the rest shifted
		// right. Examples: 4 gives 0 ^ 2 = 2; 3 gives -1 ^ 1 = -2.
		return (((int) signed) << 31 >> 31) ^ ((int) (signed >> 1));
	}

	/**
	 * 64-bit form: up to ten bytes (shifts 0 to 63) are accepted before
	 * PinchInvalidCodingException.
	 */
	long readSignedLongTag() throws IOException {
		long signed = 0;
		int b;
		int i = 0;
		while (true) {
			b = _stream.read();

			if (b == 0xFFFFFFFF)
				throw new PinchEndOfStreamException();
			if (i > 63)
				throw new PinchInvalidCodingException();

			signed = signed | ((long) (b & 0x7f) << i);
			i += 7;
			if ((b & 0x80) == 0)
				break;
		}

		// Same zigzag step in 64 bits; the unsigned shift keeps the top bit from being copied into
		// the magnitude.
		return (signed << 63 >> 63) ^ (signed >>> 1);
	}

	/**
	 * Discards one varint by reading until a byte has its top bit clear, with no limit on its
	 * length.
	 */
	void skipTag() throws IOException {
		int b;
		do {
			b = _stream.read();
			if (b == 0xFFFFFFFF)
				throw new PinchEndOfStreamException();
		} while ((b & 0x80) != 0);
	}

	BigDecimal readDecimal() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Consumes a buffer token whose declared length must equal the fixed size expected, then loads
	 * that many bytes into _streamBuffer, so a 4-byte float cannot be read from an 8-byte buffer
	 * token.
	 */
	void bufferPrimitiveBuffer(int length) throws IOException {
		if (length > _streamBuffer.length) {
			// Currently all primitives are no longer than buffer length
			throw new UnsupportedOperationException();
		}

		if (readToken() != TokenKind.PrimitiveBuffer) {
			throw new PinchInvalidCodingException();
		}

		if (_readTokenArgument != length) {
			throw new PinchInvalidCodingException();
		}

		bufferBytes(length);
	}

	/**
	 * Returns a new array holding the payload of a buffer token, whose argument is the byte count.
	 */
	byte[] readPrimitiveBuffer() throws IOException {
		if (readToken() != TokenKind.PrimitiveBuffer) {
			throw new PinchInvalidCodingException();
		}

		return readBytes(_readTokenArgument);
	}

	/**
	 * A packed ordinal's argument (0 to 63) is returned as is, with no zigzag step, while a tagged
	 * one is zigzag-decoded. So packed 3 reads as 3, but tagged 3 reads as -2.
	 */
	int readPrimitiveSignedOrdinal() throws IOException {
		var kind = readToken();

		if (kind == TokenKind.PrimitivePackedOrdinal) {
			return _readTokenArgument;
		} else if (kind == TokenKind.PrimitiveTaggedOrdinal) {
			return readSignedTag();
		} else {
			throw new PinchInvalidCodingException();
		}
	}

	/**
	 * Same as readPrimitiveSignedOrdinal, but the tagged form is read without zigzag as a value of
	 * up to 35 bits.
	 */
	long readPrimitiveUnsignedOrdinal() throws IOException {
		var kind = readToken();

		if (kind == TokenKind.PrimitivePackedOrdinal) {
			return _readTokenArgument;
		} else if (kind == TokenKind.PrimitiveTaggedOrdinal) {
			return readUnsignedTag();
		} else {
			throw new PinchInvalidCodingException();
		}
	}

	/**
	 * 64-bit signed form; the packed argument widens to long unchanged.
	 */
	long readPrimitiveLongOrdinal() throws IOException {
		var kind = readToken();

		if (kind == TokenKind.PrimitivePackedOrdinal) {
			return _readTokenArgument;
		} else if (kind == TokenKind.PrimitiveTaggedOrdinal) {
			return readSignedLongTag();
		} else {
			throw new PinchInvalidCodingException();
		}
	}

	/**
	 * Assembles the four bytes big-endian into IEEE 754 bits; for example 3F 80 00 00 gives 1.0f.
	 */
	float readFloat() throws IOException {
		bufferPrimitiveBuffer(4);

		var value = (_streamBuffer[0] & 0xff) << 24 | (_streamBuffer[1] & 0xff) << 16 | (_streamBuffer[2] & 0xff) << 8 | (_streamBuffer[3] & 0xff) << 0;
	
		return Float.intBitsToFloat(value);
	}

	/**
	 * Each byte is widened to long before shifting, so shifts past 31 keep their bits.
	 */
	double readDouble() throws IOException {
		bufferPrimitiveBuffer(8);

		var value = (
			(long) (_streamBuffer[0] & 0xff) << 56

			| (long) (_streamBuffer[1] & 0xff) << 48

			| (long) (_streamBuffer[2] & 0xff) << 40

			| (long) (_streamBuffer[3] & 0xff) << 32

			| (long) (_streamBuffer[4] & 0xff) << 24

			| (long) (_streamBuffer[5] & 0xff) << 16

			| (long) (_streamBuffer[6] & 0xff) << 8
			
			| (long) (_streamBuffer[7] & 0xff) << 0
		);

		return Double.longBitsToDouble(value);
	}

	/**
	 * Returns the field count carried by the sequence token; the caller reads the fields that
	 * follow, and skipFields can discard any it does not consume.
	 */
	public int openSequence() throws IOException {
		if (readToken() != TokenKind.Sequence) {
			throw new PinchInvalidCodingException();
		}

		return _readTokenArgument;
	}

	/**
	 * Returns the kind number from a tagged choice token; the value follows as the next field.
	 */
	public int decodeChoiceMarker() throws IOException {
		if (readToken() != TokenKind.Choice) {
			throw new PinchInvalidCodingException();
		}

		return _readTokenArgument;
	}

	public float decodeRequiredFloat32(PinchFieldProperties properties) throws IOException {
		return readFloat();
	}

	public double decodeRequiredFloat64(PinchFieldProperties properties) throws IOException {
		return readDouble();
	}

	/**
	 * Read as an unsigned ordinal and truncated to a byte, so 200 becomes -56.
	 */
	public byte decodeRequiredInt8(PinchFieldProperties properties) throws IOException {
		return (byte) readPrimitiveUnsignedOrdinal();
	}

	/**
	 * Signed ordinal truncated to 16 bits; values outside the short range wrap.
	 */
	public short decodeRequiredInt16(PinchFieldProperties properties) throws IOException {
		return (short) readPrimitiveSignedOrdinal();
	}

	public int decodeRequiredInt32(PinchFieldProperties properties) throws IOException {
		return readPrimitiveSignedOrdinal();
	}

	public long decodeRequiredInt64(PinchFieldProperties properties) throws IOException {
		return readPrimitiveLongOrdinal();
	}

	public BigDecimal decodeRequiredDecimal(PinchFieldProperties properties) throws IOException {
		return readDecimal();
	}

	/**
	 * Only the ordinal 1 gives true; 0 and any other value give false.
	 */
	public boolean decodeRequiredBool(PinchFieldProperties properties) throws IOException {
		return readPrimitiveUnsignedOrdinal() == 1;
	}

	/**
	 * The payload is decoded as UTF-8; an empty buffer gives an empty string.
	 */
	public String decodeRequiredString(PinchFieldProperties properties) throws IOException {
		var buffer = readPrimitiveBuffer();
		return new String(buffer, "UTF-8");
	}

	public byte[] decodeRequiredBytes(PinchFieldProperties properties) throws IOException {
		return readPrimitiveBuffer();
	}

	/**
	 * Unsigned ordinal cast to int; a tagged value above Integer.MAX_VALUE wraps to a negative
	 * number.
	 */
	public int decodeRequiredEnumeration(PinchFieldProperties properties) throws IOException {
		return (int) readPrimitiveUnsignedOrdinal();
	}

	/**
	 * The structure reads its own fields from this decoder through decodeStructure.
	 */
	public Object decodeRequiredStructure(IPinchableFactory factory, PinchFieldProperties properties)
			throws IOException {
		return decodeStructure(this, factory, false);
	}

	/**
	 * Peeks instead of reading, so when a value is present the typed reader that follows still
	 * sees its token.
	 */
	boolean isOptionalFieldPresent() throws IOException {
		return peekToken() == TokenKind.Null ? false : true;
	}

	/**
	 * Consumes the Null token that isOptionalFieldPresent left cached.
	 */
	void readNull() throws IOException {
		if (readToken() != TokenKind.Null) {
			throw new PinchInvalidCodingException();
		}
	}

	/**
	 * Each optional decoder follows this pattern: it peeks, reads the value if the token is not
	 * Null, and otherwise consumes the Null and returns null.
	 */
	public Float decodeOptionalFloat32(PinchFieldProperties properties) throws IOException {
		if (isOptionalFieldPresent()) {
			return readFloat();
		} else {
			readNull();
			return null;
		}
	}

	public Double decodeOptionalFloat64(PinchFieldProperties properties) throws IOException {
		if (isOptionalFieldPresent()) {
			return readDouble();
		} else {
			readNull();
			return null;
		}
	}
	
	public Byte decodeOptionalInt8(PinchFieldProperties properties) throws IOException {
		if (isOptionalFieldPresent()) {
			return (byte) readPrimitiveUnsignedOrdinal();
		} else {
			readNull();
			return null;
		}
	}

	public Short decodeOptionalInt16(PinchFieldProperties properties) throws IOException {
		if (isOptionalFieldPresent()) {
			return (short) readPrimitiveSignedOrdinal();
		} else {
			readNull();
			return null;
		}
	}

	public Integer decodeOptionalInt32(PinchFieldProperties properties) throws IOException {
		if (isOptionalFieldPresent()) {
			return readPrimitiveSignedOrdinal();
		} else {
			readNull();
			return null;
		}
	}

	public Long decodeOptionalInt64(PinchFieldProperties properties) throws IOException {
		if (isOptionalFieldPresent()) {
			return readPrimitiveLongOrdinal();
		} else {
			readNull();
			return null;
		}
	}

	public BigDecimal decodeOptionalDecimal(PinchFieldProperties properties) throws IOException {
		if (isOptionalFieldPresent()) {
			return readDecimal();
		} else {
			readNull();
			return null;
		}
	}

	public Boolean decodeOptionalBool(PinchFieldProperties properties) throws IOException {
		if (isOptionalFieldPresent()) {
			return readPrimitiveUnsignedOrdinal() == 1;
		} else {
			readNull();
			return null;
		}
	}

	public String decodeOptionalString(PinchFieldProperties properties) throws IOException {
		if (isOptionalFieldPresent()) {
			var buffer = readPrimitiveBuffer();
			return new String(buffer, "UTF-8");
		} else {
			readNull();
			return null;
		}
	}

	public byte[] decodeOptionalBytes(PinchFieldProperties properties) throws IOException {
		if (isOptionalFieldPresent()) {
			return readPrimitiveBuffer();
		} else {
			readNull();
			return null;
		}
	}
	
	public Integer decodeOptionalEnumeration(PinchFieldProperties properties) throws IOException {
		if (isOptionalFieldPresent()) {
			return (int) readPrimitiveUnsignedOrdinal();
		} else {
			readNull();
			return null;
		}
	}

	public Object decodeOptionalStructure(IPinchableFactory factory, PinchFieldProperties properties) throws IOException {
		if (isOptionalFieldPresent()) {
			return decodeStructure(this, factory, false);
		} else {
			readNull();
			return null;
		}
	}

	/**
	 * Discards count whole fields. It recurses into a sequence by its field count and into the
	 * single field after a choice. Null and packed ordinals carry no payload, a tagged ordinal
	 * drops one varint, and a buffer drops its byte count. Example: skipFields(1) over C2 41 82 AA
	 * BB consumes all five bytes, a sequence holding a packed ordinal and a two-byte buffer.
	 */
	public void skipFields(int count) throws IOException {
		for (var i = 0; i < count; i++) {
			var token = readToken();
			switch (token) {
			case Sequence:
				skipFields(_readTokenArgument);
				break;
			case PrimitiveBuffer:
				skipBytes(_readTokenArgument);
				break;
			case PrimitiveTaggedOrdinal:
				skipTag();
				break;
			case Choice:
				skipFields(1);
				break;
			case Null:
			case PrimitivePackedOrdinal:
				break;
			}
		}
	}

	/**
	 * One field of any kind is skipped whole.
	 */
	public void skipRemoved() throws IOException {
		skipFields(1);
	}

	/**
	 * Creates the instance with a null context, so factories cannot rely on one. The instance must
	 * implement IPinchable, whose decode reads its fields from the same decoder; otherwise this
	 * throws UnsupportedOperationException.
	 */
	public static Object decodeStructure(PinchDecoder decoder, IPinchableFactory factory, boolean optional) throws IOException {
		var instance = factory.create(null);

		if (instance instanceof IPinchable) {
			var p = (IPinchable)instance;
			p.decode(decoder);
		}
		else {
			throw new UnsupportedOperationException();
		}

		return instance;
	}

	public void closeSequence() throws IOException {
	}


	public int decodeHeader() {
		return 0;
	}
}
