/*
 * Two encodings of text: md5Cript hashes its UTF-8 bytes into hex, bookCript turns each character
 * into three decimal digits through NumberToString, and bookUncript only records an error in the
 * ErrorEx it is given.
 */
package cat.lib.cript;

import cat.lib.errors.ErrorEx;
import cat.lib.utils.NumberToString;

import java.security.MessageDigest;

public class CriptUtils
{
	/**
	 * MD5 of the UTF-8 text as 32 lower-case hex digits.
	 */
	public static String md5Cript(String text)
	{
		try
		{
			StringBuilder res = new StringBuilder();
			// %02x keeps a leading zero, so every byte gives exactly two digits, e.g. 10 becomes
			// "0a".
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8")))
				res.append(String.format("%02x", b & 0xff));
			return res.toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Encodes text as digits, three for each character: its code plus 7 times its 1-based position,
	 * modulo 1000. Characters from code 1000 on can't be encoded: error is set and null returned.
	 */
	public static String bookCript(String text, ErrorEx error)
	{
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) >= 1000)
			{
				error.setError("CRIPT_ERROR", "DESCRIPTION: Caràcter no codificable");
				return null;
			}
			// The position is i + 1, so "15" gives 49 + 7 = 56 and 53 + 14 = 67, written "056067";
			// a sum of 1000 or more wraps around.
			res.append(NumberToString.toString((text.charAt(i) + 7 * (i + 1)) % 1000, 3));
		}
		return res.toString();
	}
	
	/**
	 * Decodes nothing: the hidden texts handed to it stay unknown, so it reports an error and
	 * returns null.
	 */
	public static String bookUncript(String text, ErrorEx error)
	{
		error.setError("UNCRIPT_UNAVAILABLE", "DESCRIPTION: No es pot descodificar");
		return null;
	}
}
