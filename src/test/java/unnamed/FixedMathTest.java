/*
 * Checks the 16.16 routines in FixedMath against java.lang.Math, with each result turned back into
 * a double.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FixedMathTest {
	private static final long ONE = 65536L;

	private static void near(double expected, long actual, double tolerance) {
		assertEquals(expected, actual / 65536.0, tolerance);
	}

	@Test
	public void sqrtOfASumOfProductsIsSixteenSixteen() {
		long three = 3 * ONE, four = 4 * ONE;
		// 3 and 4 squared in 16.16 carry 32 fraction bits, so the sum is 25 << 32, whose integer
		// root is 5 << 16.
		assertEquals(5 * ONE, FixedMath.sqrt(three * three + four * four));
		assertEquals(0L, FixedMath.sqrt(0L));
	}

	@Test
	public void sinAndCosFollowTheCircleBothWays() {
		near(0.0, FixedMath.sin(0L), 1e-4);
		near(1.0, FixedMath.cos(0L), 1e-4);
		near(1.0, FixedMath.sin(102944L), 1e-4);
		near(-1.0, FixedMath.cos(FixedMath.PI), 1e-4);
		// -2.5 and 7 lie outside 0..2pi, so they exercise the wrap in sin before the quadrant
		// folding.
		near(Math.sin(-2.5), FixedMath.sin((long) (-2.5 * ONE)), 1e-4);
		near(Math.cos(7.0), FixedMath.cos(7 * ONE), 1e-4);
	}

	@Test
	public void atan2TakesYThenXInEveryQuadrant() {
		// atan2 rests on a polynomial approximation of atan, so these checks allow 0.002 rather
		// than 1e-4.
		near(Math.PI / 4, FixedMath.atan2(ONE, ONE), 0.002);
		// With x = 0, atan2 takes HALF_PI - atanUnit(0) = HALF_PI, and the negative y flips the
		// sign.
		near(-Math.PI / 2, FixedMath.atan2(-ONE, 0L), 0.002);
		near(3 * Math.PI / 4, FixedMath.atan2(ONE, -ONE), 0.002);
		near(Math.atan2(-0.3, -2.0), FixedMath.atan2((long) (-0.3 * ONE), -2 * ONE), 0.002);
	}

	@Test
	public void acosGivesTheAngleWhoseCosineItIs() {
		near(0.0, FixedMath.acos(ONE), 0.002);
		near(Math.PI / 2, FixedMath.acos(0L), 0.002);
		near(Math.PI, FixedMath.acos(-ONE), 0.002);
		near(Math.acos(0.8), FixedMath.acos((long) (0.8 * ONE)), 0.002);
		// a dot product a little over 1 from rounding is still the angle 0
		near(0.0, FixedMath.acos(ONE + 3), 0.002);
	}

	@Test
	public void tanGivesTheProjectionScale() {
		near(Math.tan(25735 / 65536.0), FixedMath.tan(25735L), 1e-4);
		// Landscape.init: 2^32 / tan(pi/8) is cot(pi/8), about 2.414
		near(2.414, 4294967296L / FixedMath.tan(25735L), 0.01);
	}

	@Test
	public void nextIntStaysBelowItsBound() {
		for (int i = 0; i < 200; i++) {
			// The unsigned shift clears the sign bit, so the remainder never goes negative.
			int n = FixedMath.nextInt(5);
			assertTrue(n >= 0 && n < 5);
		}
	}
}
