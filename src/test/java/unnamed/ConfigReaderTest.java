/*
 * Checks ConfigReader on text built in memory: decimals read as 16.16, ints and comma-separated
 * arrays, and lookups that start from a chosen section.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ConfigReaderTest {
	private static ConfigReader reader(String text) {
		return new ConfigReader(text.getBytes());
	}

	@Test
	public void decimalsAreReadIntoSixteenSixteen() {
		// 0.25 becomes (25 << 16) / 100 = 16384, and -1.5 becomes 65536 + (5 << 16) / 10 = 98304,
		// then negated.
		ConfigReader c = reader("mv=180\nrevAngle=0.25\nturn=-1.5\n");
		assertEquals(180L << 16, c.readLong("mv"));
		assertEquals(16384L, c.readLong("revAngle"));
		assertEquals(-98304L, c.readLong("turn"));
		assertEquals(0L, c.readLong("missing"));
	}

	@Test
	public void intsReadHexAndArraysSplitOnCommas() {
		ConfigReader c = reader("BColor=0x6080c0\nobj0=46, 300,-180,2\nac=1,2.5\n");
		assertEquals(0x6080c0, c.readInt("BColor"));
		int[] row = c.readIntArray("obj0");
		assertEquals(4, row.length);
		assertEquals(-180, row[2]);
		assertEquals(163840L, c.readLongArray("ac")[1]);
		assertEquals(0, c.readIntArray("none").length);
		assertEquals(0, reader("ac= , ,\n").readIntArray("ac").length);
	}

	@Test
	public void aSectionsKeysComeFirstFromThatSectionOn() {
		// After readSection the search starts at the [RColor] line, so its Fog=0 is found first,
		// while name is only reached by wrapping round to the top.
		ConfigReader c = reader("Fog=1\nname=top\n[RColor]\nFog=0\n");
		assertEquals(1, c.readInt("Fog"));
		c.readSection("RColor");
		assertEquals(0, c.readInt("Fog"));
		assertEquals("top", c.readString("name"));
		assertNull(c.readString("absent"));
	}
}
