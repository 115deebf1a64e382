/*
 * Drives the running game through its main menu with key codes, one step per test. NAME_ASCENDING
 * order makes each test start where the one before left the shared game. e_ ends that game by
 * quitting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// Start-up, the main menu, help, about and quit.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

	@BeforeClass
	public static void startGame() throws Exception {
		Game.start();
	}

	private static String selectedItem() throws Exception {
		GameView view = Game.view();
		// Reads the private selectedIndex by reflection and looks up its entry in menuItems.
		return view.menuItems[((Integer) Game.field(view, "selectedIndex")).intValue()];
	}

	@Test
	public void a_startUpShowsSplashThenLoadingThenMenu() throws Exception {
		Vector seen = Game.startScreens;
		assertEquals(new Integer(0), seen.firstElement());
		// Screens are recorded as state * 100 + menu state: the first one seen is 0, and 209
		// (state 2, menu state 9) turns up after it.
		assertTrue(seen.toString(), seen.indexOf(new Integer(209)) > 0);
		assertEquals(2, Game.state());
		assertEquals(10, Game.menu());
	}

	@Test
	public void b_menuWalksItsFourItems() throws Exception {
		assertEquals("进入", selectedItem());
		Game.press(-4);
		assertEquals("帮助", selectedItem());
		Game.press(-2);
		Game.press(-4);
		assertEquals("退出", selectedItem());
		// -4 on the last item leaves it there, and the three -1 presses below stop at the first
		// item, so the selection does not wrap.
		Game.press(-4);
		assertEquals("退出", selectedItem());
		Game.press(-3);
		assertEquals("关于", selectedItem());
		Game.press(-1);
		Game.press(-1);
		Game.press(-1);
		assertEquals("进入", selectedItem());
	}

	@Test
	public void c_helpScrollsAndGoesBack() throws Exception {
		// The presses count from the first item, so these tests rely on the menu coming back with
		// the first item selected.
		Game.press(-4);
		Game.press(-5);
		assertEquals(5, Game.menu());
		GameView view = Game.view();
		Game.press(-2);
		Game.press(-2);
		assertEquals(2, ((Integer) Game.field(view, "scrollOffset")).intValue());
		Game.press(-1);
		assertEquals(1, ((Integer) Game.field(view, "scrollOffset")).intValue());
		Game.press(-7);
		assertEquals(10, Game.menu());
	}

	@Test
	public void d_aboutShowsItsLinesAndGoesBack() throws Exception {
		Game.press(-4);
		Game.press(-4);
		Game.press(-5);
		assertEquals(12, Game.menu());
		assertEquals(GameView.aboutLines, Game.field(Game.view(), "currentList"));
		Game.press(-7);
		assertEquals(10, Game.menu());
	}

	@Test
	public void e_quitAsksThenCancelOrConfirm() throws Exception {
		Game.press(-4);
		Game.press(-4);
		Game.press(-4);
		Game.press(-5);
		GameView view = Game.view();
		assertTrue(((Boolean) Game.field(view, "confirmShowing")).booleanValue());
		Game.press(-7);
		assertTrue(!((Boolean) Game.field(view, "confirmShowing")).booleanValue());
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof screen.MainMidlet);
		Game.press(-5);
		// After -7 cancelled the question, -5 opens it again and -6 answers it, after which the
		// MIDlet is expected to be gone.
		Game.press(-6);
		Thread.sleep(500L);
		assertTrue(RacingCanvas.quitRequested);
		assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof screen.MainMidlet));
	}
}
