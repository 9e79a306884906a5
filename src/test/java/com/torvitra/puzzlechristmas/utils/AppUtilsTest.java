/*
 * Checks that tempsAsString, given hundredths of a second, carries into minutes, hours and days,
 * with hundredths shown only when the flag is true: 75 × 60 × 100 hundredths is 4500 s, 1h 15m 0s.
 */
package com.torvitra.puzzlechristmas.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppUtilsTest
{
	@Test
	public void timeCarriesSecondsIntoMinutesHoursAndDays()
	{
		assertEquals("1h 15m 0s", AppUtils.tempsAsString(75 * 60 * 100, false));
		assertEquals("1d 2h 0m 5s 07\"", AppUtils.tempsAsString((26 * 3600 + 5) * 100 + 7, true));
	}
}
