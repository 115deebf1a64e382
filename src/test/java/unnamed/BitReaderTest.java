package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BitReaderTest {

	@Test
	public void readsBitsMostSignificantFirstAcrossBytes() {
		BitReader reader = new BitReader(new byte[] { (byte) 0xA5, (byte) 0x3C });
		assertEquals(1, reader.readBits(1));
		// 0xA5 is 1010 0101: first bit 1, next three 010 = 2, next eight 0101 0011 = 0x53 across
		// the byte edge.
		assertEquals(2, reader.readBits(3));
		assertEquals(0x53, reader.readBits(8));
		assertEquals(12, reader.offset);
		reader.offset += 2;
		// Bits 14 and 15 of 0x3C (0011 1100) are both 0.
		assertEquals(0, reader.readBits(2));
	}

	@Test
	public void aStringIsItsLengthThenSixteenBitCharacters() {
		// n = 0: a 4-bit length (2), then 赛 (0x8D5B) and A (0x0041)
		BitReader reader = new BitReader(new byte[] { 0x28, (byte) 0xD5, (byte) 0xB0, 0x04, 0x10 });
		assertEquals("赛A", reader.readString(0));
		// 4 length bits plus two 16-bit characters.
		assertEquals(36, reader.offset);
		// n = 1: an 8-bit length of 0 is the empty string
		assertEquals("", new BitReader(new byte[] { 0 }).readString(1));
	}
}
