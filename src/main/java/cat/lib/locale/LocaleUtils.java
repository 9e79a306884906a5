/*
 * Reads the language code of a locale, giving an empty string for null.
 */
package cat.lib.locale;

import java.util.Locale;

public class LocaleUtils
{
	/**
	 * The two-letter ISO 639-1 language of the locale.
	 */
	public static String getISO1Language(Locale locale)
	{
		return locale == null ? "" : locale.getLanguage();
	}
}
