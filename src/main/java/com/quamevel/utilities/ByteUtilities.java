/*
 * Turns raw bytes into text for display: one maps each byte to a printable character or a dot, the
 * other spells every byte as two lowercase hex digits.
 */
package com.quamevel.utilities;

public class ByteUtilities 
{
	public static String byteArrayToPrintableString(byte bytes[]) 
	{
		if (bytes == null)
			return "(null)";
		
        char chars[] = new char[bytes.length];
        
        for(int i = 0; i < bytes.length; i++)
        	if (bytes[i] >= (byte) 32 && bytes[i] <= (byte) 126)
        		chars[i] = (char) bytes[i];
        	else
        		chars[i] = '.';
        
        return new String(chars);
    }

    static public String byteArrayToHexadecimalString(byte[] bytes) 
    {
        StringBuilder sb = new StringBuilder();
        
        for(byte b: bytes) 
        {
            // For a negative byte, %02x formats the unsigned value, so every byte gives exactly
            // two digits: -1 gives "ff" and 10 gives "0a".
            sb.append(String.format("%02x", b));
        }
        
        return sb.toString();
    }
}
