/*
 * Builds a small rectangular track from in-memory config text and checks its distance, offset and
 * segment lookups, all in 16.16 fixed point where ONE is 1.0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrackTest {
	private static final long ONE = 65536L;

	// A 400 x 200 rectangle run anticlockwise from the origin, leaving towards -z.
	private static Track track() {
		// The corners give sides of 400, 200, 400 and 200, so the loop is 1200 long.
		ConfigReader level = new ConfigReader("points=0,0,0,-400,-200,-400,-200,0\nstart=0,0,0\n".getBytes());
		ConfigReader config = new ConfigReader("width=10\nroadWidth=8\nshoulderWidth=1\n".getBytes());
		return new Track(level, config, false);
	}

	@Test
	public void positionsRunRoundTheLoopAndWrap() {
		Track t = track();
		assertEquals(1200 * ONE, t.loopLength);
		// 500 is 100 past the first corner, at x = -100 on z = -400; 1700 wraps to the same point,
		// and -100 lands 100 before the start on the last side.
		Vec3 p = t.pointAt(500 * ONE, 0L, 0);
		assertEquals(-100 * ONE, p.x);
		assertEquals(-400 * ONE, p.z);
		Vec3 wrapped = t.pointAt(1700 * ONE, 0L, 0);
		assertEquals(p.x, wrapped.x);
		assertEquals(p.z, wrapped.z);
		Vec3 behind = t.pointAt(-100 * ONE, 0L, 0);
		assertEquals(-100 * ONE, behind.x);
		assertEquals(0L, behind.z);
	}

	@Test
	public void nearestPositionAndSidewaysOffsetWithItsSign() {
		Track t = track();
		// (-190, -300) lies 100 along the third side, which starts at 600, giving 700.
		assertEquals(150 * ONE, t.positionToDistance(-30 * ONE, -150 * ONE, 0));
		assertEquals(700 * ONE, t.positionToDistance(-190 * ONE, -300 * ONE, 0));
		// on the first segment (heading -z) left is -x
		assertEquals(30 * ONE, t.lateralOffsetAt(-30 * ONE, -150 * ONE, 0));
		assertEquals(-25 * ONE, t.lateralOffsetAt(25 * ONE, -150 * ONE, 0));
		// pointAt's side is in road-width units of 20 world units, on the same side
		Vec3 edge = t.pointAt(150 * ONE, 2 * ONE, 0);
		assertEquals(-40 * ONE, edge.x);
		assertEquals(40 * ONE, t.lateralOffsetAt(edge.x, edge.z, 0));
	}

	@Test
	public void segmentsAreFoundFromAHintEitherWay() {
		Track t = track();
		// Whatever the hint, 700 falls on segment 2, and -50 wraps to 1150, on segment 3.
		assertEquals(2, t.segmentAt(700 * ONE, 0));
		assertEquals(0, t.segmentAt(100 * ONE, 3));
		assertEquals(3, t.segmentAt(-50 * ONE, 1));
		assertEquals(3, t.segmentAt(1150 * ONE, 99));
		Vec3 d = t.directionAt(1);
		assertEquals(-ONE, d.x);
		assertTrue(Math.abs(d.z) < 2);
	}
}
