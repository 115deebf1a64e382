/*
 * Shows a confirmation dialog whose title, key, numeric value and text come from one row of a
 * table packed in the /data.png resource, and runs a small state machine around an SMS request.
 * The constructor parses the whole table and picks row kind. handleKey moves state 0 (prompt) to 1
 * (waiting) when it passes the request to SmsSender, and setSuccess moves it to 2 (result). paint
 * draws the screen that matches the state, and leaving the dialog returns RacingCanvas to its
 * previous sub-state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogPanel {

	public int value;
	private int kind, state;
	public String title, key;
	private String text;
	private boolean success;

	private static String[][] entries;
	private static int COL_KEY = 0, COL_TITLE = 1, COL_VALUE = 2,
			COL_EXTRA = 3, COL_TEXT = 4;

	// data.
	private String readData() {
		String R;
		R = "";
		try {
			{
				String r;
				byte[] b = ResourceUtil.readResource("/data.png");
				BitReader br = new BitReader(b);
				r = "";
				// Appends each string BitReader yields and stops at a zero flag bit or an empty
				// string; if any exception occurs, the text gathered so far is returned.
				while (r != null) {
					int n = br.readBits(1);
					if (n == 0) {
						r = null;
					} else {
						br.offset += n;
						r = br.readString(br.readBits(2));
					}
					if (r == null || r.equals("")) {
						return R;
					}
					R += r;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return R;
	}

	private void parseTable() {
		String[] rows = StringUtil
				.split(readData().trim(), '|');
		// Rows are split on '|' and columns on '#'; because split drops empty parts, an empty
		// column shifts every later column left, which changes what the COL_ indexes pick.
		entries = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			entries[i] = StringUtil.split(rows[i].trim(),
					'#');
		}
	}

	

	private static void drawDialog(Graphics g, String s, String s1, String s2) {
		g.setFont(UiConfig.font);
		g.setColor(0);
		g.fillRect(0, 0, UiConfig.screenWidth, UiConfig.screenHeight);
		g.setColor(0xffffff);
		int b;
		// The bottom b pixels stay free for the two softkey labels: 20, or 15 on a 128-pixel-tall
		// screen, so a 176x220 screen gets a 176x200 text area.
		b = 20;
		if (UiConfig.screenHeight == 128)
			b = 15;

		TextRenderer.drawScrollingText(g, 0, 0, UiConfig.screenWidth, UiConfig.screenHeight
				- b, s, false);
		g.setColor(0xFF9966);
		// Anchor 4|32 is LEFT|BOTTOM and 8|32 is RIGHT|BOTTOM, so the labels sit in the two bottom
		// corners.
		g.drawString(s1, 0, UiConfig.screenHeight, 4 | 32);
		g.drawString(s2, UiConfig.screenWidth, UiConfig.screenHeight, 8 | 32);
	}

	

	private void runAction() {
		state = 0;
		switch (kind) {
		case 0:
			RacingCanvas.setSubState(RacingCanvas.previousState);
			break;
		}
	}

	public DialogPanel(int i) {
		kind = i;
		parseTable();
		title = entries[i][COL_TITLE];
		key = entries[i][COL_KEY];
		// Throws NumberFormatException if the value column is not a decimal integer.
		value = Integer.parseInt(entries[i][COL_VALUE]);
		Integer.parseInt(entries[i][COL_EXTRA]);
		text = entries[i][COL_TEXT];
	}

	public final void paint(Graphics g) {
		switch (state) {
		case 0:
			drawDialog(g, text, "确定", "取消");
			break;
		case 1:
			drawDialog(g, text, "", "");
			break;
		case 2:
			if (success) {
				drawDialog(g, "订购成功", "确定", "");
				break;
			}
			drawDialog(g, "订购失败", "", "返回");
			break;
		default:
			break;
		}
	}

	// key handling.
	public final boolean handleKey(int keyCode) {
		switch (state) {
		case 0:
			// Keys -6 and -5 confirm and send, -7 cancels through runAction, and other keys are
			// consumed with no effect.
			if (keyCode != -6 && keyCode != -5) {
				if (keyCode == -7)
					runAction();
			} else {
				//确认=-6.
				state = 1;

				//发短信.
				SmsSender.getInstance().start2(this, kind, value);
			}
			return true;
		case 2:
			if (success) {
				switch (kind) {
				case 0:
					RacingCanvas.setSubState(RacingCanvas.previousState);
					break;
				}
			} else
				runAction();
			return true;
		// In state 1 keys are not consumed, and only setSuccess leaves that state.
		default:
			return false;
		}
	}

	public final void setSuccess(boolean succ) {
		success = succ;
		state = 2;
	}

}
