/*
 * Growable byte queue. write appends after the live bytes, and consume drops bytes from the front
 * by advancing an offset. Callers read the live bytes in place through getBuffer, getBufferOffset
 * and getBufferLength. ensureCapacity moves the live bytes to index 0 when that frees enough room,
 * and otherwise doubles the array.
 */
package com.quamevel.tigris.tokenprotocols;

public class ByteCollectionBuffer
{
	private byte[] _buffer;
	private int _bufferOffset;
	private int _bufferLength;

	public ByteCollectionBuffer()
	{
		_buffer = new byte[4096];
		_bufferOffset = 0;
		_bufferLength = 0;
	}

	public void write(byte[] data, int offset, int length)
	{
		ensureCapacity(length);

		System.arraycopy(data, offset, _buffer, _bufferOffset + _bufferLength, length);
		_bufferLength += length;
	}

	public void consume(int length)
	{
		int originalLength = _bufferLength;

		// We don't want take any more than we have.
		if (length > originalLength)
		{
			throw new java.lang.IllegalStateException();
		}

		_bufferOffset += length;
		_bufferLength = originalLength - length;

		// Resetting the offset when the queue empties lets the next write start at index 0 without
		// copying anything.
		if (_bufferLength == 0)
		{
			_bufferOffset = 0;
		}
	}

	public void ensureCapacity(int length)
	{
		int available = _buffer.length - (_bufferOffset + _bufferLength);

		if (length <= available)
		{
			// There is sufficient capacity at the end, so everything is good.
		}
		else if (length < (_bufferOffset + available)) // We check to see if removing prefexting space would help.
		{
			// Example: a 4096-byte array with offset 4000 and 50 live bytes has 46 free at the
			// end; a 100-byte write fits after moving those 50 bytes to the front. The test is
			// strict, so a write exactly equal to the total free space grows the array instead.
			System.arraycopy(_buffer, _bufferOffset, _buffer, 0, _bufferLength);
			_bufferOffset = 0;
		}
		else
		{
			// Doubling continues until the array holds the live bytes plus the new ones: with 4096
			// bytes and 4000 live, a 5000-byte write needs 9000, which gives 16384.
			int required = _bufferLength + length;
			int bufferLength = _buffer.length;

			while (bufferLength < required)
			{
				bufferLength *= 2;
			}

			byte[] newBuffer = new byte[bufferLength];
			System.arraycopy(_buffer, _bufferOffset, newBuffer, 0, _bufferLength);
			_buffer = newBuffer;
			_bufferOffset = 0;
		}
	}

	/**
	 * Returns the internal array, not a copy; only the range starting at getBufferOffset for
	 * getBufferLength bytes is valid, and the reference goes stale once a write grows the array.
	 */
	public byte[] getBuffer()
	{
		return _buffer;
	}

	public int getBufferOffset()
	{
		return _bufferOffset;
	}

	public int getBufferLength()
	{
		return _bufferLength;
	}
}
