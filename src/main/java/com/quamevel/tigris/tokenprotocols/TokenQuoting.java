package com.quamevel.tigris.tokenprotocols;

import com.quamevel.tigris.exceptions.FatalProtocolException;

/**
 * This class provides functionality related to how tokens in the Tigris
 * protocol handle special characters. TokenQuoting converts special characters
 * to a human-readable escaped sequence before transmission of token data.
 * Upon receipt of token data, TokenQuoting will unquote those escaped sequences.
 */

public class TokenQuoting
{
	/**
	 * These must stay compile-time constants, because quoteToken uses them as switch case labels.
	 */
	private static final byte zero = (byte) '0';
	private static final byte nine = (byte) '9';
	private static final byte lowerA = (byte) 'a';
	private static final byte lowerF = (byte) 'f';
	private static final byte upperA = (byte) 'A';
	private static final byte upperF = (byte) 'F';
	private static final byte backslash = (byte) '\\';
	private static final byte space = (byte) ' ';
	private static final byte carriageReturn = (byte) '\r';
	private static final byte lineFeed = (byte) '\n';
	
	/**
	 * A static-only class, a default public constructor is implied.
	 */
	
	public TokenQuoting() 
	{
	}
	
	/** Accepts a byte array of binary data and returns that same byte array
	 * where the following bytes have been escaped in the following ways:
	 * SPACE (0x20) is \20
	 * CR (0x0D) is \0d
	 * LF (0x0A) is \0a
	 * BACKSLASH (0x5C) is \5c
	 * @param bytes The byte array to be converted to the escaped equivalent
	 * @return A byte array containing the escaped data
	 */
	
	public static byte[] quoteToken(byte bytes[])
	{
		int numQuoted = 0;
		byte b;
		
		// This first pass only counts the bytes to escape, so the output can be sized exactly
		// before anything is written.
		for(int i = 0; i < bytes.length; i++)
		{
			switch(bytes[i])
			{
			case space:
			case carriageReturn:
			case lineFeed:
			case backslash:
				numQuoted++;
			}
		}
		
		// Each escaped byte grows from 1 byte to 3. For example, "a b\" is 4 bytes with 2 escaped,
		// so the output is 3*2 + 2 = 8 bytes: "a\20b\5c".
		byte[] ret = new byte[3 * numQuoted + (bytes.length - numQuoted)];
		
		int j = 0;
		for(int i = 0; i < bytes.length; i++)
		{
			b = bytes[i];
			switch(b)
			{
			case carriageReturn:
				ret[j++] = backslash;
				ret[j++] = zero;
				ret[j++] = (byte) 'd';
				// continue skips the raw copy below, because the escape has already been written
				// in place of the byte.
				continue;
			case lineFeed:
				ret[j++] = backslash;
				ret[j++] = zero;
				ret[j++] = lowerA;
				continue;
			case space:
				ret[j++] = backslash;
				ret[j++] = (byte) '2';
				ret[j++] = zero;
				continue;
			case backslash:
				ret[j++] = backslash;
				ret[j++] = (byte) '5';
				ret[j++] = (byte) 'c';
				continue;
			}
			// Every other byte is copied unchanged, including bytes of 0x80 and above.
			ret[j++] = bytes[i];
		}
		
		return ret;
	}
	
	/** Accepts a byte array and translates the escaped bytes back into
	 * their true binary equivalents. The following transformations are
	 * performed here:
	 * \20 is SPACE (0x20)
	 * \0d is CR (0x0D)
	 * \0a is LF (0x0A)
	 * \5c is BACKSLASH (0x5C)
	 * @param bytesIn A byte array containing the escaped data.
	 * @return A byte array containing non-escaped binary data.
	 */
	
	public static byte[] unquoteToken(byte[] bytesIn)
	{
		int j = 0;
		int bytesOmitted = 0;
		byte nibbleHigh, nibbleLow;
		
		for(int i = 0; i < bytesIn.length; i++)
		{
			if (bytesIn[i] == (byte) '\\')
			{
				bytesOmitted++;
				// A backslash needs two more bytes after it. Checking here throws before any
				// output is allocated.
				if (i + 3 > bytesIn.length)
				{
					throw new FatalProtocolException("A token ended before the two hexidecimal escape characters expected after a backslash.");
				}
			}
		}
		
		// Each escape shrinks from 3 bytes to 1. For example, "a\20b" is 6 bytes with one
		// backslash, so the output is 4 bytes.
		byte[] bytesOut = new byte[bytesIn.length - bytesOmitted * 2];
		
		for(int i = 0; i < bytesOut.length; i++)
		{
			if (bytesIn[j] != backslash)
			{
				bytesOut[i] = bytesIn[j];
				j++;
				continue;
			}
			
			// Any hex pair is decoded, not only the four that quoteToken writes, so "\41" gives
			// 'A'.
			nibbleHigh = getNibbleFromHexCharacter(bytesIn[j + 1]);
			nibbleLow = getNibbleFromHexCharacter(bytesIn[j + 2]);
			// For example, '5' and 'c' give (5 << 4) | 12 = 0x5c.
			bytesOut[i] = (byte)((nibbleHigh << 4) | nibbleLow);

			j += 3;
		}
				
		return bytesOut;
	}
	
	/**
	 * Accepts upper and lower case hex digits, and throws on anything else.
	 */
	private static byte getNibbleFromHexCharacter(byte b)
	{
		if (b >= zero && b <= nine)
		{
			return (byte)(b - zero);
		}
		else if (b >= lowerA && b <= lowerF)
		{
			return (byte)(b - lowerA + 10);
		}
		else if (b >= upperA && b <= upperF)
		{
			return (byte)(b - upperA + 10);
		}
		
		throw new FatalProtocolException("A character following a quote slash was invalid; it was not a hexidecimal digit.");
	}
}
