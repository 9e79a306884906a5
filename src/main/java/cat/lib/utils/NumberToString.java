/*
 * Formats longs, optionally zero-padded, and booleans as text.
 */
package cat.lib.utils;

public class NumberToString
{
	public static String toString(long value)
	{
		return String.valueOf(value);
	}
	
	/**
	 * Left-padded with zeros to at least digits digits: 5 with 2 gives "05".
	 */
	public static String toString(long value, int digits)
	{
		String res = String.valueOf(Math.abs(value));
		while (res.length() < digits)
			res = "0" + res;
		// The sign goes before the padding: -5 with 3 digits gives "-005".
		return value < 0 ? "-" + res : res;
	}
	
	public static String toStringTrueFalse(boolean value)
	{
		return value ? "true" : "false";
	}
}
