package unnamed;

/**
 * Reads bits from a byte array, most significant bit first. A string is a length of 4 * (n + 1)
 * bits followed by that many 16-bit characters.
 */
public final class BitReader {

	// 当前位置(位).
	public int offset = 0;

	private byte[] data;

	public BitReader(byte[] bytes) {
		data = bytes;
	}

	public int readBits(int n) {
		int value = 0;
		for (int i = 0; i < n; i++) {
			// offset 10 reads byte 1 shifted right 5; an offset past the array's end throws.
			int bit = (data[offset >> 3] >> (7 - (offset & 7))) & 1;
			value = (value << 1) | bit;
			offset++;
		}
		return value;
	}

	public String readString(int n) {
		// n = 0 gives a 4-bit length (up to 15 characters), n = 1 an 8-bit one.
		int length = readBits(4 * (n + 1));
		StringBuffer sb = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			sb.append((char) readBits(16));
		}
		return sb.toString();
	}
}
