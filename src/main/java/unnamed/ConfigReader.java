package unnamed;

/**
 * Plain-text settings, one key=value a line, arrays comma separated. A [name] line starts a
 * section; keys are looked up from the current section onward, then from the top.
 */
public final class ConfigReader {

	private String[] lines;

	// 当前段的起始行.
	private int sectionStart = 0;

	public ConfigReader(byte[] data) {
		lines = StringUtil.split(new String(data), '\n');
	}

	public ConfigReader(String fileName) {
		this(ResourceUtil.readResource(fileName));
	}

	public void readSection(String name) {
		String header = "[" + name + "]";
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].equals(header)) {
				// An unknown section leaves the search start where it was.
				sectionStart = i;
				return;
			}
		}
	}

	// The value after key=, or null when the key is absent.
	public String readString(String key) {
		String prefix = key + "=";
		for (int i = 0; i < lines.length; i++) {
			// The modulo wraps past the last line to the top, so the section's own keys win and
			// earlier lines are tried last; the first match is returned.
			String line = lines[(sectionStart + i) % lines.length];
			// The '=' in the prefix keeps key "a" from matching a line "ab=1".
			if (line.startsWith(prefix)) {
				return line.substring(prefix.length()).trim();
			}
		}
		return null;
	}

	public int readInt(String key) {
		return StringUtil.parseIntOrDefault(readString(key), 0);
	}

	// A decimal such as -0.25 or 180 into 16.16.
	public long readLong(String key) {
		return parseFixed(readString(key));
	}

	public int[] readIntArray(String key) {
		String[] parts = readParts(key);
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = StringUtil.parseIntOrDefault(parts[i], 0);
		}
		return values;
	}

	public long[] readLongArray(String key) {
		String[] parts = readParts(key);
		long[] values = new long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = parseFixed(parts[i]);
		}
		return values;
	}

	// The comma separated parts of a value; none when the key is absent.
	private String[] readParts(String key) {
		String value = readString(key);
		// An absent key gives an empty array, not null.
		return value == null ? new String[0] : StringUtil.split(value, ',');
	}

	/**
	 * "-1.5": 1 << 16 = 65536, plus (5 << 16) / 10 = 32768, negated to -98304. "0.25": (25 << 16)
	 * / 100 = 16384.
	 */
	private static long parseFixed(String s) {
		if (s == null) {
			return 0L;
		}
		s = s.trim();
		// The sign is stripped first and applied last, so "-0.25" gives -16384, not -1 + 0.25.
		boolean negative = s.startsWith("-");
		if (negative) {
			s = s.substring(1);
		}
		int dot = s.indexOf('.');
		String whole = dot < 0 ? s : s.substring(0, dot);
		// An empty whole part, as in ".5", counts as 0.
		long value = (whole.length() > 0 ? Long.parseLong(whole) : 0L) << 16;
		// A trailing dot, as in "3.", adds no fraction.
		if (dot >= 0 && dot < s.length() - 1) {
			String fraction = s.substring(dot + 1);
			long scale = 1L;
			for (int i = 0; i < fraction.length(); i++) {
				scale *= 10L;
			}
			value += (Long.parseLong(fraction) << 16) / scale;
		}
		return negative ? -value : value;
	}
}
