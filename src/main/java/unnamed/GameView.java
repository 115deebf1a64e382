/*
 * Draws and drives the front-end screens of a racing game on a MIDP canvas: the main menu, a level
 * list, a per-item detail page, scrolling help and about text, and a post-race records table. Each
 * paint method rebuilds a static background into an off-screen image only while needsRedraw is
 * set. On later frames it copies that image to the screen and draws the moving parts over it, so
 * callers must set needsRedraw whenever a screen changes. Key handlers change selectedIndex,
 * slideOffset, scrollOffset and the dialog fields, and move between screens through static state
 * on RacingCanvas (selectPhase, transitionTicks, sub-states). Unlock bit masks are read from and
 * written to the "RDO_CommonData" record as "levels,cars".
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView {

	private int screenWidth;

	private int screenHeight;

	/**
	 * Horizontal centre used to place the dialog text and buttons.
	 */
	private int centerX;

	/**
	 * Both soft-key labels are static, so every GameView shares them; paintSoftKeys skips a label
	 * that is null or empty.
	 */
	private static String rightLabel = "";

	private static String leftLabel = "";

	/**
	 * The list whose length bounds selectedIndex in handleNavigation: the main menu strings, a
	 * blank array sized to levelTitles for the level list, or scrollingTitles on the detail page.
	 */
	String[] menuItems;

	/**
	 * Pixel offset of the menu slide animation: positive after moving forward, negative after
	 * moving back, stepped 5 pixels toward zero on each paintMenu call.
	 */
	private int slideOffset;

	private Font smallFont;

	private Font largeFont;

	private int fontHeight;

	private Image backBuffer;

	private Graphics bufferGraphics;

	/**
	 * When true, the next paint call rebuilds the background in backBuffer instead of drawing to
	 * the screen.
	 */
	boolean needsRedraw = true;

	/**
	 * Slot indices into images; paintMenu and paintLevelSelect load slot n from "/n.png".
	 */
	private int imBase;

	private int immLock;
	private int imFrame;

	private int imDigits;

	private Image[] images;

	private int titleHeight;

	private int largeFontHeight;

	/**
	 * Reset to 0 by setLabels, so every screen change through setLabels starts at the first item.
	 */
	private int selectedIndex = 0;

	/**
	 * One-based level chosen in the list; the detail page uses it to pick
	 * levelFileNames[enteredLevel - 1] when a race starts.
	 */
	private int enteredLevel;

	private boolean confirmShowing = false;

	/**
	 * Counts paintMenu calls and drives the bounce of the arrow marks.
	 */
	private int frameCounter;

	/**
	 * One-based level of the last started race; paintRecords indexes its six base times with it,
	 * so it must be 1 to 6 by then.
	 */
	private static int selectedLevel;

	/**
	 * Four colours for drawBevelBox: outer top half, outer bottom half, inner top half, inner
	 * bottom half.
	 */
	private static int[] gradientFromColors = { 0x414141, 0x383838,
			0x454545, 0x363636 };
	/**
	 * Built lazily: 50 rows, row i being each base colour blended i percent toward the matching
	 * highlight colour.
	 */
	private static int[][] gradientCache;
	private static int[] highlightColors = { 0xcb000b, 0xa10000,
			0xb00005, 0x900003 };
	/**
	 * Per-item countdown from 50 to 0 that indexes gradientCache, so a button fades from highlight
	 * back to base once the selection leaves it; null until drawLevelButtons sizes it.
	 */
	int[] itemAnimation = null;

	/**
	 * Set by loadPreview; paintLevelDetail reads its height, so it must be loaded before the
	 * detail page paints.
	 */
	Image previewImage = null;

	private Font dialogFont;

	private String[] dialogLines;

	private String[] dialogButtons;
	
	private boolean dialogVisible = false;
	
	private int dialogSelection;
	
	/**
	 * -3 while a dialog is open, 0 right after it is dismissed, and -2 once the key handler has
	 * consumed that dismissal.
	 */
	private int dialogResultCode;

	/**
	 * Bit i set means item i may be chosen; replaced by the stored record in phase 20110.
	 */
	private static int unlockedLevels = 0x0fffffff;

	private static int unlockedCars = 0x0fffffff;

	public static String[][] levelTitles;

	public static String[][] levelDescriptions;

	public static String[] levelFileNames;

	public static String[] scrollingTitles;

	/**
	 * Two percentages (0 to 100) per detail item, one per progress bar.
	 */
	public static int[][] levelProgress;

	public static String[] levelKeys;

	public static String[] mainMenuItems = { "\u8FDB\u5165", "\u5E2E\u52A9",
			"\u5173\u4E8E", "\u9000\u51FA" };

	public static String[] uiStrings;

	private String[] currentList;

	public static String[] helpLines;

	public static String[] aboutLines;

	private static int visibleRows = 5;

	/**
	 * Index of the first help or about line shown.
	 */
	private int scrollOffset;

	/**
	 * Marquee shift, kept between minus the text width and 0 by the modulo in paintLevelDetail.
	 */
	private int textScrollOffset= 0;

	GameView(RacingCanvas controller, int width, int height) {
		
		// visibleRows is static and keyed to UiConfig.screenWidth, not to the width passed in, so it is
		// shared by every GameView.
		if(UiConfig.screenWidth == 240){
			visibleRows = 8;
		}else if(UiConfig.screenWidth == 176){
			visibleRows = 5;
		}else{
			visibleRows = 4;
		}
		// The short casts keep the low 16 bits, which any screen size fits.
		screenWidth = (short) width;
		screenHeight = (short) height;
		centerX = screenWidth / 2;

		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		fontHeight = smallFont.getHeight();
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_LARGE);
		// The header bar is two pixels taller than the large font; drawHeader centres the title in
		// that extra space.
		titleHeight = largeFont.getHeight() + 2;
		largeFontHeight = largeFont.getHeight();

		imBase = 0;
		immLock = 1;
		imFrame = 2;
		imDigits = 3;

		images = new Image[6];

		// One full-screen back buffer per instance; every cached background is drawn into it
		// through bufferGraphics.
		if (backBuffer == null) {
			backBuffer = Image.createImage(screenWidth, screenHeight);
			bufferGraphics = backBuffer.getGraphics();
		}

	}

	/**
	 * Main menu key handler: choosing an item switches screens or opens the quit confirmation, and
	 * any key also goes to handleNavigation.
	 */
	final void handleKey(int keyCode) {

		// pendingCount 0 marks a fresh entry to the menu; bumping it makes this reset happen only
		// once.
		if (RacingCanvas.pendingCount == 0) {
			RacingCanvas.pendingCount++;
			slideOffset = 0;
			selectedIndex = 0;
		}

		// raw key codes: -7 and -6 are the soft keys, -5 is fire
		if (confirmShowing) {
			switch (keyCode) {
			case -7 :
				confirmShowing = false;
				break;
			case -6 :
			case -5 :
				RacingCanvas.quitRequested = true;
				return;
			default:
				break;
			}
			return;
		}

		switch (keyCode) {
		case -6 :
		case -5 :
			switch (selectedIndex) {
			case 0:
				// Starting transition 201 is what paintLevelSelect and handleLevelKey wait for
				// before they act.
				RacingCanvas.setSubState(2);
				RacingCanvas.startTransition(201);
				break;
			case 1:
				currentList = helpLines;
				RacingCanvas.setSubState(5);

				// Setting needsRedraw makes paintTextList rebuild its panel for the new list, and
				// scrollOffset restarts at the top.
				needsRedraw = true;
				scrollOffset = 0;
				break;
			case 2:
				currentList = aboutLines;
				RacingCanvas.setSubState(12);
				scrollOffset = 0;
				needsRedraw = true;
				break;
			case 3:
				confirmShowing = true;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		// Runs after the selection switch, so arrow keys move the selection and the select keys,
		// which navigation ignores, do not.
		handleNavigation(keyCode);

	}

	final void paintMenu(Graphics g) {

		frameCounter++;
		// On the first paint after a reset, the main menu strings come back if the level list
		// cleared menuItems.
		if (RacingCanvas.pendingCount == 0) {
			slideOffset = 0;
			selectedIndex = 0;
			if (menuItems == null) {
				menuItems = mainMenuItems;
				needsRedraw = true;
			}
			setLabels(RacingCanvas.menuLabels[6], "");

		}


		if (needsRedraw) {
			// Dropping slots 1 to 3 frees the level-list images; paintLevelSelect sees
			// images[immLock] null and reloads them.
			for (int index = immLock; index <= imDigits; index++) {
				images[index] = null;
			}
			needsRedraw = false;
			bufferGraphics.setClip(0, 0, screenWidth,
					screenHeight);
			try {
				// The background image is loaded, copied into the buffer once, then released, so
				// only the buffer stays in memory.
				images[imBase] = Image.createImage(new StringBuffer()
						.append("/").append(imBase).append(".png")
						.toString());
			} catch (Exception e) {
			}
			bufferGraphics.drawImage(images[imBase], 0, 0,
					Graphics.TOP | Graphics.LEFT);
			images[imBase] = null;
		}
		g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffae29);
		g.setFont(largeFont);
		if (slideOffset == 0) {
			if (!confirmShowing) {
				TextRenderer.drawOutlinedText(g, 0, 0xffd200, menuItems[selectedIndex], screenWidth / 2, 263*screenHeight/320, Graphics.TOP|Graphics.HCENTER);
				g.setColor(0xff0000);
				// The arrows move 0 to 4 pixels, one step every 4 frames: frame 13 gives 13 / 4 =
				// 3, and 3 % 5 = 3.
				int bounce = frameCounter / 4 % 5;
				// An arrow shows only on a side that still has items.
				if (selectedIndex < menuItems.length - 1) {
					TextRenderer.drawOutlinedText(g, 0xffffff, 0xff0000,
							">", UiConfig.screenWidth / 2 + 20 + bounce, 263*screenHeight/320, Graphics.TOP | Graphics.LEFT);
				}
				if (selectedIndex > 0) {
					TextRenderer.drawOutlinedText(g, 0xffffff, 0xff0000,
							"<", UiConfig.screenWidth / 2 - 20 - bounce, 263*screenHeight/320, Graphics.TOP | Graphics.RIGHT);
				}

			}
		} else {
			// A forward move starts at screenWidth / 2 - 15 (105 on a 240 screen) and loses 5 per
			// frame; the old item slides left at slideOffset - 30 while the new one closes in from
			// the right.
			if (slideOffset > 0) {
				slideOffset -= 5;
				if (slideOffset < 0) {
					slideOffset = 0;
					TextRenderer.drawOutlinedText(g, 0, 0xffd200, menuItems[selectedIndex], screenWidth/2, 263*screenHeight/320, Graphics.TOP|Graphics.HCENTER);
					return;
				}
				TextRenderer.drawOutlinedText(g, 0, 0xffd200, menuItems[selectedIndex- 1], slideOffset- 30, 263*screenHeight/320, Graphics.TOP| Graphics.HCENTER);
			} else if (slideOffset < 0) {
				slideOffset += 5;
				System.out.println("menuFlyCount===" + slideOffset);
				if (slideOffset > -25) {
					slideOffset = 0;
					TextRenderer.drawOutlinedText(g, 0, 0xffd200, menuItems[selectedIndex], screenWidth/2, 263*screenHeight/320, Graphics.TOP|Graphics.HCENTER);
					return;
				}
				// The shift binds after the addition, so on a 240 screen this is (120 + 30) * 2 =
				// 300 plus slideOffset; at -115 the next item sits at 185.
				TextRenderer.drawOutlinedText(g, 0, 0xffd200, menuItems[selectedIndex+ 1], (screenWidth/2 + 30 << 1)+ slideOffset, 263*screenHeight/320, Graphics.TOP| Graphics.HCENTER);
			}
			TextRenderer.drawOutlinedText(g, 0, 0xffd200, menuItems[selectedIndex], screenWidth/2 + 30 + slideOffset, 263*screenHeight/320, Graphics.TOP| Graphics.HCENTER);
		}

		g.setClip(0, 0, screenWidth, screenHeight);

		int fontheight=0;
		// The confirmation covers the whole screen, with its prompt just above centre and two
		// fixed labels at the bottom corners, matching the soft keys handled in handleKey.
		if(confirmShowing){
			 Font font = g.getFont();
			 fontheight = font.getHeight();
			 g.setColor(0x000000);
			 g.fillRect(0, 0, screenWidth, screenHeight);

			 g.setColor(0xffffff);
			 g.drawString(uiStrings[13], UiConfig.screenWidth/2, screenHeight/2-fontheight,Graphics.HCENTER |Graphics.TOP);
			 g.setColor(0x000000);
					
					 g.setColor(0xffae29);
					 g.drawString("\u786e\u5b9a", 0, screenHeight,
					 Graphics.BOTTOM | Graphics.LEFT);
					
					 g.drawString("\u53D6\u6D88", screenWidth, screenHeight,
					 Graphics.BOTTOM | Graphics.RIGHT);

		}

	}


	/**
	 * Keys for the level list (phase 20111) and detail page (phase 20121); it acts only once
	 * transitionTicks is 201.
	 */
	final void handleLevelKey(int keyCode) {

		switch (RacingCanvas.transitionTicks) {
		case 201:
			switch (RacingCanvas.selectPhase) {

			case 201 * 100 + 11:

				// A result above -1 means this key just closed the dialog; resetting it to -2 and
				// returning keeps that key from also selecting.
				if (handleDialogKey(keyCode) > -1) {
					dialogResultCode = -2;
					return;
				}

				// While the dialog is open, every other key is swallowed.
				if (dialogVisible) {
					return;
				}

				switch (keyCode) {
				case -7 :
					RacingCanvas.setSubState(10);
					// Clearing menuItems lets paintMenu restore the main strings; clearing
					// itemAnimation lets the next list size it afresh.
					menuItems = null;
					itemAnimation = null;
					return;

				case -6 :
				case -5: {

					// Tests bit selectedIndex: with unlockedLevels 7 (0b111), index 3 gives 8 & 7
					// = 0, so the locked dialog shows.
					if ((unlockedLevels & (1 << selectedIndex)) <= 0) {
						showDialog(new String[] { uiStrings[15],
								uiStrings[1] }, new String[] { uiStrings[2] },
								smallFont);
					} else {
						// Phase 20120 makes the next paint set up the detail page.
						RacingCanvas.selectPhase = 201 * 100 + 20;

						itemAnimation = null;
						enteredLevel = selectedIndex + 1;

					}
				}
					return;
				}

				// Reached only for keys other than the soft and select keys.
				handleNavigation(keyCode);

				return;

			case 201 * 100 + 21:

				if (handleDialogKey(keyCode) > -1) {
					dialogResultCode = -2;
					return;
				}

				if (dialogVisible) {
					return;
				}

				switch (keyCode) {
				case -7:
					// Going back to 20110 rereads the record and rebuilds the list.
					RacingCanvas.selectPhase = 201 * 100 + 10;
					itemAnimation = null;
					previewImage = null;

					return;
				case -6 :
				case -5: {

					if ((unlockedCars & (1 << selectedIndex)) <= 0) {
						showDialog(new String[] { uiStrings[0],
								uiStrings[1] }, new String[] { uiStrings[2] },
								smallFont);
						return;
					}

					// A false result from PlayLimit.isAllowed sends the game to sub-state 99
					// instead of a race.
					if (!PlayLimit.isAllowed(0)) {
						RacingCanvas.setSubState(99);
						return;
					}
					RacingCanvas.setSubState(7);
					RacingCanvas.pendingCount = 2;
					// Both names are read before setLabels, since setLabels sets selectedIndex to
					// 0.
					RacingCanvas.trackName = levelFileNames[enteredLevel - 1];
					RacingCanvas.configName = levelKeys[selectedIndex];
					selectedLevel = enteredLevel;
					setLabels(" ", " ");

					RacingCanvas.setNextState((byte) 1, (byte) 0);
					previewImage = null;
				}
					return;
				}

				handleNavigation(keyCode);

				return;

			default:
				// Any other phase restarts the list at 20110.
				RacingCanvas.selectPhase = 201 * 100 + 10;
				break;

			}
		}

	}

	/**
	 * Scrolls the help or about text one line per key; -7 returns to the menu and forces its
	 * background to be rebuilt.
	 */
	public final void handleListKey(int keyCode) {

		switch (keyCode) {

		case -7:
			RacingCanvas.setSubState(10);
			needsRedraw = true;
			break;
		case -1:
			scrollOffset--;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}

			break;
		case -2:
			scrollOffset++;
			// Holds the last page in place: 12 lines in 5 rows stop at offset 7, since 8 + 5 > 12
			// undoes the step. A list shorter than visibleRows never scrolls.
			if (scrollOffset + visibleRows > currentList.length) {
				scrollOffset--;
			}
			break;
		}
	}

	final void paintLevelSelect(Graphics g) {

		// Loads slots 1 to 3 lazily; a failed load leaves that slot null.
		if (images[immLock] == null) {

			for (int index = immLock; index <= imDigits; index++) {

				try {

					images[index] = Image.createImage(new StringBuffer()
							.append("/").append(index).append(".png")
							.toString());
				} catch (Exception e) {

				}
			}

		}

		// selectPhase runs through 20110 (load and set up), 20111 (level list), 20120 (set up
		// detail) and 20121 (level detail). Any other value paints black and restarts at 20110.
		switch (RacingCanvas.transitionTicks) {

		// Until transitionTicks is 201 this only sets it and returns, so drawing starts on the
		// next frame.
		case 201:
			switch (RacingCanvas.selectPhase) {

			case 201 * 100 + 10:

				String data = null;

				// The record holds "levels,cars"; with no record the current masks are kept.
				if ((data = ResourceUtil.readString("RDO_CommonData", null)) != null) {
					String[] information;
					unlockedLevels = Integer
							.parseInt((information = StringUtil.split(data,
									','))[0]);
					unlockedCars = Integer.parseInt(information[1]);
				}
				// With no break, the new phase 20111 runs in this same frame.
				RacingCanvas.selectPhase++;
				setLabels(RacingCanvas.menuLabels[6],
						RacingCanvas.menuLabels[1]);

				// The blank array only supplies the item count for navigation and the button row.
				menuItems = new String[levelTitles.length];
				needsRedraw = true;
				// -2 makes handleDialogKey report no pending dismissal.
				dialogResultCode = -2;

			case 201 * 100 + 11: {

				// Sizes scale from a 240x320 layout: on a 176x208 screen the margin is 5 * 176 /
				// 240 = 3 and the preview height 100 * 208 / 320 = 65.
				final int PREVIEW_MARGIN = 5 * screenWidth / 240;
				final int PREVIEW_Y_OFFSET = titleHeight + 5 * screenHeight / 320;
				final int PANEL_WIDTH = screenWidth;
				final int PREVIEW_HEIGHT = 100 * screenHeight / 320;
				final int BUTTON_Y_POS = PREVIEW_Y_OFFSET + PREVIEW_HEIGHT
						+ 5 * screenHeight / 320;
				
				final int INFO_HEIGHT = screenHeight
						- (BUTTON_Y_POS + largeFontHeight);

				// The building frame draws nothing of its own to the screen except the dialog; the
				// next frame copies the finished buffer.
				if (needsRedraw) {
					needsRedraw = false;
					bufferGraphics
						.setClip(0, 0, screenWidth, screenHeight);
					bufferGraphics.setColor(0);
					bufferGraphics.fillRect(0, 0, screenWidth,
							screenHeight);
					drawHeader(uiStrings[3]);
					drawStripedPanel(bufferGraphics,
							PREVIEW_MARGIN, PREVIEW_Y_OFFSET, PANEL_WIDTH,
							PREVIEW_HEIGHT, 0, false);
					drawPanel(
							bufferGraphics,
							PREVIEW_MARGIN + 5 * screenWidth / 240,
							PREVIEW_Y_OFFSET + 5 * screenHeight / 320,
							PANEL_WIDTH - 15 * screenWidth / 240, 29 * screenHeight / 320);

					drawStripedPanel(bufferGraphics,
							PREVIEW_MARGIN, BUTTON_Y_POS, PANEL_WIDTH,
							INFO_HEIGHT, 0, true);

					bufferGraphics
							.setClip(0, 0, screenWidth, screenHeight);
					paintSoftKeys(bufferGraphics);

				} else {
					g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
					g.setColor(0x263d35);
					g.setFont(smallFont);
					int TITLE_Y_OFFSET = 25;

					if (UiConfig.screenWidth == 240) {
						TITLE_Y_OFFSET = 35;
					}
					
					drawCenteredLines(55,
							PREVIEW_Y_OFFSET + TITLE_Y_OFFSET,
							levelTitles[selectedIndex], g,
							120 * screenWidth / 240, 40, Graphics.TOP | Graphics.LEFT);
					// The row is centred on 12 scaled pixels per item: 6 items on a 240 screen
					// start at 120 - 36 = 84.
					drawLevelButtons(
									g,
									screenWidth
											/ 2
											- (menuItems.length * (12 * screenWidth / 240) / 2),
									PREVIEW_Y_OFFSET + 10
											* screenHeight / 320,
									9 * screenWidth / 240, 17 * screenHeight / 320, 2,
									menuItems.length,
									selectedIndex);
					g.setClip(0, 0, screenWidth, screenHeight);
					
					g.setColor(0xffffff);
					g.setFont(smallFont);
					drawCenteredLines(PREVIEW_MARGIN + 10 * screenWidth/240,
							PREVIEW_Y_OFFSET + PREVIEW_HEIGHT + 8,
							levelDescriptions[selectedIndex], g,
							PANEL_WIDTH - 20 * screenWidth/240, INFO_HEIGHT - 10
									* screenHeight / 320, Graphics.TOP | Graphics.LEFT);

					// images[imDigits] is a strip of six equal frames; clipping to one frame width
					// and shifting the strip left by n * selectedIndex shows frame selectedIndex.
					// A 120-pixel strip gives n = 20 and index 2 draws at x - 40.
					int n = (images[imDigits].getWidth()) / 6;

					int x = 10 * screenWidth / 240;
					int y = titleHeight
							+ images[imFrame].getHeight() + 15;
					int tempPosition = 0;
					if (UiConfig.screenWidth == 240) {
						tempPosition = 20;
					}

					g.setClip(x, y + tempPosition, n, images[imDigits].getHeight());
					g
							.drawImage(
									images[imDigits],
									x - n * (selectedIndex), y + tempPosition,
									Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);

					// The lock image appears over items whose unlock bit is clear.
					if ((unlockedLevels & (1 << selectedIndex)) == 0) {
						g.drawImage(images[immLock],
								20 * screenWidth / 240, 115 * screenHeight / 320, Graphics.TOP
										| Graphics.LEFT);
					}

				}
				// Painted last so the dialog lies over everything else.
				paintDialog(g);

				return;
			}

			case 201 * 100 + 20: {


				// Moves to 20121 and falls through so the detail page paints this frame; setLabels
				// resets selectedIndex first, so the preview loaded is "/c1.png".
				RacingCanvas.selectPhase++;
				setLabels(RacingCanvas.menuLabels[6],
						RacingCanvas.menuLabels[1]);

				menuItems = scrollingTitles;
				needsRedraw = true;
				loadPreview();
			}
			case 201 * 100 + 21: {
				paintLevelDetail(g);
				paintDialog(g);
				return;
			}

			default:
				g.setColor(0x000000);
				g.fillRect(0, 0, screenWidth, screenHeight);
				RacingCanvas.selectPhase = 201 * 100 + 10;
				return;
			}

		default:
			// Any other tick value is forced to 201 so the next frame enters the list.
			RacingCanvas.transitionTicks = 201;
			return;
		}

	}

	/**
	 * Stores the labels and resets the selection to the first item; the labels are static and so
	 * shared.
	 */
	private void setLabels(String left, String currentObject) {
		rightLabel = currentObject;
		leftLabel = left;
		selectedIndex = 0;
	}
	final void paintSoftKeys(Graphics g) {
		int width = screenWidth;
		// A 20-row bar along the bottom: row y is blended y * 5 percent toward black, so row 0 is
		// 0x404142 and row 19 is 95 percent dark.
		int top = screenHeight - 20;
		for (int y = 0; y < 20; y++) {
			int c = blendColor(0x404142, 0x000000, y * 5);
			g.setColor(c);
			g.drawLine(0, top + y, width, top + y);
		}

		g.setColor(0xffae29);
		g.setFont(smallFont);
		if (rightLabel != null && rightLabel.length() > 0) {
			g.drawString(rightLabel, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		}
		if (leftLabel != null && leftLabel.length() > 0) {
			g.drawString(leftLabel, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	/**
	 * Moves the selection one step, starts the slide animation, marks the new item for a later
	 * fade, and reloads the preview on the detail page.
	 */
	private void handleNavigation(int keyCode) {
		switch (keyCode) {
		// right, down or key 6: next item
		case -4:
		case -2:
		case 54:
			// Stops at the last item, so repeated presses there do nothing.
			if (selectedIndex < menuItems.length - 1) {
				selectedIndex++;
				slideOffset = screenWidth / 2 - 15;
				
				resetItemAnimation();
				if (RacingCanvas.selectPhase == 201 * 100 + 21) {
					loadPreview();
				}
			}
			break;
		// left, up or key 4: previous item
		case -3:
		case -1:
		case 52:
			// Stops at the first item.
			if (selectedIndex > 0) {
				selectedIndex--;
				slideOffset = -(screenWidth / 2);
				
			
				resetItemAnimation();
				if (RacingCanvas.selectPhase == 201 * 100 + 21) {
					loadPreview();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Gives the newly selected item a count of 50, so it fades out over 50 frames once the
	 * selection moves on.
	 */
	private void resetItemAnimation() {
		if (itemAnimation != null) {
			itemAnimation[selectedIndex] = 50;
		}
	}

	/**
	 * Fills a rounded dark box, then draws the two halves of images[imFrame]: the left half at the
	 * left inset, and the right half at the right inset by placing the image 2w left of it and
	 * clipping to the last w pixels.
	 */
	private void drawPanel(Graphics g, int x, int y, int width, int height) {
		g.setColor(0x313131);
		g.fillRoundRect(x, y, width, height, 8, 8);
		int w = images[imFrame].getWidth() / 2;
		int h = images[imFrame].getHeight();
		g.setClip(x + 5 * screenWidth / 240, y + 7 * screenHeight / 320, w, h);
		g.drawImage(images[imFrame], x + 5 * screenWidth / 240, y + 7 * screenHeight / 320, Graphics.TOP
				| Graphics.LEFT);
		g.setClip(x + width - 5 * screenWidth / 240 - w, y + 7 * screenHeight / 320, w, h);
		g.drawImage(images[imFrame], x + width - 5 * screenWidth / 240 - (w << 1), y + 7
				* screenHeight / 320, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);

	}

	/**
	 * Draws one bevel box per item: highlight for the selected one, a fading gradient row while
	 * its countdown runs, base colours otherwise.
	 */
	private void drawLevelButtons(Graphics g, int startX, int startY,
			int buttonWidth, int buttonHeight, int padding, int numLevels,
			int selected) {
		if (itemAnimation == null) {
			itemAnimation = new int[menuItems.length];
			// Item 0 starts highlighted, so it also fades when first left.
			itemAnimation[0] = 50;
		}

		if (gradientCache == null) {
			// Row i blends i percent toward the highlight, so counts 50 to 1 after the decrement
			// pick rows 49 down to 0.
			gradientCache = new int[50][4];
			for (int i = 0; i < 50; i++) {
				gradientCache[i] = new int[] {
						blendColor(gradientFromColors[0], highlightColors[0], i),
						blendColor(gradientFromColors[1], highlightColors[1], i),
						blendColor(gradientFromColors[2], highlightColors[2], i),
						blendColor(gradientFromColors[3], highlightColors[3] ,i) };
			}
		}
		for (int i = 0; i < numLevels; i++) {
			if (selected == i) {
				drawBevelBox(g, highlightColors, startX + (buttonWidth + padding)
						* i, startY, buttonWidth, buttonHeight);
			} else if (itemAnimation[i] > 0) {
				// Decremented before use, so the index stays between 0 and 49.
				--itemAnimation[i];
				drawBevelBox(g, gradientCache[itemAnimation[i]], startX
						+ (buttonWidth + padding) * i, startY, buttonWidth,
						buttonHeight);
			} else {
				drawBevelBox(g, gradientFromColors, startX + (buttonWidth + padding)
						* i, startY, buttonWidth, buttonHeight);
			}
		}
	}

	/**
	 * Two outer half-height fills, then two inner fills inset by one pixel, which leaves a
	 * one-pixel outer border.
	 */
	private static void drawBevelBox(Graphics g, int[] colors, int x, int y,
			int width, int height) {
		g.setColor(colors[0]);
		g.fillRect(x, y, width, height / 2);
		g.setColor(colors[1]);
		g.fillRect(x, y + height / 2, width, height / 2);
		g.setColor(colors[2]);
		g.fillRect(x + 1, y + 1, width - 2, height / 2 - 1);
		g.setColor(colors[3]);
		g.fillRect(x + 1, y + height / 2, width - 2, height / 2 - 1);
	}

	/**
	 * Fills vertical stripes whose colour moves from light grey toward the lighter grey as x
	 * grows, each stripe stripeWidth pixels wide, then optionally a dark rounded box inset by
	 * PADDING.
	 */
	private void drawStripedPanel(Graphics g, int x, int y, int width,
			int height, int unused, boolean drawBorder) {
		g.setClip(0, 0, screenWidth, screenHeight);
		int[] colors = { 0x7a7b7e, 0xd6d7d9, 0x333333 };
		final int PADDING = 5 * screenWidth / 240;

		int stripeWidth = 2;
		if (UiConfig.screenWidth == 320) {
			stripeWidth = 4;
		}
		for (int i = 1; i < width; i += 2) {
			// The blend percent is the stripe position divided by stripeWidth, so 320-wide screens
			// use wider stripes and a slower shift.
			int color = blendColor(colors[0], colors[1], i / stripeWidth);
			g.setColor(color);
			for (int j = 0; j < stripeWidth; j++) {
				g.drawLine(i + j + x, y, i + j + x, height + y);
			}
		}

		if (drawBorder) {

			g.setColor(colors[2]);
			g.fillRoundRect(PADDING + x, PADDING + y, width - PADDING * 3,
					height - (PADDING << 1), 8, 8);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Blends each 8-bit channel linearly: percent 0 gives color1 and 100 gives color2. 0x404142
	 * toward black at 50 gives 0x20, 0x20 and 0x21, so 0x202021.
	 */
	private static int blendColor(int color1, int color2, int percent) {
		int r = ((((color1 >> 16) & 0xff) * (100 - percent)) + (((color2 >> 16) & 0xff) * percent))
				/ 100;
		int g = ((((color1 >> 8) & 0xff) * (100 - percent)) + (((color2 >> 8) & 0xff) * percent))
				/ 100;
		int b = (((color1 & 0xff) * (100 - percent)) + ((color2 & 0xff) * percent))
				/ 100;
		return (r << 16) | (g << 8) | b;
	}

	/**
	 * Loads "/c" plus the one-based index; if the load fails, the previous preview is kept.
	 */
	private void loadPreview() {
		try {
			previewImage = Image.createImage("/c" + (selectedIndex + 1)
					+ ".png");
		} catch (Exception e) {
		}
	}

	/**
	 * Detail page: the built background holds the header, panels and empty progress bars; later
	 * frames add the preview, bar levels, scrolling title, button row and lock mark.
	 */
	private void paintLevelDetail(Graphics g) {
		final int PREVIEW_MARGIN = 5 * screenWidth / 240;
		final int INFO_HEIGHT = 39 * screenHeight / 320;
		final int STATS_WIDTH = 100 * screenWidth / 240;

		final int PROGRESS_BAR_HEIGHT = 8 * screenHeight / 320;

		final int PROGRESS_BAR_Y_SPACING = 8 * screenHeight / 320;

		final int TEXT_PADDING = 15 * screenWidth / 240;

		if (needsRedraw) {
			needsRedraw = false;
			bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);

			drawHeader(uiStrings[16]);

			int panelY = titleHeight + 5 * screenHeight / 320;
			drawStripedPanel(bufferGraphics, PREVIEW_MARGIN - 5
					* screenWidth / 240, panelY, screenWidth, INFO_HEIGHT, 0,
					false);
			drawPanel(bufferGraphics, PREVIEW_MARGIN, panelY + 5
					* screenHeight / 320, screenWidth - 15
					* screenWidth / 240, 29 * screenHeight / 320);

			int statsPanelX = TEXT_PADDING;
			// The stats panel sits below the preview, so its height is taken from previewImage.
			int statsPanelY = titleHeight + 48 * screenHeight / 320
					+ previewImage.getHeight();
			int statsPanelHeight = 55;
			if(UiConfig.screenWidth == 240){
				statsPanelHeight = 75;
			}
			drawStripedPanel(bufferGraphics, statsPanelX - 15 * screenWidth / 240,
					statsPanelY, screenWidth,  statsPanelHeight, 0,
					true);

			String[] labels = { uiStrings[4], uiStrings[5] };
			bufferGraphics.setFont(smallFont);
			for (int i = 0; i < 2; i++) {
				int currentProgressBarY = PROGRESS_BAR_Y_SPACING
						+ titleHeight + 60 * screenHeight / 320 + i
						* (smallFont.getHeight() + 3 * screenHeight / 320)
						+ previewImage.getHeight();
				bufferGraphics.setColor(0xffffff);
				bufferGraphics.drawString(labels[i], statsPanelX + 2
						* screenWidth / 240, currentProgressBarY - 4
						* screenHeight / 320, Graphics.TOP | Graphics.LEFT);

				bufferGraphics
						.setClip(0, 0, screenWidth, screenHeight);
				int stepWidth = 2;
				if(UiConfig.screenWidth==320){
					stepWidth=4;
				}
				// Each bar is a stepped gradient from orange to yellow, drawn stepWidth pixels at
				// a time.
				for (int s = 2; s < STATS_WIDTH - 4 - 1; s += 2) {
					int color = blendColor(0xff6e02, 0xffe300, s / stepWidth);
					bufferGraphics.setColor(color);
					for (int j = 0; j < stepWidth; j++) {
						bufferGraphics.drawLine(statsPanelX + 118 * screenWidth / 240 + s + j,
								currentProgressBarY + 2* screenHeight / 320, statsPanelX + 118 * screenWidth
										/ 240 + s + j, currentProgressBarY + 2 * screenHeight / 320
										+ PROGRESS_BAR_HEIGHT);

	
					}
				}

				bufferGraphics.setColor(0x828282);
				// Three nested rounded outlines, each one pixel further in, make a thick border.
				for (int i2 = 0; i2 < 3; i2++) {
					bufferGraphics.drawRoundRect(statsPanelX + i2
							+ 114 * screenWidth / 240, currentProgressBarY + 2 * screenHeight / 320,
							STATS_WIDTH - (i2 << 1), PROGRESS_BAR_HEIGHT, 10,
							10);
				}
			}

			bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
			paintSoftKeys(bufferGraphics);
		} else {

			g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		
			g.drawImage(previewImage,35 * screenWidth / 240,
					titleHeight + 48 * screenHeight / 320, Graphics.TOP | Graphics.LEFT);

			for (int i = 0; i < 2; i++) {
				int currentProgressBarY = PROGRESS_BAR_Y_SPACING
						+ titleHeight + 62 * screenHeight / 320 + i
						* (smallFont.getHeight() + 3 * screenHeight / 320)
						+ previewImage.getHeight();

				// A grey fill covers the bar from the reached percentage to its end: with
				// STATS_WIDTH 100 and 60 percent it starts 60 * 96 / 100 = 57 pixels in and spans
				// 40 * 96 / 100 + 6 = 44 pixels.
				int barWidth = levelProgress[selectedIndex][i];
				g.setColor(0x6a6a6a);
				g.fillRect(PREVIEW_MARGIN + 120 * screenWidth / 240 + (barWidth
						* (STATS_WIDTH - 4) / 100), currentProgressBarY + 1,
						(100 - barWidth) * (STATS_WIDTH - 4) / 100 + 6,
						PROGRESS_BAR_HEIGHT + 1);

			}
			g.setClip(0, 0, screenWidth, screenHeight);

			g.setColor(0xffffff);
			g.setFont(smallFont);

			// scrolling title, wrapped around inside a 70 pixel wide window
			String title = scrollingTitles[selectedIndex];
			int marqueeX = 150 * screenWidth / 240 - 10;
			int infoY = titleHeight + 55 * screenHeight / 320;
			int marqueeWidth = 70;
			int textWidth = smallFont.stringWidth(title) + 5;
			g.setClip(marqueeX, infoY, 70, smallFont.getHeight() + 3);
			// Moves 3 pixels left per frame; the modulo wraps it, so a 100-pixel text runs from 0
			// down to -99 and starts over.
			textScrollOffset = (textScrollOffset - 3) % textWidth;
			// A title that fits is pinned at 0, and marqueeWidth set below textWidth makes the
			// loop draw it once.
			if (textWidth < 70) {
				textScrollOffset = 0;
				marqueeWidth = textWidth - 5;
			}
			// Draws copies one text width apart until past the window, so the text wraps round: at
			// -40 with width 100, copies go at -40 and 60.
			for (int offset = textScrollOffset; offset < marqueeWidth; offset += textWidth) {
				g.drawString(title, marqueeX + offset, infoY, 0);
			}
			g.setClip(0, 0, screenWidth, screenHeight);

			int startX = screenWidth
					/ 2
					- (menuItems.length * (12 * screenWidth / 240) / 2);
			int startY = titleHeight + 15 * screenHeight / 320;
			g.setClip(0, 0, screenWidth, screenHeight);
			drawLevelButtons(g, startX, startY, 9 * screenWidth / 240, 17 * screenHeight / 320,
					2, menuItems.length, selectedIndex);
			// The lock mark shows when the item's unlockedCars bit is clear.
			if ((unlockedCars & (1 << selectedIndex)) == 0) {
				g.drawImage(images[immLock],
						10 * screenWidth / 240, titleHeight + 50 * screenHeight / 320, Graphics.TOP | Graphics.LEFT);
			}

		}
	}

	/**
	 * Paints the striped title bar into the buffer and the title in the large font.
	 */
	private void drawHeader(String title) {
		int stripeWidth = 2;
		if(UiConfig.screenWidth==320){
			stripeWidth=4;
		}
		for (int i = 1; i < screenWidth; i += 2) {
			int c = blendColor(0x7a7b7e, 0xd6d7d9, i / stripeWidth);
			bufferGraphics.setColor(c);
			for (int j = 0; j < stripeWidth; j++) {
				bufferGraphics.drawLine(i + j, 0, i + j, titleHeight);
			}
		}
		// The bar is the font height plus 2, so this is -1 and the title is drawn one pixel down.
		int textOffset = (largeFont.getHeight() - titleHeight)
				/ 2;
		bufferGraphics.setColor(0x000000);
		bufferGraphics.setFont(largeFont);
		bufferGraphics.drawString(title, 5 * screenHeight / 320, -textOffset,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Builds the results table once per needsRedraw, including the unlock update and record save;
	 * later calls only copy the buffer.
	 */
	final void paintRecords(Graphics g, int elapsedTime) {

		if (needsRedraw) {
			needsRedraw = false;
			bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);

			drawHeader(uiStrings[7]);

			int columnStartX = 6 * screenWidth / 240;
			int startY = titleHeight + 5 * screenHeight / 320;
			int endX = screenWidth;
			int endY = screenHeight - titleHeight - largeFontHeight
					- 10 * screenHeight / 320;

			drawStripedPanel(bufferGraphics, 0, startY, endX, endY,
					0, false);

			// the first row shows the column headers
			String rank = uiStrings[6];
			String name = uiStrings[8];
			String formattedTime = uiStrings[9];

			final int TABLE_WIDTH = screenWidth - 10 * screenWidth / 240;
			final int COLUMN1_WIDTH = TABLE_WIDTH * 20 / 100;
			final int COLUMN2_WIDTH = TABLE_WIDTH * 30 / 100;
			final int COLUMN3_WIDTH = TABLE_WIDTH * 50 / 100;

			int OUTLINE_THICKNESS = 1;

			int headerHeight = smallFont.getHeight();
			final int HEADER_PADDING = 2;
			final int ROW_HEIGHT = headerHeight + HEADER_PADDING;

			final int BOX_Y_OFFSET = 5 * screenHeight / 320;
			bufferGraphics.setFont(smallFont);
			int playerRank = 6;
			// Base times in milliseconds, one per level, picked with selectedLevel - 1.
			long[] times = { 74000, 94000, 63000, 78000, 66000, 54000 };

			int[] timeCopy = new int[6];
			timeCopy[0] = (int) times[selectedLevel - 1];
			for (int i = 0; i < 6; i++) {
				if (i != 0) {
					// Each row after the first adds (FixedMath.nextInt(5) + 1) * 1000 milliseconds
					// to the one above, so the rows grow.
					timeCopy[i] = timeCopy[i - 1]
							+ (FixedMath.nextInt(5) + 1) * 1000;
				}
			}
			for (int index = 0; index < 6; index++) {
				// The player takes the first row whose time is above elapsedTime; rank 6 doubles
				// as "not found", so a slower time lands in the last row.
				if (playerRank == 6 && elapsedTime < timeCopy[index]) {
					playerRank = index + 1;
				}
			}

			// The player's time replaces that row's generated time; e.g. rows 74000 and 77000 with
			// elapsedTime 76000 give rank 2.
			timeCopy[playerRank - 1] = elapsedTime;
			boolean playerRow = false;
			// Row 0 is the header in grey; rows 1 to 6 are entries, and the player's row is drawn
			// in orange.
			for (int i = 0; i <= 6; i++) {

				bufferGraphics.setColor(0x222222);
				bufferGraphics.fillRect(4 * screenWidth / 240, startY + BOX_Y_OFFSET + i
						* ROW_HEIGHT, COLUMN1_WIDTH, headerHeight);

				bufferGraphics.fillRect(4 * screenWidth / 240 + COLUMN1_WIDTH + OUTLINE_THICKNESS,
						startY + BOX_Y_OFFSET + i * ROW_HEIGHT, COLUMN2_WIDTH,
						headerHeight);

				bufferGraphics.fillRect(4 * screenWidth / 240 + COLUMN1_WIDTH + OUTLINE_THICKNESS
						+ COLUMN2_WIDTH + OUTLINE_THICKNESS, startY + BOX_Y_OFFSET
						+ i * ROW_HEIGHT, COLUMN3_WIDTH, headerHeight);
				int textColor;
				if (i > 0) {
					textColor = 0xffffff;
					rank = "" + i;
					if (playerRank == i) {
						name = uiStrings[10];
						playerRow = true;
					} else {
						name = uiStrings[11] + rank;
					}

					int timeTemp = timeCopy[i - 1];

					// Minutes, seconds and hundredths: 76540 gives 01, 16 and 54, so "01:16.54".
					String minutes = formatTwoDigits(timeTemp / 1000 / 60);

					String seconds = formatTwoDigits(timeTemp / 1000 % 60);

					String millis = formatTwoDigits(timeTemp / 10 % 100);

					formattedTime = minutes + ":" + seconds + "." + millis;
				} else {

					textColor = 0x797979;
				}

				if (playerRow) {
					bufferGraphics.setColor(0xffae29);
					playerRow = false;
				} else {
					bufferGraphics.setColor(textColor);
				}


				bufferGraphics.drawString(rank, columnStartX
						+ COLUMN1_WIDTH / 2, startY + (i + 1) * ROW_HEIGHT
						- 1, Graphics.HCENTER | Graphics.BASELINE);

				bufferGraphics
						.drawString(name, columnStartX + COLUMN1_WIDTH
								+ OUTLINE_THICKNESS + COLUMN2_WIDTH / 2,
								startY + (i + 1) * ROW_HEIGHT - 1,
								Graphics.HCENTER | Graphics.BASELINE);

				bufferGraphics.drawString(formattedTime, columnStartX
						+ COLUMN1_WIDTH + OUTLINE_THICKNESS
						+ COLUMN2_WIDTH + OUTLINE_THICKNESS
						+ COLUMN3_WIDTH / 2, startY + (i + 1) * ROW_HEIGHT
						- 1, Graphics.HCENTER | Graphics.BASELINE);


			}
			
			// First place also gets a round badge in the top-right corner.
			if (playerRank == 1) {
				final int badgeX = screenWidth - ROW_HEIGHT * 2;
				final int badgeY = 0;
				bufferGraphics.setColor(0xae1000);
				bufferGraphics.fillArc(badgeX, badgeY, ROW_HEIGHT * 2, ROW_HEIGHT * 2, 0, 360);
				bufferGraphics.setColor(0xffffff);
				bufferGraphics.drawString( uiStrings[12], screenWidth
						- ROW_HEIGHT, ROW_HEIGHT / 2 ,( Graphics.TOP | Graphics.HCENTER));
			}
			
			// Shifting in a 1 opens the next level: 7 (0b111) becomes 15 (0b1111). The cap of 63
			// keeps at most six level bits set, and 15 keeps four car bits.
			if (unlockedLevels < 63) {
				unlockedLevels = (unlockedLevels << 1) + 1;
			}
			if (unlockedCars < 15) {
				unlockedCars = (unlockedCars << 1) + 1;
			}
			// Stored as "levels,cars", which is the format the level list splits on ',' when it
			// reads the record back.
			ResourceUtil.saveString("RDO_CommonData", unlockedLevels + ","
					+ unlockedCars);
			
			// The record screen's labels are set here, after the table, and drawn into the buffer.
			leftLabel = RacingCanvas.menuLabels[0];
			rightLabel = RacingCanvas.menuLabels[1];
			paintSoftKeys(bufferGraphics);
			return;

		}

		g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Maps -6 to setNextState(1, 0), and both -5 and -7 to setNextState(1, 1); other keys do
	 * nothing.
	 */
	static void dispatchMenuKey(int keyCode) {
		switch (keyCode) {
		case -6 :
			RacingCanvas.setNextState((byte) 1, (byte) 0);
			break;
		case -5 :
			RacingCanvas.setNextState((byte) 1, (byte) 1);
			break;
		case -7:
			RacingCanvas.setNextState((byte) 1, (byte) 1);
			break;
		}
	}

	private void showDialog(String[] lines, String[] buttons, Font font) {
		dialogFont = font;
		dialogLines = lines;
		dialogButtons = buttons;
		dialogVisible = true;
		dialogSelection = 0;
		// -3 keeps handleDialogKey's result below 0 until the dialog is dismissed.
		dialogResultCode = -3;
	}

	private void paintDialog(Graphics g) {
		if (!dialogVisible) {
			return;
		}

		g.setColor(0x18181A);
		g.fillRoundRect(20 * screenWidth / 240, 50 * screenHeight / 320, 200 * screenWidth / 240, 200 * screenHeight / 320, 5, 5);

		if (dialogLines != null) {
			g.setColor(0xffffff);
			g.setFont(dialogFont);
			drawCenteredLines(centerX, 70 * screenHeight / 320, dialogLines, g, 100 * screenWidth / 240, 100 * screenHeight / 320, Graphics.TOP | Graphics.HCENTER); 
		}

		if (dialogButtons != null) {

			// Buttons are stacked upward from 170/320 of the height, one font height per index;
			// only the first gets an orange box and black text.
			for (int i = dialogButtons.length - 1; i >= 0; i--) {
				int color = 0xffffff;
				int bg = 0;
				if (i == 0) {
					color = 0;
					bg = 0xff9000;

					g.setColor(bg);
					g.fillRoundRect(centerX - 25 * screenWidth / 240, 170 * screenHeight / 320 - (i
							* dialogFont.getHeight()), 50 * screenWidth / 240, dialogFont
							.getHeight(), 5, 5);
				} else {
					color = 0xffffff;
				}

				g.setColor(color);
				g.setFont(dialogFont);
				g.drawString(dialogButtons[i], centerX,  170 * screenHeight / 320 - (i
						* dialogFont.getHeight()), Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	/**
	 * Only -7 and -5 close an open dialog and return 0; any other key returns the pending -3, and
	 * a closed dialog returns whatever code is stored.
	 */
	private int handleDialogKey(int keyCode) {
		if (!dialogVisible)
			return dialogResultCode;
		switch (keyCode) {

		case -7 :
		case -5 : {
			dialogVisible = false;
			dialogResultCode = 0;

		}
			break;
		}
		return dialogResultCode;

	}

	/**
	 * Draws lines downward from (cx, cy) inside a w by h clip; with HCENTER, cx is the centre, so
	 * the clip's left edge moves half the width left.
	 */
	private void drawCenteredLines(int cx, int cy, String[] lines, Graphics g,
			int w, int h, int anchor) {

		int indent = cx;
		int y = cy;
		if ((anchor & Graphics.HCENTER) > 0) {
			indent -= (w >> 1);
		}

		int rowHeight = smallFont.getHeight();


		g.setClip(indent, y, w, h);

		y = 0;

		for (int i = 0; i < lines.length; i++) {
			// Empty strings are skipped and take no row.
			if (lines[i].equals("")) {
				continue;
			}

			g.drawString(lines[i], cx, cy + (y), anchor);

			// Rows are one pixel tighter than the small font, whatever font g holds.
			y += rowHeight - 1;
		}
		g.setClip(0, 0, screenWidth, screenHeight);

	}

	/**
	 * Drops the sign and zero-pads to two digits: 7 gives "07"; values of 100 or more keep all
	 * their digits.
	 */
	private static String formatTwoDigits(int value) {
		if (value < 0)
			value = -value;
		return value < 10 ? ("0" + value) : ("" + value);
	}

	/**
	 * Help and about screen: the building pass draws the panel and soft keys and returns; later
	 * frames draw visibleRows lines from scrollOffset and the scroll arrows.
	 */
	public final void paintTextList(Graphics g, String title) {
		final int PANEL_X = 5 * screenWidth / 240;
		final int PANEL_Y = titleHeight + 5 * screenHeight / 320;
		final int PANEL_WIDTH = screenWidth;
		final int PANEL_HEIGHT = 250 * screenHeight / 320;

		if (needsRedraw) {
			needsRedraw = false;
			bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);

			drawHeader(title);

			drawStripedPanel(bufferGraphics, PANEL_X, PANEL_Y, PANEL_WIDTH,
					PANEL_HEIGHT, 0, false);
			bufferGraphics.setColor(0x313131);
			bufferGraphics.fillRoundRect(PANEL_X + 5 * screenWidth / 240, PANEL_Y + 5
					* screenHeight / 320, PANEL_WIDTH - 15 * screenWidth / 240,
					PANEL_HEIGHT - 5, 8, 8);
			drawStripedPanel(bufferGraphics, PANEL_X, PANEL_Y, PANEL_WIDTH,
					PANEL_HEIGHT, 0, true);
			bufferGraphics.setClip(0, 0, screenWidth, screenHeight);

			leftLabel = " ";
			rightLabel = RacingCanvas.menuLabels[1];
			paintSoftKeys(bufferGraphics);
			return;
		}

		g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		// Rows past the end of the list are left blank, so a short list draws fewer rows.
		for (int i = 0; i < visibleRows; i++) {
			if (i + scrollOffset < currentList.length) {
				g.drawString(currentList[i + scrollOffset], PANEL_X + 25,
						PANEL_Y + 15 + i * (fontHeight + 4), 0);
			}
		}

		int x = screenWidth / 2 - 7;
		int y = PANEL_HEIGHT - 5;
		int y2 = titleHeight + 5 * screenHeight / 320 + 5;
		// arrow pointing down while more lines follow
		if (scrollOffset + visibleRows < currentList.length) {
			// Six lines narrowing as they go down, from 10 pixels to about none, form a downward
			// triangle.
			for (int i1 = 0; i1 < 6; i1++) {
				g.drawLine(x + 5 + i1, y + 10 + i1, x + 15 - i1, y + 10
						+ i1);
			}
		}
		// arrow pointing up while the list is scrolled
		if (scrollOffset > 0) {
			// The same six lines stepping upward form a triangle under the header, pointing up.
			for (int i2 = 0; i2 < 6; i2++) {
				g.drawLine(x + 5 + i2, y2 + 10 - i2, x + 15 - i2, y2 + 10
						- i2);
			}
		}
	}

}
