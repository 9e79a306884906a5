/*
 * Drains an InputStream into a String, such as the body from HttpUtils.getInputStream.
 */
package cat.lib.utils;

import cat.lib.errors.ErrorEx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamUtils
{
	/**
	 * Reads the stream to its end and closes it; null with the error set when reading fails.
	 */
	public static String inputStreamToString(InputStream in, String charset, ErrorEx error)
	{
		// A null in makes read throw into the catch, so after a failed HTTP step the earlier error
		// stays, since ErrorEx keeps the first.
		try (InputStream input = in)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int len; (len = input.read(buffer)) != -1; )
				out.write(buffer, 0, len);
			return out.toString(charset);
		}
		catch (Exception e)
		{
			error.setError("READ_ERROR", "DESCRIPTION: No s'ha pogut llegir", "EXCEPTION: " + e.getMessage());
			return null;
		}
	}
}
