package unnamed;

import java.util.Random;

// 16.16 定点数学.
public final class FixedMath {
	// pi, pi/2 和 2pi (16.16).
	public static final long PI = 205887L;
	private static final long HALF_PI = 102944L;
	private static final long TWO_PI = 411775L;

	private static Random random = new Random();

	/**
	 * Integer square root. The square of a 16.16 value has 32 fraction bits, so its root comes
	 * back in 16.16.
	 */
	public static long sqrt(long v) {
		if (v <= 0L) {
			return 0L;
		}
		long r = 0L;
		// The largest power of four not above v, so no step subtracts from too small a remainder.
		long bit = 1L << 62;
		while (bit > v) {
			bit >>= 2;
		}
		while (bit != 0L) {
			if (v >= r + bit) {
				v -= r + bit;
				r = (r >> 1) + bit;
			} else {
				r >>= 1;
			}
			bit >>= 2;
		}
		return r;
	}

	// 正弦, 弧度 16.16.
	public static long sin(long a) {
		// Java's % keeps the sign of a, so negative angles need TWO_PI added back.
		a %= TWO_PI;
		if (a < 0L) {
			a += TWO_PI;
		}
		long sign = 1L;
		// sin(a) = -sin(a - pi) folds pi..2pi onto 0..pi.
		if (a > PI) {
			a -= PI;
			sign = -1L;
		}
		// sin(a) = sin(pi - a) folds the angle onto 0..pi/2, where the series is accurate.
		if (a > HALF_PI) {
			a = PI - a;
		}
		// Taylor series to x^11 on 0..pi/2, worked in 2.30 and rounded back to 16.16.
		long x = a << 14;
		// Each factor is shifted down 15 bits so a product of two 2.30 values is again 2.30 and
		// fits a long.
		long x2 = (x >> 15) * (x >> 15);
		long term = x;
		long sum = x;
		for (int n = 2; n <= 10; n += 2) {
			// term(n) = -term(n - 2) * x^2 / (n(n + 1)): n = 2 gives -x^3/6, n = 10 gives
			// -x^11/11!.
			term = -((term >> 15) * (x2 >> 15)) / (n * (n + 1));
			sum += term;
		}
		// 8192 is half of 2^14, so the shift back to 16.16 rounds to nearest.
		sum = (sum + 8192L) >> 14;
		return sign * sum;
	}

	public static long cos(long a) {
		return sin(a + HALF_PI);
	}

	// 反正切, 返回 -pi..pi.
	public static long atan2(long y, long x) {
		// Both zero: 0 rather than a division by zero.
		if (x == 0L && y == 0L) {
			return 0L;
		}
		long ax = Math.abs(x);
		long ay = Math.abs(y);
		long r;
		// The ratio passed to atanUnit stays within 0..1; past 45 degrees atan(y/x) = pi/2 -
		// atan(x/y).
		if (ax >= ay) {
			r = atanUnit((ay << 16) / ax);
		} else {
			r = HALF_PI - atanUnit((ax << 16) / ay);
		}
		// The left half-plane mirrors about pi/2; y = 0 with negative x gives PI.
		if (x < 0L) {
			r = PI - r;
		}
		return y < 0L ? -r : r;
	}

	// atan(z) for 0 <= z <= 1: pi/4*z - z*(z-1)*(0.2447+0.0663z).
	private static long atanUnit(long z) {
		// 16037, 4345 and 51472 are 0.2447, 0.0663 and pi/4 in 16.16.
		long c = 16037L + (4345L * z >> 16);
		return (51472L * z >> 16) - ((z * (z - 65536L) >> 16) * c >> 16);
	}

	/**
	 * The angle (radians, 0..pi) whose cosine is v; CarController turns a dot product of unit
	 * vectors into the angle between them with it.
	 */
	public static long acos(long v) {
		// The clamp keeps 1 - v*v from going negative when rounding gives a cosine just over 1.
		if (v > 65536L) {
			v = 65536L;
		} else if (v < -65536L) {
			v = -65536L;
		}
		// 2^32 is 1.0 squared with 32 fraction bits, so sqrt returns sin in 16.16: v = 0.8 gives
		// about 0.6.
		return atan2(sqrt(4294967296L - v * v), v);
	}

	// 正切.
	public static long tan(long a) {
		return (sin(a) << 16) / cos(a);
	}

	// 0..n-1.
	public static int nextInt(int n) {
		// >>> 1 clears the sign bit so the remainder is never negative; n must be positive.
		return (random.nextInt() >>> 1) % n;
	}
}
