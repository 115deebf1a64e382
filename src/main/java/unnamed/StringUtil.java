/*
 * Holds small string helpers: splitting on a separator character, replacing every occurrence of a
 * substring, and parsing decimal or hex integers with a fallback.
 */
package unnamed;

import java.util.Vector;

public final class StringUtil {

	//按所有位置标记号将字符串拆成字符串数组.
	public static String[] split(String s, char sep) {
		String[] result = null;
		Vector vecResult;
		String single;
		int i, start;

		if (s == null) {
			return null;
		}

		start = 0;

		vecResult = new Vector();

		// With no separator, s comes back as the only element, untrimmed; otherwise parts are
		// trimmed and empty ones dropped, so "a| |b|" split on '|' gives a and b.
		if ((i = s.indexOf(sep)) < 0) {
			result = new String[1];
			result[0] = s;
			return result;
		}

		while (i >= 0) {
			single = s.substring(start, i).trim();
			if (single.length() > 0) {
				vecResult.addElement(single);
			}
			start = i + 1;
			i = s.indexOf(sep, start);
		}

		if (start <= s.length() - 1) {
			single = s.substring(start).trim();
			if (single.length() > 0)
				vecResult.addElement(single);
		}

		// When every part is empty, the array is empty.
		result = new String[vecResult.size()];

		vecResult.copyInto(result);

		return result;
	}

	// 字符全部替换！
	public static String replaceAll(String str, String search, String replace) {
		int idx, len;

		// Each pass searches on after the text just put in; an empty search changes nothing.
		len = search.length();
		// For example, replacing a with aa in aaa gives aaaaaa and stops, since each search
		// resumes after the inserted text.
		idx = str.indexOf(search);
		while (len > 0 && idx >= 0) {
			str = new StringBuffer().append(str.substring(0, idx)).append(replace).append(str.substring(idx + len, str.length())).toString();
			idx = str.indexOf(search, idx + replace.length());
		}
		return str;
	}

	public static int parseIntOrDefault(String s, int def) {
		try {
			int i;
			// An x after position 0 switches to hex for the rest: 0xFF gives 255 and 0X1a gives
			// 26; an x at position 0, a null s or bad digits return def.
			if ((i = s.toLowerCase().indexOf('x')) > 0) {
				return Integer.parseInt(s.substring(i + 1), 16);
			} else {
				return Integer.parseInt(s);
			}
		} catch (Exception e) {
			return def;
		}
	}
}
