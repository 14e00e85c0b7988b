/*
 * Static string helpers that mimic .NET string behaviour: null-or-empty checks, joining an array
 * with a separator, null-tolerant equality, and trimming repeated characters or substrings from
 * both ends. The Character-varargs trim runs trimStart and then trimEnd, while the char and String
 * overloads build one anchored regular expression instead. Nothing here keeps state.
 */
package com.quamevel.envoywymap.util;

import java.util.regex.Pattern;

public final class DotNetToJavaStringHelper {

    /**
     * Returns true for null or a zero-length string; a string of only spaces does not count as
     * empty.
     */
    public static boolean isNullOrEmpty(String value)
        {
            if (value != null)
            {
                return value.equals("");
            }
            return true;
        }

    // performs IList or Array similar to string.Join from .NET
    public static String join(String seperator, String[] obj) {
        if (obj == null) {
            return null;
        }

        // A null array gives null and an empty array gives an empty string. Example: separator ","
        // with {"a", null, "c"} gives "a,,c", because a null element adds no text but still gets a
        // separator before it.
        return join(seperator, obj, 0, obj.length);
    }

    // performs IList or Array similar to string.Join from .NET
    private static String join(String seperator, String[] obj, int startIndex, int count) {
        StringBuilder builder = new StringBuilder();

        if (obj == null) {
            return null;
        }

        // The loop stops at the array end or after count elements, whichever comes first, so a
        // count that runs past the end does no harm.
        for (int i = startIndex; i < obj.length; i++) {
            if (((i - startIndex) >= count)) {
                break;
            }

            // The separator goes before every element after the first; a null separator joins the
            // elements with nothing between them.
            if (seperator != null && i > startIndex) {
                builder.append(seperator);
            }

            if (obj[i] != null) {
                builder.append(obj[i]);
            }
        }

        return builder.toString();
    }

   // trim(string,arg)
   private static String trimEnd(String fullString, Character... charactersToTrim)
   {
       // A null character array leaves the string unchanged, while an empty array means trailing
       // whitespace is trimmed.
       if (fullString == null || charactersToTrim == null)
       {
           return fullString;
       }
       int end = fullString.length();
       boolean found = true;

       // Walks back from the last character, moving end down while each character is in the set,
       // and stops at the first miss. Example: "ab.." with '.' gives end 2 and the result "ab".
       for (int i = fullString.length() - 1; i >= 0; i--)
       {
           found = false;

           if (charactersToTrim.length == 0)
           {
               if (Character.isWhitespace(fullString.charAt(i)))
               {
                   found = true;
               }
           }
           else
           {
               for (Character c : charactersToTrim)
               {
                   if (fullString.charAt(i) == c)
                   {
                       found = true;
                       break;
                   }
               }
           }

           if (found)
           {
               end = i;
           }
           else
           {
               break;
           }
       }

       fullString = fullString.substring(0, end);

       return fullString;
   }

    private static String trimStart(String fullString,Character... charactersToTrim)
    {
        if (fullString == null || charactersToTrim == null)
        {
            return fullString;
        }

       int start = 0;
       boolean found = true;

       // After the loop, start is one past the last leading match. If every character matches,
       // start equals the length and the result is empty.
       for (int i = 0; i < fullString.length(); i++)
       {
           found = false;

           if (charactersToTrim.length == 0)
           {
               if (Character.isWhitespace(fullString.charAt(i)))
               {
                   found = true;
               }
           }
           else
           {
               for (Character c : charactersToTrim)
               {
                   if (fullString.charAt(i) == c)
                   {
                       found = true;
                       break;
                   }
                }
            }

           if (found)
            {
                start = i + 1;
            }
          else
            {
                break;
           }
         }

        fullString = fullString.substring(start);

        return fullString;
    }

    public static String trim(String fullString, Character... charactersToTrim)
    {
        // Because the start is trimmed first, a string made only of trim characters is already
        // empty when trimEnd sees it.
        return trimEnd(trimStart(fullString, charactersToTrim), charactersToTrim);
   }

    public static boolean stringsEqual(String oldValue, String newValue) {
        // Two nulls are equal; a null and a non-null value never are. The comparison is
        // case-sensitive.
        if (oldValue == null && newValue == null) {
            return true;
        }

        return (oldValue != null && oldValue.equals(newValue)) ? true : false;
    }

    /**
     * Removes runs of the character from both ends. Example: trim("--a-b--", '-') gives "a-b" and
     * leaves the inner dash in place.
     */
    public static String trim(String string, char startEnd) {
        return trim(string, startEnd, startEnd);
    }

    private static String trim(String text, char start, char end) {
        // Pattern.quote makes the character literal, so regex metacharacters such as '.' match
        // only themselves. A null text throws NullPointerException here.
        text = text.replaceAll("^(?:" + Pattern.quote(String.valueOf(start)) + ")+|(?:" + Pattern.quote(String.valueOf(end)) + ")+$", "");
        return text;
    }

    public static String trim(String string, String startEnd) {
        return trim(string, startEnd, startEnd);
    }

    private static String trim(String text, String start, String end) {
        // The whole string is treated as a repeating unit. Example: trim("abab-x-ab", "ab")
        // removes "abab" at the start and "ab" at the end, giving "-x-".
        text = text.replaceAll("^(" + Pattern.quote(start) + ")+|(" + Pattern.quote(end) + ")+$", "");
        return text;
    }
}
