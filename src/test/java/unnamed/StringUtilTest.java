/*
 * Checks that replaceAll ends when the replacement holds the search text, and that an empty search
 * leaves the text unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {
	@Test(timeout = 2000)
	public void replaceAllEndsWhenTheReplacementHoldsTheSearch() {
		assertEquals("aab-aab", StringUtil.replaceAll("ab-ab", "ab", "aab"));
		assertEquals("abc", StringUtil.replaceAll("abc", "", "-"));
	}
}
