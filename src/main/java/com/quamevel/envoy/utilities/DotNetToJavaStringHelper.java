package com.quamevel.envoy.utilities;

/**
 * Static string helpers that pass null input through as the result instead of throwing.
 */
public final class DotNetToJavaStringHelper {
    /**
     * Indicates whether the specified string is null or an Empty string.
     * @param value The string to test.
     * @return true if the value parameter is null or an empty string (""); otherwise, false.
     */
    public static boolean isNullOrEmpty(String value) {
        // Only the zero-length string counts as empty; a string of spaces returns false.
        return value == null || value.equals("");
    }

    /**
     * Concatenates the elements of a sting array, using the specified separator string between each member.
     * @param separator The string to use as a separator. separator is included in the returned string only if value has more than one element.
     * @param value An array that contains the elements to concatenate.
     * @return A string consisting of the elements of the value string array interspersed with the separator string, which is an Empty string if value is an empty string array. Returns null if value is null.
     */
    public static String join(String separator, String[] value){
        if (value == null) {
            return null;
        }
        return join(separator, value, 0, value.length);
    }
    
    /**
     * Joins up to count elements from startIndex. A count that runs past the array end stops at
     * the array end instead of failing.
     */
    private static String join(String separator, String[] value, int startIndex, int count)
    {
            StringBuilder result = new StringBuilder();
            if (value == null) {
                    return null;
            }
            // The loop stops at whichever comes first: the array end or count elements.
            for (int index = startIndex; index < value.length && (index - startIndex) < count; index++) {
                    // A separator goes before every element except the first, and a null separator
                    // adds none. Null elements are skipped but keep their separators, so {"a",
                    // null, "b"} joined with "," gives "a,,b".
                    if (separator != null && index > startIndex) {
                            result.append(separator);
                    }
                    if (value[index] != null) {
                            result.append(value[index]);
                    }
            }
            return result.toString();
    }

    /**
     * Removes all occurrences of the specified characters from this string, beginning at the end of the string.
     * @param value String to trim. 
     * @param trimChars One or more characters to be removed, or an empty array to remove white space.
     * @return The string that remains after all occurrences of the characters in the trimChars parameter are removed from the end of the current string. If trimChars is an empty array, Unicode white-space characters are removed instead. If trimChars is null or no characters can be trimmed from the current instance, the method returns the current instance unchanged.
     */
    private static String trimEnd(String value, Character... trimChars){
        if (value == null || trimChars == null) {
                return value;
        }
        // End starts at the full length, so when nothing matches the whole string comes back.
        int end = value.length();
        // Scans backwards and stops at the first character not in the set. For example, "xaxx"
        // trimmed of 'x' gives "xa"; the leading x stays.
        for (int i = value.length() - 1; i >= 0; i--) {
                boolean found = false;
                if (trimChars.length == 0) {
                        if (Character.isWhitespace(value.charAt(i))) {
                                found = true;
                        }
                } 
                else {
                        for (Character trim : trimChars) {
                                // Every element of trimChars must be non-null, because charValue()
                                // is called on each one.
                                if (value.charAt(i) == trim.charValue()) {
                                        found = true;
                                        break;
                                }
                        }
                }
                if (found) {
                        end = i;
                } 
                else {
                        break;
                }
        }
        return value.substring(0, end);
    }

    /**
     * Removes all occurrences of the specified characters from this string, beginning at the start of the string.
     * @param value String to trim. 
     * @param trimChars One or more characters to be removed, or an empty array to remove white space.
     * @return The string that remains after all occurrences of the characters in the trimChars parameter are removed from the start of the current string. If trimChars is an empty array, Unicode white-space characters are removed instead. If trimChars is null or no characters can be trimmed from the current instance, the method returns the current instance unchanged.
     */
    private static String trimStart(String value, Character... trimChars) {
        if (value == null || trimChars == null) {
                return value;
        }
        int start = 0;
        for (int i = 0; i < value.length(); i++) {
                boolean found = trimChars.length == 0;
                if (!found) {
                        for (Character trim : trimChars) {
                                if (value.charAt(i) == trim.charValue()) {
                                        found = true;
                                        break;
                                }
                        }
                } 
                else {
                        if (Character.isWhitespace(value.charAt(i))) {
                                found = true;
                        }
                }
                if (found) {
                    start = i + 1;
                } 
                else {
                    break;
                }
        }
        return value.substring(start);
    }

    /**
     * Removes all occurrences of a set of characters specified in an array from the beginning and end of this string.
     * @param value String to trim. 
     * @param trimChars One or more characters to be removed, or an empty array to remove white space.
     * @return The string that remains after all occurrences of the characters in the trimChars parameter are removed from the start and end of the current string. If trimChars is an empty array, Unicode white-space characters are removed instead. If trimChars is null or no characters can be trimmed from the current instance, the method returns the current instance unchanged.
     */
    public static String trim(String value, Character... trimChars) {
        // Trims the start first, then trims the end of that result. For example, "--a--" with '-'
        // gives "a", and "---" gives "".
        return trimEnd(trimStart(value, trimChars), trimChars); 
    }
    
    /**
     * Checks if two strings are equal; also returns true if both are null.
     * @param value1 A string.
     * @param value2 A string.
     * @return true if the two strings are equaly or both are null.  False otherwise.
     */
    public static boolean stringsEqual(String value1, String value2) {
            // Null-safe, case-sensitive equality: two nulls are equal, and one null against any
            // string is not.
            if (value1 == null && value2 == null) {
                    return true;
            }

            if (value1 == null || value2 == null) {
                    return false;
            }

            return value1.equals(value2);
    }
}
