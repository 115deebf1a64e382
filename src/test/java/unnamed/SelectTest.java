/*
 * Checks the track and car lists by key presses on one game started once, the tests running in
 * name order so each begins on the screen the previous one left. The saved "RDO_CommonData" record
 * is rewritten to lock a track or a car, and the tests check the dialog this brings up and how
 * keys behave behind it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The track list and the car list.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SelectTest {
	/**
	 * List ids in the form waitList expects.
	 */
	private static final int TRACK_LIST = 201 * 100 + 11;
	private static final int CAR_LIST = 201 * 100 + 21;

	@BeforeClass
	public static void startGame() throws Exception {
		Game.start();
	}

	private static int selected() throws Exception {
		return ((Integer) Game.field(Game.view(), "selectedIndex")).intValue();
	}

	private static boolean dialogShowing() throws Exception {
		return ((Boolean) Game.field(Game.view(), "dialogVisible")).booleanValue();
	}

	@Test
	public void a_trackListBrowsesAndOpensTheCarList() throws Exception {
		Game.press(-5);
		Game.waitMenu(2, 2000L);
		Game.waitList(TRACK_LIST);
		// Six tracks: two moves right and one left leave index 1, whose select opens the car list,
		// itemed from the shared scrollingTitles array.
		assertEquals(6, Game.view().menuItems.length);
		Game.press(-4);
		Game.press(-4);
		assertEquals(2, selected());
		Game.press(-3);
		assertEquals(1, selected());
		Game.press(-5);
		Game.waitList(CAR_LIST);
		assertEquals(GameView.scrollingTitles, Game.view().menuItems);
	}

	@Test
	public void b_carListBrowsesItsPreviewsAndGoesBack() throws Exception {
		// The car list opens on index 0, and each move swaps the preview image.
		assertEquals(0, selected());
		Object first = Game.view().previewImage;
		Game.press(-4);
		assertEquals(1, selected());
		assertNotSame(first, Game.view().previewImage);
		Game.press(-7);
		Game.waitList(TRACK_LIST);
		assertEquals(2, Game.menu());
	}

	@Test
	public void c_aTrackLockedInTheRecordShowsTheDialog() throws Exception {
		Game.press(-7);
		assertEquals(10, Game.menu());
		// With "1,1" the second track is locked: selecting it shows the dialog over the list, a
		// move meanwhile leaves the selection at 1, and -7 closes only the dialog.
		assertTrue(ResourceUtil.saveString("RDO_CommonData", "1,1"));
		Game.press(-5);
		Game.waitMenu(2, 2000L);
		Game.press(-4);
		Game.press(-5);
		assertTrue(dialogShowing());
		Game.waitList(TRACK_LIST);
		Game.press(-4);
		assertEquals(1, selected());
		Game.press(-7);
		assertTrue(!dialogShowing());
		assertEquals(2, Game.menu());
		Game.press(-3);
		Game.press(-5);
		Game.waitList(CAR_LIST);
	}

	@Test
	public void d_rightSoftKeyLeavesTheTrackListForTheMainMenu() throws Exception {
		Game.press(-7);
		Game.waitList(TRACK_LIST);
		Game.press(-7);
		assertEquals(10, Game.menu());
	}

	@Test
	public void e_aCarLockedInTheRecordShowsTheDialogThoughTheTrackMaskIsOpen() throws Exception {
		// "3,1" opens the first track but still locks the second car, so picking it shows the
		// dialog while menu 2 stays current.
		assertTrue(ResourceUtil.saveString("RDO_CommonData", "3,1"));
		Game.press(-5);
		Game.waitMenu(2, 2000L);
		Game.waitList(TRACK_LIST);
		Game.press(-5);
		Game.waitList(CAR_LIST);
		Game.press(-4);
		Game.press(-5);
		assertTrue(dialogShowing());
		assertEquals(2, Game.menu());
	}
}
