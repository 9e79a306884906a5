/*
 * The calls run in order on one ErrorEx: requestUrlConnection opens and sends, getSessionId reads
 * the cookie, getInputStream checks the status and hands the body to StreamUtils, and disconnect
 * closes. Because ErrorEx keeps only its first error and getInputStream stops once one is set, a
 * failed connect passes null along and keeps its own cause.
 */
package cat.lib.tcpIP;

import cat.lib.errors.ErrorEx;
import cat.lib.utils.StringUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * HttpURLConnection helpers. Failures go into the ErrorEx passed in, and each call accepts the null
 * that a failed step before it may have returned.
 */
public class HttpUtils
{
	/**
	 * Any other method value, such as 0, sends a GET.
	 */
	public static final int METHOD_POST = 1;
	
	/**
	 * key=value pairs joined by &amp;, URL-encoded in UTF-8.
	 */
	public static String encodeParams(Map<?, ?> params)
	{
		StringBuilder res = new StringBuilder();
		try
		{
			// Pairs come out in the map's iteration order; a null key or value is written as the
			// text null.
			for (Map.Entry<?, ?> param : params.entrySet())
			{
				if (res.length() > 0)
					res.append('&');
				res.append(URLEncoder.encode(String.valueOf(param.getKey()), "utf-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(param.getValue()), "utf-8"));
			}
		}
		catch (Exception e) { }
		return res.toString();
	}
	
	/**
	 * Opens url by GET (method 0) or POST (method 1, with params as a form body), sending the
	 * session cookie when there is one. The connection is returned even when the request failed.
	 */
	public static HttpURLConnection requestUrlConnection(String url, int method, String params, String contentType, String sessionId, int timeout, ErrorEx error)
	{
		HttpURLConnection conn = null;
		try
		{
			// A malformed url throws here, before conn is assigned, so the caller gets null
			// together with the error.
			conn = (HttpURLConnection)new URL(url).openConnection();
			// The same timeout in milliseconds bounds connecting and each read; 0 means no limit.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			if (StringUtils.isNotEmpty(sessionId))
				conn.setRequestProperty("Cookie", sessionId);
			if (method == METHOD_POST)
			{
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", StringUtils.notEmpty(contentType, "application/x-www-form-urlencoded; charset=utf-8"));
				// Closing the stream finishes the body before getInputStream reads the status.
				try (OutputStream out = conn.getOutputStream())
				{
					out.write(StringUtils.notNull(params).getBytes("utf-8"));
				}
			}
			else
				conn.connect();
		}
		catch (Exception e)
		{
			error.setError("CONNECTION_ERROR", "DESCRIPTION: No s'ha pogut connectar", "URL: " + url, "EXCEPTION: " + e.getMessage());
		}
		return conn;
	}
	
	/**
	 * The session cookie (name=value) the server set, or null.
	 */
	public static String getSessionId(HttpURLConnection conn)
	{
		String res = null;
		try
		{
			List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
			// Only the first Set-Cookie header is used, cut at its first ';', so "id=5; Path=/"
			// gives "id=5".
			if (cookies != null && !cookies.isEmpty())
				res = StringUtils.getParam(cookies.get(0), ';', 0);
		}
		catch (Exception e) { }
		return res;
	}
	
	/**
	 * The answer's body, or null with the error set when the request failed or the status is not
	 * 2xx.
	 */
	public static InputStream getInputStream(HttpURLConnection conn, String url, ErrorEx error)
	{
		// An error from an earlier step stops here, so the first cause is kept.
		if (conn == null || error.getError() != null)
			return null;
		try
		{
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300)
			{
				error.setError("HTTP_ERROR", "URL: " + url, "CODE: " + status);
				return null;
			}
			return conn.getInputStream();
		}
		catch (Exception e)
		{
			error.setError("CONNECTION_ERROR", "DESCRIPTION: No s'ha pogut llegir", "URL: " + url, "EXCEPTION: " + e.getMessage());
			return null;
		}
	}
	
	public static void disconnect(HttpURLConnection conn, ErrorEx error)
	{
		if (conn != null)
			conn.disconnect();
	}
}
