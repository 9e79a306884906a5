/*
 * Parses text into int and boolean values, falling back to a caller default instead of throwing.
 */
package cat.lib.utils;

public class StringToNumber
{
	public static int intValue(String str, int defaultValue)
	{
		try
		{
			// Surrounding spaces are ignored; null, empty or non-numeric text lands in the catch
			// and gives the default.
			return Integer.parseInt(str.trim());
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}
	
	/**
	 * "true", "t", "1" give true and "false", "f", "0" give false, in any case; anything else the
	 * default.
	 */
	public static boolean booleanValue(String str, boolean defaultValue)
	{
		String value = StringUtils.toLowerCase(StringUtils.notNull(str).trim());
		if (value.equals("true") || value.equals("t") || value.equals("1"))
			return true;
		if (value.equals("false") || value.equals("f") || value.equals("0"))
			return false;
		return defaultValue;
	}
}
