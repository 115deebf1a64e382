/*
 * Runs AnimatedSprite, RoadObject and Landscape on real resources in a headless MicroEmulator. It
 * checks frame stepping, which scenery gets drawn and how large, and colour mixing. Drawing goes
 * onto fresh 176 by 220 images that are read back with getRGB.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

// The rules the race's drawing rests on: sprite stepping, scenery placement and colour blending.
public class DrawingTest {

	@BeforeClass
	public static void startPhone() {
		// No MIDlet is named, so this only brings up the emulator that Image and Graphics need.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory" });
	}

	@Test
	public void aNonLoopingAnimationEndsAndStaysOnItsLastFrame() {
		AnimatedSprite countdown = new AnimatedSprite("start", (byte) -1);
		// steps counts advance calls up to the one that returns true, which for a non-looping
		// animation is its frame-list length: 21 for animation 0 of start.
		int steps = 1;
		while (!countdown.advance()) {
			steps++;
		}
		assertEquals(21, steps);
		assertTrue(countdown.finished);
		assertEquals(2, countdown.currentFrame);
		assertTrue(countdown.advance());
		assertEquals(2, countdown.currentFrame);

		// The copy starts on animation 0; draw advances once per call, so animation 1 of effect
		// ends on the fourth draw.
		AnimatedSprite spark = new AnimatedSprite(new AnimatedSprite("effect", (byte) -1));
		spark.setAnimation(1);
		Graphics g = Image.createImage(176, 220).getGraphics();
		for (int i = 0; i < 3; i++) {
			spark.draw(g, 88, 150);
		}
		assertTrue(!spark.finished);
		spark.draw(g, 88, 150);
		assertTrue(spark.finished);
	}

	@Test
	public void aLoopingAnimationNeverEnds() {
		AnimatedSprite car = new AnimatedSprite("CarAction1", (byte) -1);
		car.setAnimation(7);
		for (int i = 0; i < 5; i++) {
			assertTrue(!car.advance());
		}
		assertEquals(7, car.currentFrame);
	}

	private static int treePixels(RoadObject tree, Landscape landscape) {
		Image image = Image.createImage(176, 220);
		tree.draw(image.getGraphics(), 0L, landscape);
		int[] rgb = new int[176 * 220];
		image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
		int count = 0;
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xffffff) == 0x226622) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void sceneryBehindTheCameraIsNotDrawnAndNearerIsLarger() {
		Landscape landscape = new Landscape();
		ConfigReader config = new ConfigReader("/tokyo1.cfg");
		Track track = new Track(new ConfigReader("/tokyo1.level"), config, false);
		landscape.init(track, config, new CarController());
		// the camera at the start line, looking down the road (-z)
		landscape.transform.rotateY(FixedMath.PI);
		// LevelConfig fills slot 46 only if the level's models list names 46.
		CarModel tree = Landscape.objectSprites[46];
		int near = treePixels(new RoadObject(tree, landscape.transform, 400L << 16, 0L, landscape, false), landscape);
		int far = treePixels(new RoadObject(tree, landscape.transform, 1500L << 16, 0L, landscape, false), landscape);
		// This is 300 units before the start line; RoadObject.draw skips any anchor with a view
		// depth below 655360 (10 units), and none of it is expected on screen.
		int behind = treePixels(new RoadObject(tree, landscape.transform, track.loopLength - (300L << 16), 0L, landscape, false), landscape);
		assertEquals(0, behind);
		assertTrue(far > 0);
		// A view depth of 400 units (26214400) picks image 8 - 5 = 3, and 1500 units picks 8 - 1 =
		// 7, the smallest.
		assertTrue(near > far);
	}

	@Test
	public void aLevelWithNoSkyAndNoPlacedSceneryStillDraws() {
		String cfg = new String(ResourceUtil.readResource("/tokyo1.cfg")).replaceFirst("skynum=1", "skynum=0");
		// With no objects line, readIntArray returns no parts and roadInfo gets zero rows.
		String level = new String(ResourceUtil.readResource("/tokyo1.level")).replaceFirst("objects=.*", "");
		// skyLayers is static and may still hold an earlier test's layers, so it is cleared first.
		Landscape.skyLayers = null;
		Landscape landscape = new Landscape();
		ConfigReader config = new ConfigReader(cfg.getBytes());
		Track track = new Track(new ConfigReader(level.getBytes()), config, false);
		CarController car = new CarController();
		landscape.init(track, config, car);
		landscape.loadConfig(config);
		Landscape.loadSkies(config);
		car.loadCar(track, "/c1.cfg", config);
		Image image = Image.createImage(176, 220);
		landscape.draw(image.getGraphics());
		int[] sky = new int[1];
		image.getRGB(sky, 0, 176, 88, 5, 1, 1);
		assertEquals(0x101830, sky[0] & 0xffffff);
	}

	@Test
	public void blendColorRunsInEighthsFromTheFirstColourToTheSecond() {
		assertEquals(0x204060, RoadObject.blendColor(0x204060, 0xa0c0e0, 0));
		assertEquals(0xa0c0e0, RoadObject.blendColor(0x204060, 0xa0c0e0, 8));
		// Level 4 is the midpoint: red is (0x20 * 4 + 0xa0 * 4) / 8 = 0x60.
		assertEquals(0x6080a0, RoadObject.blendColor(0x204060, 0xa0c0e0, 4));
	}
}
