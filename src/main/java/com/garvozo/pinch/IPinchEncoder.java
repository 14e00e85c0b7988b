/*
 * Declares the writing side, mirroring IPinchDecoder method for method. openSequence takes the
 * field count that the decoder's openSequence returns, and encodeChoiceMarker writes the kind that
 * decodeChoiceMarker reads. Each typed encode call pairs with the decode call of the same type and
 * optionality, in the same order. Required variants take primitives, while optional ones take
 * boxed types or references that may be null. Enumerations and structures are passed as Object.
 */
package com.garvozo.pinch;

import java.io.IOException;
import java.math.BigDecimal;

public interface IPinchEncoder {
	/**
	 * PinchDecoder's openSequence returns this size as the sequence's field count.
	 */
	void openSequence(int size) throws IOException;
	void encodeChoiceMarker(int kind) throws IOException;
	void encodeRequiredFloat32(float value, PinchFieldProperties properties) throws IOException;
	void encodeRequiredFloat64(double value, PinchFieldProperties properties) throws IOException;
	void encodeRequiredInt8(byte value, PinchFieldProperties properties) throws IOException;
	void encodeRequiredInt16(short value, PinchFieldProperties properties) throws IOException;
	void encodeRequiredInt32(int value, PinchFieldProperties properties) throws IOException;
	void encodeRequiredInt64(long value, PinchFieldProperties properties) throws IOException;
	void encodeRequiredDecimal(BigDecimal value, PinchFieldProperties properties) throws IOException;
	void encodeRequiredBool(boolean value, PinchFieldProperties properties) throws IOException;
	/**
	 * Takes an Object, while the decoder hands back an int ordinal.
	 */
	void encodeRequiredEnumeration(Object value, PinchFieldProperties properties) throws IOException;
	void encodeRequiredString(String value, PinchFieldProperties properties) throws IOException;
	void encodeRequiredBytes(byte[] value, PinchFieldProperties properties)  throws IOException;
	void encodeRequiredStructure(Object value, PinchFieldProperties properties)  throws IOException;
	void encodeOptionalFloat32(Float value, PinchFieldProperties properties) throws IOException;
	void encodeOptionalFloat64(Double value, PinchFieldProperties properties) throws IOException;
	void encodeOptionalInt8(Byte value, PinchFieldProperties properties) throws IOException;
	void encodeOptionalInt16(Short value, PinchFieldProperties properties) throws IOException;
	void encodeOptionalInt32(Integer value, PinchFieldProperties properties) throws IOException;
	void encodeOptionalInt64(Long value, PinchFieldProperties properties) throws IOException;
	void encodeOptionalDecimal(BigDecimal value, PinchFieldProperties properties) throws IOException;
	void encodeOptionalBool(Boolean value, PinchFieldProperties properties) throws IOException;
	void encodeOptionalEnumeration(Object value, PinchFieldProperties properties) throws IOException;
	void encodeOptionalString(String value, PinchFieldProperties properties) throws IOException;
	void encodeOptionalBytes(byte[] value, PinchFieldProperties properties) throws IOException;
	void encodeOptionalStructure(Object value, PinchFieldProperties properties) throws IOException;
	/**
	 * Fills one field slot; PinchDecoder.skipRemoved consumes exactly one field there.
	 */
	void encodeRemoved() throws IOException;
	void closeSequence() throws IOException;
	
}
