/*
 * Walks the unpaid and paid paths from the car choice. The dialog kept in RacingCanvas.scene shows
 * at menu state 99. Only with the paid flag set does the same choice load the race, reaching state
 * 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The purchase check and dialog.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {

	@BeforeClass
	public static void startGame() throws Exception {
		Game.start();
	}

	@AfterClass
	public static void unpaid() {
		// Undoes c_'s setPaid(true) once the class is done.
		PlayLimit.setPaid(false);
	}

	private static DialogPanel panel() throws Exception {
		java.lang.reflect.Field f = RacingCanvas.class.getDeclaredField("scene");
		f.setAccessible(true);
		return (DialogPanel) f.get(null);
	}

	private static int panelState() throws Exception {
		// Game.field looks only in the panel's runtime class, so state must be declared there.
		return ((Integer) Game.field(panel(), "state")).intValue();
	}

	// From the main menu: the first track, then the first car.
	private static void chooseCar() throws Exception {
		Game.press(-5);
		Game.waitMenu(2, 2000L);
		Game.press(-5);
		Game.press(-5);
	}

	@Test
	public void a_unpaidSelectAsksThenFailsThenGoesBack() throws Exception {
		chooseCar();
		assertEquals(99, Game.menu());
		assertEquals(0, panelState());
		assertTrue(((String) Game.field(panel(), "text")).length() > 0);
		// -6 answers the dialog; when unpaid, it moves to state 2 with success false and stays at
		// menu 99 until -7.
		Game.press(-6);
		assertEquals(2, panelState());
		assertTrue(!((Boolean) Game.field(panel(), "success")).booleanValue());
		assertEquals(99, Game.menu());
		Game.press(-7);
		assertEquals(2, Game.menu());
		// -7 returns to the list screen at selectPhase 20111, which b_ starts from.
		Game.waitList(201 * 100 + 11);
	}

	@Test
	public void b_cancelGoesBackAtOnceAndTheNextTryAsksAgain() throws Exception {
		Game.press(-5);
		Game.press(-5);
		assertEquals(99, Game.menu());
		assertEquals(0, panelState());
		// From panel state 0, -7 goes straight back without the answer step.
		Game.press(-7);
		assertEquals(2, Game.menu());
		assertEquals(2, Game.state());
	}

	@Test
	public void c_aPaidAnswerLetsTheSameSelectLoadTheRace() throws Exception {
		PlayLimit.setPaid(true);
		Game.press(-5);
		Game.press(-5);
		Game.waitState(3, 20000L);
		assertEquals("tokyo1", RacingCanvas.trackName);
		assertEquals("c1", RacingCanvas.configName);
	}
}
