/*
 * Unit checks of the string, number, path and encoding helpers used by the app and its ad setup.
 */
package cat.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cat.lib.cript.CriptUtils;
import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.utils.StringToNumber;
import cat.lib.utils.StringUtils;

import org.junit.Test;

public class CatLibTest
{
	@Test
	public void textRulesTheAppAndTheAdSetupRestOn()
	{
		// times 1 replaces only the first placeholder and leaves the second.
		assertEquals("I scored 7 in X #SCORE#", StringUtils.substString("I scored #SCORE# in X #SCORE#", "#SCORE#", "7", (byte)1, 0, true));
		assertEquals("no placeholder", StringUtils.substString("no placeholder", "#LINK#", "x", (byte)1, 0));
		// Empty middle parts are kept, so index 2 of "ADMOB:id::x" is "" and index 3 is "x".
		assertEquals("", StringUtils.getParam("ADMOB:id::x", ':', 2));
		assertEquals("x", StringUtils.getParam("ADMOB:id::x", ':', 3));
		assertEquals("", StringUtils.getParam("ADMOB", ':', 1));
		assertEquals(true, StringToNumber.booleanValue("True", false));
		assertEquals(false, StringToNumber.booleanValue("maybe", false));
		assertEquals(12, StringToNumber.intValue(" 12 ", 5));
		assertEquals(5, StringToNumber.intValue(null, 5));
		// Lowered to "cn=android debug", the match starts at index 11.
		assertEquals(11, StringUtils.stringPos("CN=Android Debug", "debug", 0, false));
		assertEquals("http://host/records/apis", FileUtils.concatFolder("http://host/records/", "/apis"));
	}
	
	@Test
	public void scoreEncodingIsDigitsAndTheHiddenTextsStayHidden()
	{
		// '1' is code 49 + 7 = 56 and '5' is 53 + 14 = 67.
		assertEquals("056067", CriptUtils.bookCript("15", new ErrorEx()));
		assertEquals("c4ca4238a0b923820dcc509a6f75849b", CriptUtils.md5Cript("1"));
		ErrorEx error = new ErrorEx();
		assertNull(CriptUtils.bookUncript("547730573627", error));
		assertNotNull(error.getError());
	}
}
