package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode inside the test JVM, so the game's static
 * state is shared with the test. Keys go through the canvas's own key handlers.
 */
final class Game {
	static RacingCanvas canvas;
	// The screens seen while starting, as state * 100 + menu state.
	static java.util.Vector startScreens = new java.util.Vector();

	// Starts the MIDlet and waits for the main menu.
	static void start() throws Exception {
		// The same emulator flags as DrawingTest, plus the MIDlet class to launch.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "screen.MainMidlet" });
		long end = System.currentTimeMillis() + 10000L;
		// Polls every 50 ms for up to 10 seconds until the MIDlet's display shows the canvas.
		while (!(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof RacingCanvas)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the MIDlet did not show its canvas");
			}
			Thread.sleep(50L);
		}
		canvas = (RacingCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		end = System.currentTimeMillis() + 30000L;
		// State 2, menu state 10 is the main menu; every distinct screen before it is kept in
		// first-seen order, for up to 30 seconds.
		while (state() != 2 || menu() != 10) {
			Integer screen = new Integer(state() * 100 + menu());
			if (!startScreens.contains(screen)) {
				startScreens.addElement(screen);
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the main menu did not come: " + startScreens);
			}
			Thread.sleep(20L);
		}
		Thread.sleep(300L);
	}

	static int staticInt(String name) throws Exception {
		// Reflection reaches private statics; f.get(null) works only for static fields, and Number
		// accepts any numeric width.
		Field f = RacingCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return ((Number) f.get(null)).intValue();
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on the owner's own class, not inherited
		// ones.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static int state() throws Exception {
		return staticInt("state");
	}

	static int menu() throws Exception {
		return staticInt("menuState");
	}

	static GameView view() throws Exception {
		return (GameView) field(canvas, "gameView");
	}

	static CarController player() throws Exception {
		return (CarController) field(canvas, "player");
	}

	// Presses and releases a key, then gives the game loop a few ticks.
	static void press(int key) throws Exception {
		// Pressed and released back to back; the sleep afterwards is what lets the game act on it.
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		Thread.sleep(300L);
	}

	static void waitState(int s, long timeout) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		while (state() != s) {
			if (System.currentTimeMillis() > end) {
				// The message carries the state and menu seen, to show where the game stopped.
				throw new AssertionError("state " + state() + " menu " + menu() + ", waited for state " + s);
			}
			Thread.sleep(50L);
		}
	}

	// Waits for a GameView list screen (RacingCanvas.selectPhase).
	static void waitList(int selectPhase) throws Exception {
		long end = System.currentTimeMillis() + 3000L;
		while (RacingCanvas.selectPhase != selectPhase) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("list " + RacingCanvas.selectPhase + ", waited for " + selectPhase);
			}
			Thread.sleep(20L);
		}
	}

	static void waitMenu(int m, long timeout) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		// A menu number only counts while the state is 2.
		while (state() != 2 || menu() != m) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + state() + " menu " + menu() + ", waited for menu " + m);
			}
			Thread.sleep(50L);
		}
	}
}
