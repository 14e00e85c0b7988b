/*
 * Declares the reading side of the format: openSequence starts a structure, the typed decode calls
 * then read its fields in order, and closeSequence ends it. Required variants return primitives.
 * Optional variants return boxed types or references, which PinchDecoder sets to null when the
 * field holds a Null token. decodeChoiceMarker reads the kind of a choice before its value.
 */
package com.garvozo.pinch;

import java.io.IOException;
import java.math.BigDecimal;

public interface IPinchDecoder {
	/**
	 * PinchDecoder returns the number of fields the sequence holds.
	 */
	int openSequence() throws IOException;
	int decodeChoiceMarker() throws IOException;

	float decodeRequiredFloat32(PinchFieldProperties properties) throws IOException;
	double decodeRequiredFloat64(PinchFieldProperties properties) throws IOException;
	byte decodeRequiredInt8(PinchFieldProperties properties) throws IOException;
	short decodeRequiredInt16(PinchFieldProperties properties) throws IOException;
	int decodeRequiredInt32(PinchFieldProperties properties) throws IOException;
	long decodeRequiredInt64(PinchFieldProperties properties) throws IOException;
	
	BigDecimal decodeRequiredDecimal(PinchFieldProperties properties) throws IOException;
	boolean decodeRequiredBool(PinchFieldProperties properties) throws IOException;

	int decodeRequiredEnumeration(PinchFieldProperties properties) throws IOException;

	String decodeRequiredString(PinchFieldProperties properties) throws IOException;
	byte[] decodeRequiredBytes(PinchFieldProperties properties) throws IOException;
	
	/**
	 * The factory supplies the instance, which then decodes itself.
	 */
	Object decodeRequiredStructure(IPinchableFactory factory, PinchFieldProperties properties) throws IOException;

	Float decodeOptionalFloat32(PinchFieldProperties properties) throws IOException;
	Double decodeOptionalFloat64(PinchFieldProperties properties) throws IOException;
	Byte decodeOptionalInt8(PinchFieldProperties properties) throws IOException;
	Short decodeOptionalInt16(PinchFieldProperties properties) throws IOException;
	Integer decodeOptionalInt32(PinchFieldProperties properties) throws IOException;
	Long decodeOptionalInt64(PinchFieldProperties properties) throws IOException;
	BigDecimal decodeOptionalDecimal(PinchFieldProperties properties) throws IOException;
	Boolean decodeOptionalBool(PinchFieldProperties properties) throws IOException;

	Integer decodeOptionalEnumeration(PinchFieldProperties properties) throws IOException;

	String decodeOptionalString(PinchFieldProperties properties) throws IOException;
	byte[] decodeOptionalBytes(PinchFieldProperties properties) throws IOException;

	Object decodeOptionalStructure(IPinchableFactory factory, PinchFieldProperties properties) throws IOException;
	
	/**
	 * Discards count whole fields of any kind, nested sequences included.
	 */
	void skipFields(int count) throws IOException;
	/**
	 * In PinchDecoder, skips exactly one field of any kind.
	 */
	void skipRemoved() throws IOException;

	void closeSequence() throws IOException;
}
