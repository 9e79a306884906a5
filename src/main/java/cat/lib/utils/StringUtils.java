/*
 * Search, slicing, splitting and replacement on strings; substString builds on stringPos, and
 * getParam splits cookies and colon-separated settings.
 */
package cat.lib.utils;

/**
 * Null-safe string helpers: a null string counts as empty.
 */
public class StringUtils
{
	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}
	
	public static boolean isNotEmpty(String str)
	{
		return !isEmpty(str);
	}
	
	public static String notNull(String str)
	{
		return str == null ? "" : str;
	}
	
	public static String notEmpty(String str, String defaultStr)
	{
		return isEmpty(str) ? defaultStr : str;
	}
	
	public static String toLowerCase(String str)
	{
		return str == null ? null : str.toLowerCase();
	}
	
	public static String toUpperCase(String str)
	{
		return str == null ? null : str.toUpperCase();
	}
	
	/**
	 * The first length characters, or the whole string when it is shorter.
	 */
	public static String copy(String str, int length)
	{
		return copy(str, 0, length);
	}
	
	public static String copy(String str, int start, int length)
	{
		if (str == null)
			return null;
		// Start and length are clamped into the string, so copy("abc", 5, 2) and a negative length
		// both give "".
		start = Math.max(0, Math.min(start, str.length()));
		return str.substring(start, Math.min(str.length(), start + Math.max(0, length)));
	}
	
	public static boolean equals(String str1, String str2, boolean caseSensitive)
	{
		if (str1 == null || str2 == null)
			return str1 == str2;
		return caseSensitive ? str1.equals(str2) : str1.equalsIgnoreCase(str2);
	}
	
	/**
	 * Position of find in str from start, or -1.
	 */
	public static int stringPos(String str, String find, int start, boolean caseSensitive)
	{
		if (str == null || find == null)
			return -1;
		// Both sides are lowered with the default locale before indexOf; a negative start searches
		// from 0.
		if (!caseSensitive)
		{
			str = str.toLowerCase();
			find = find.toLowerCase();
		}
		return str.indexOf(find, start);
	}
	
	/**
	 * The part number index of str split by separator, "" when there is no such part.
	 */
	public static String getParam(String str, char separator, int index)
	{
		String res = "";
		if (str != null)
		{
			// The separator is quoted so characters like '.' or '|' split literally, and limit -1
			// keeps empty parts: index 1 of "a::b" split by ':' is "".
			String[] parts = str.split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1);
			if (index >= 0 && index < parts.length)
				res = parts[index];
		}
		return res;
	}
	
	public static String substString(String str, String find, String replace, byte times, int start)
	{
		return substString(str, find, replace, times, start, true);
	}
	
	/**
	 * Replaces find with replace at most times times (0 for all), searching from start.
	 */
	public static String substString(String str, String find, String replace, byte times, int start, boolean caseSensitive)
	{
		if (isEmpty(str) || isEmpty(find))
			return str;
		replace = notNull(replace);
		int count = 0;
		int pos = stringPos(str, find, start, caseSensitive);
		// A times of 0 replaces all; being a byte it asks for at most 127, and a negative value
		// replaces nothing.
		while (pos != -1 && (times == 0 || count < times))
		{
			str = str.substring(0, pos) + replace + str.substring(pos + find.length());
			count++;
			// The search resumes after the inserted text, so a replace containing find, such as x
			// to xx, can't loop forever.
			pos = stringPos(str, find, pos + replace.length(), caseSensitive);
		}
		return str;
	}
}
