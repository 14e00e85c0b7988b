package com.quamevel.utilities;

public final class DotNetToJavaStringHelper 
{
	/**
	 * True for null and for "". A string of spaces does not count as empty.
	 */
	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.equals("");
	}
	
    
	public static String join(String separator, String[] strings)
    {
		if(strings == null)
			return null;
		
		return join(separator, strings, 0, strings.length);
    }
    
	/**
	 * Join together an array of strings using an optional separator.
	 * @param separator A separator to put between elements - if NULL, no separator.
	 * @param strings What to join
	 * @param startIndex strings[startIndex] should be the first item to join to output.string
	 * @param count Stop after we have this many strings
	 * @return The joined string, or null if strings is null
	 */
    public static String join(String separator, String[] strings, int startIndex, int count)
    {
    	String s = "";

    	if(strings == null)
    		return null;
    	
    	// Stops at the end of the array, so a count past it joins whatever remains, and a
    	// startIndex past it gives "".
    	for(int i = startIndex; (i < strings.length) && ((i - startIndex) < count); i++)
    	{
			// The separator goes before every item after the first, including null items, so
			// join(",", {"a", null, "b"}) gives "a,,b".
			if(separator != null && i > startIndex)
				s += separator;
    		
    		if(strings[i] != null)
    			s += strings[i];	
    	}
    	
		return s;
    }
    
	/**
	 * With no trimChars, trailing whitespace is trimmed. Otherwise any run of the listed
	 * characters is trimmed, so trimEnd("a,;,", ',', ';') gives "a".
	 */
	public static String trimEnd(String s, Character... trimChars) 
	{
		if(s == null || trimChars == null)
			return s;
		
		int end = s.length();
		boolean shouldTrim;
		
		for(int i = s.length() - 1; i >= 0; i--)
		{
			shouldTrim = false;
			
			if(trimChars.length == 0)
			{
				if(Character.isWhitespace(s.charAt(i)))
				{
					end = i;
					shouldTrim = true;
				}
				else
					break;
			}
			else
			{
				for(int j = 0; j < trimChars.length; j++)
					if(s.charAt(i) == trimChars[j])
					{
						end = i;
						shouldTrim = true;
					}
			}

			// Stops at the first character outside the set, so matching characters inside the
			// string stay.
			if (!shouldTrim)
				break;
		}
		
		return s.substring(0, end);
	}

	public static String trimStart(String s, Character... trimChars) 
	{
		if(s == null || trimChars == null)
			return s;
		
		int start = 0;
		boolean shouldTrim;
		
		for(int i = 0; i < s.length(); i++)
		{
			shouldTrim = false;
			
			if(trimChars.length == 0)
			{
				if(Character.isWhitespace(s.charAt(i)))
				{
					start = i + 1;
					shouldTrim = true;
				}
				else
					break;
			}
			else
			{
				for(int j = 0; j < trimChars.length; j++)
					if(s.charAt(i) == trimChars[j])
					{
						start = i + 1;
						shouldTrim = true;
					}
			}

			if (!shouldTrim)
				break;
		}
		
		return s.substring(start);
	}
	
	public static String trim(String s, Character... trimChars)
	{
		return trimEnd(trimStart(s, trimChars), trimChars);
	}
	
	/**
	 * Null-safe: two nulls are equal, and null is never equal to a non-null string.
	 */
	public static boolean stringsEqual(String a, String b)
    {    	
    	if (a == null && b == null)
    		return true;
    	
    	else if (a == null || !a.equals(b))
    		return false;
    	
    	return true;
    }
}
