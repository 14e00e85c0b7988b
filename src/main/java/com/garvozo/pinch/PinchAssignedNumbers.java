/*
 * Token byte values. Tagged kinds 0 to 4 use a whole byte. A nonzero top two bits, selected by
 * PackedByteKindMask, mark a packed byte whose low six bits hold its argument.
 */
package com.garvozo.pinch;

public class PinchAssignedNumbers {
	public static final int Null = 0;

	public static final int TaggedPrimativeOrdinalByte = 1;
	public static final int TaggedPrimativeBufferByte = 2;

	public static final int TaggedChoiceByte = 4;

	public static final int TaggedSequenceByte = 3;

	public static final int PackedPrimativeOrdinalByte = 0x40;
	public static final int PackedPrimativeBufferByte = 0x80;
	public static final int PackedSequenceByte = 0xC0;
	public static final int PackedByteKindMask = PackedSequenceByte;
	public static final int PackedByteValueMask = 0x3f;
}
