package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 文字绘制.
public final class TextRenderer {

	// 滚动文字的偏移(像素).
	private static int scrollOffset = 0;

	// 描边文字: 先在四周画描边色, 再画文字色.
	public static void drawOutlinedText(Graphics g, int outlineColor, int textColor, String text, int x, int y, int anchor) {
		g.setColor(outlineColor);
		// Four one-pixel offsets make the outline; the text colour goes last so it sits on top.
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Wraps text character by character to width w inside the box; text taller than h scrolls up
	 * one pixel per call and starts again from the top. flag is not read.
	 */
	public static void drawScrollingText(Graphics g, int x, int y, int w, int h, String text, boolean flag) {
		Font font = g.getFont();
		int lineHeight = font.getHeight();
		int lines = 0;
		int start = 0;
		// At most one break per character, plus the final start and the end, so length + 2 always
		// fits.
		int[] breaks = new int[text.length() + 2];
		for (int i = 0; i < text.length(); i++) {
			// Width is measured from the line's start through this character; once it passes w,
			// this character opens the next line. A newline ends its line and is skipped.
			if (text.charAt(i) == '\n' || font.substringWidth(text, start, i + 1 - start) > w) {
				breaks[lines++] = start;
				start = text.charAt(i) == '\n' ? i + 1 : i;
			}
		}
		breaks[lines++] = start;
		breaks[lines] = text.length();
		int top = y;
		if (lines * lineHeight > h) {
			// 10 lines of 12 pixels in h = 60: the offset counts 1..71 then back to 0, so the last
			// line shows with one spare line below before restarting.
			scrollOffset = (scrollOffset + 1) % (lines * lineHeight - h + lineHeight);
			top -= scrollOffset;
		}
		g.setClip(x, y, w, h);
		for (int i = 0; i < lines; i++) {
			int end = breaks[i + 1];
			// The line before a newline ends on it; the newline itself is not drawn.
			if (end > breaks[i] && text.charAt(end - 1) == '\n') {
				end--;
			}
			g.drawSubstring(text, breaks[i], end - breaks[i], x, top + i * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
		// The clip goes back to the full screen, not to whatever it was on entry.
		g.setClip(0, 0, UiConfig.screenWidth, UiConfig.screenHeight);
	}
}
