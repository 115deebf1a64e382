/*
 * Drives the running game through key presses and sleeps to check a full race, the results screen,
 * the pause menu and quitting. The tests run in name order on one game started once, so each
 * begins where the previous one left off: b reads the results a reaches, c to f act on the race b
 * restarts, g starts from the main menu f reaches, and z quits last. Private fields are read
 * through Game.field, and the saved record is seeded as "1,1" so its updates can be checked after
 * each race.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import screen.MainMidlet;

// The race, the pause menu and the results.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {

	@BeforeClass
	public static void startGame() throws Exception {
		Game.start();
		// Paid play is set before any race so the play check lets races run; unpaid puts the
		// default back once the class ends.
		PlayLimit.setPaid(true);
		ResourceUtil.saveString("RDO_CommonData", "1,1");
	}

	@AfterClass
	public static void unpaid() {
		PlayLimit.setPaid(false);
	}

	private static long offset() throws Exception {
		// The offset has 16 fraction bits, so the shift gives whole units, rounded towards minus
		// infinity.
		return ((Long) Game.field(Game.player(), "lateralOffset")).longValue() >> 16;
	}

	private static long angle() throws Exception {
		return ((Long) Game.field(Game.player(), "angle")).longValue();
	}

	private static int selection() throws Exception {
		return ((Integer) Game.field(Game.canvas, "menuSelection")).intValue();
	}

	// The colour where the results draw the No.1 badge.
	private static int badgeColour() throws Exception {
		// A row is one small system font line plus two pixels; the badge pixel is one row height
		// in from the right edge, near the bottom of the second row of the view's back buffer.
		int rowHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() + 2;
		int[] rgb = new int[1];
		((Image) Game.field(Game.view(), "backBuffer")).getRGB(rgb, 0, 1, UiConfig.screenWidth - rowHeight, 2 * rowHeight - 2, 1, 1);
		// Alpha is masked off so the pixel compares with a plain RGB constant.
		return rgb[0] & 0xffffff;
	}

	private static void hold(int key, long millis) throws Exception {
		// The sleep between press and release keeps the key held for about millis while the game
		// goes on running.
		Game.canvas.keyPressed(key);
		Thread.sleep(millis);
		Game.canvas.keyReleased(key);
	}

	// From the main menu: the first track and the first car, then the race loads.
	private static void race() throws Exception {
		// Each press is followed by a wait for the menu or list it should open, as screens change
		// while the game runs; the last wait gives the race up to 20 s to load into state 3.
		Game.press(-5);
		Game.waitMenu(2, 2000L);
		Game.waitList(201 * 100 + 11);
		Game.press(-5);
		Game.waitList(201 * 100 + 21);
		Game.press(-5);
		Game.waitState(3, 20000L);
	}

	@Test
	public void a_raceCountsDownSteersAndEndsAfterOneLap() throws Exception {
		race();
		// Just after loading, physics is still off, which is the countdown.
		assertTrue(!CarController.physicsEnabled);
		long end = System.currentTimeMillis() + 5000L;
		while (!CarController.physicsEnabled && System.currentTimeMillis() < end) {
			Thread.sleep(50L);
		}
		assertTrue("the countdown ends", CarController.physicsEnabled);
		// Two seconds after the start the car must already be moving with no key held.
		Thread.sleep(2000L);
		assertTrue(Game.player().speed > 0L);
		hold(-3, 800L);
		assertTrue("left takes the car left of the centre line", offset() > 10L);
		Thread.sleep(1500L);
		// The heading must settle within 2 in its 16.16 angle units.
		assertTrue("it lines up with the road again", Math.abs(angle()) < (2L << 16));
		hold(-4, 3000L);
		Track track = (Track) Game.field(Game.canvas, "level");
		// Half the road plus one shoulder, scaled by 20 and shifted to whole units, bounds how far
		// steering can carry the car; with roadWidth 8 and shoulderWidth 1 in 16.16 form this is
		// (4 + 1) * 20 = 100.
		long limit = (track.roadWidth / 2 + track.shoulderWidth) * 20 >> 16;
		assertTrue("the road edge holds the car", Math.abs(offset()) <= limit);
		hold(-2, 300L);
		// Up to two minutes for menu 11, the results, to appear; lap having become 2 shows the
		// race ended after one lap.
		Game.waitMenu(11, 120000L);
		CarController player = Game.player();
		assertEquals(2, player.lap);
		// raceTime is in milliseconds, so the lap must take between 20 s and 100 s.
		assertTrue(player.raceTime > 20000 && player.raceTime < 100000);
	}

	@Test
	public void b_resultsRankTheTimeSaveTheNextTrackAndRaceAgain() throws Exception {
		// The short wait lets the results draw before the pixel is read.
		Thread.sleep(300L);
		// the lap beats every base time of the first track, so the No.1 badge is drawn
		assertEquals(0xae1000, badgeColour());
		// Winning moves the record from the seeded "1,1" to "3,3".
		assertEquals("3,3", ResourceUtil.readString("RDO_CommonData", null));
		// -6 on the results starts the next race, on tokyo1 with a clock back at zero.
		Game.press(-6);
		Game.waitState(3, 20000L);
		assertEquals("tokyo1", RacingCanvas.trackName);
		assertEquals(0, Game.player().raceTime);
	}

	@Test
	public void c_pauseWrapsItsItemsAndContinues() throws Exception {
		// -6 opens the pause menu, state 4; from item 0, -1 wraps to the last item, 3, and -2
		// wraps back to 0, while the race clock stays still.
		Game.press(-6);
		assertEquals(4, Game.state());
		long clock = Game.player().raceTime;
		Game.press(-1);
		assertEquals(3, selection());
		Game.press(-2);
		assertEquals(0, selection());
		assertEquals(clock, Game.player().raceTime);
		// -5 on item 0 continues, and -7 also closes a second pause.
		Game.press(-5);
		assertEquals(3, Game.state());
		Game.press(-6);
		Game.press(-7);
		assertEquals(3, Game.state());
	}

	@Test
	public void d_restartAsksThenReloadsTheSameRace() throws Exception {
		// Waiting out the countdown lets the test see the restart turn physics off again.
		Thread.sleep(2500L);
		Game.press(-6);
		Game.press(-2);
		Game.press(-5);
		// Choosing item 1 opens a confirmation, shown as selection -1; -7 cancels back to item 1
		// with the pause still open, then two -5 presses choose and confirm.
		assertEquals(-1, selection());
		Game.press(-7);
		assertEquals(1, selection());
		assertEquals(4, Game.state());
		Game.press(-5);
		Game.press(-5);
		Game.waitState(3, 20000L);
		assertTrue(!CarController.physicsEnabled);
		assertEquals(0, Game.player().raceTime);
		// The car config is still c1, so the same race has been loaded again.
		assertEquals("c1", RacingCanvas.configName);
	}

	@Test
	public void e_thePhonePausingTheMidletOpensThePauseMenu() throws Exception {
		MIDletAccess phone = MIDletBridge.getMIDletAccess();
		// The platform pausing the MIDlet must open the pause menu; startApp clears the canvas's
		// paused flag but leaves the menu open until -7.
		phone.pauseApp();
		assertEquals(4, Game.state());
		phone.startApp();
		Thread.sleep(300L);
		assertTrue(!Game.canvas.paused);
		Game.press(-7);
		assertEquals(3, Game.state());
		Thread.sleep(3000L);
		assertTrue("the race runs on", Game.player().raceTime > 0);
	}

	@Test
	public void f_backToMenuAsksThenShowsTheMainMenu() throws Exception {
		Game.press(-6);
		Game.press(-2);
		Game.press(-2);
		Game.press(-5);
		// Two -2 presses select item 2, whose confirmation shows as -2; confirming leads to menu
		// 10, the main menu.
		assertEquals(-2, selection());
		Game.press(-5);
		Game.waitMenu(10, 10000L);
	}

	@Test
	public void g_aSlowLapRanksLowerAndSelectGoesBackToTheTrackListItOpened() throws Exception {
		race();
		Thread.sleep(2500L);
		// Holding -2 for 40 s gives a lap over the first track's best base time, so no badge and a
		// record of "7,7".
		hold(-2, 40000L);
		Game.waitMenu(11, 120000L);
		Thread.sleep(300L);
		// slower than the first track's best base time (74 s)
		assertTrue("" + Game.player().raceTime, Game.player().raceTime > 74000);
		assertTrue(badgeColour() != 0xae1000);
		assertEquals("7,7", ResourceUtil.readString("RDO_CommonData", null));
		Game.press(-5);
		Game.waitMenu(2, 10000L);
		Game.waitList(201 * 100 + 11);
		// Two moves right and a select open the car list for the third track; -7 goes back to the
		// track list that opened it, and a second -7 to the main menu.
		Game.press(-4);
		Game.press(-4);
		Game.press(-5);
		Game.waitList(201 * 100 + 21);
		Game.press(-7);
		Game.waitList(201 * 100 + 11);
		Game.press(-7);
		Game.waitMenu(10, 2000L);
	}

	@Test
	public void h_everyTrackLoadsWithEveryCar() throws Exception {
		// System.err is captured so any exception a load prints fails the test; finally restores
		// it even when an assertion fails.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			for (int track = 0; track < 6; track++) {
				for (int car = 0; car < 6; car++) {
					CarController before = Game.player();
					// as the results screen's "race again" does
					RacingCanvas.trackName = GameView.levelFileNames[track];
					RacingCanvas.configName = GameView.levelKeys[car];
					RacingCanvas.setNextState((byte) 1, (byte) 0);
					Game.waitState(3, 20000L);
					// State 3 already holds before the reload, so the wait is for a new player
					// object.
					while (Game.player() == before) {
						Thread.sleep(20L);
					}
					Thread.sleep(300L);
					assertNotNull(track + "," + car, ((AnimatedSprite) Game.field(Game.player(), "carAction")).displayImage);
				}
			}
		} finally {
			System.setErr(err);
		}
		assertTrue(log.toString(), log.toString().indexOf("Exception") < 0);
	}

	@Test
	public void z_quitAsksThenEndsTheMidlet() throws Exception {
		Game.press(-6);
		Game.press(-1);
		Game.press(-5);
		// From item 0, -1 wraps to item 3, whose confirmation shows as -3; confirming sets
		// quitRequested and ends MainMidlet.
		assertEquals(-3, selection());
		Game.press(-5);
		Thread.sleep(500L);
		assertTrue(RacingCanvas.quitRequested);
		assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet));
	}
}
