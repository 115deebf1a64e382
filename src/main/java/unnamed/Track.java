package unnamed;

/**
 * The road: a closed loop through the level's centre-line points. Road positions and offsets are
 * 16.16 world units; the side of pointAt is in road-width units of 20 world units.
 */
public final class Track extends LevelConfig {

	public long width;
	public long roadWidth;
	public long shoulderWidth;
	public long loopLength;
	public long nearRange = 6553600L;

	// 中心线点, 方向(单位向量) 和 每段起点的位置.
	private Vec3[] points;
	private Vec3[] directions;
	private long[] starts;

	// reversed is not read.
	public Track(ConfigReader level, ConfigReader config, boolean reversed) {
		super(level);
		width = config.readLong("width");
		roadWidth = config.readLong("roadWidth");
		shoulderWidth = config.readLong("shoulderWidth");
		int[] xz = level.readIntArray("points");
		int n = xz.length / 2;
		points = new Vec3[n];
		directions = new Vec3[n];
		// n + 1 starts: starts[n] is the whole loop, the last segment running from the last point
		// back to the first.
		starts = new long[n + 1];
		for (int i = 0; i < n; i++) {
			// Centre-line points lie at y = 0.
			points[i] = new Vec3((long) xz[i * 2] << 16, 0L, (long) xz[i * 2 + 1] << 16);
		}
		for (int i = 0; i < n; i++) {
			Vec3 next = points[(i + 1) % n];
			starts[i + 1] = starts[i] + points[i].distance(next);
			directions[i] = new Vec3(next);
			directions[i].subtract(points[i]);
			directions[i].normalize();
		}
		loopLength = starts[n];
	}

	// 绕圈取位置: 0 <= pos < loopLength.
	private long wrap(long pos) {
		// Java's % keeps the sign, so negative positions need loopLength added; a loop length of 0
		// makes % throw.
		pos %= loopLength;
		return pos < 0L ? pos + loopLength : pos;
	}

	// The segment holding a road position, searched from a starting hint.
	public int segmentAt(long pos, int hint) {
		pos = wrap(pos);
		// A hint outside the segments falls back to 0.
		int seg = hint >= 0 && hint < points.length ? hint : 0;
		// starts[0] is 0 and wrap keeps pos below starts[n], so the walk ends inside 0..n-1;
		// zero-length segments are stepped over.
		while (pos < starts[seg]) {
			seg--;
		}
		while (pos >= starts[seg + 1]) {
			seg++;
		}
		return seg;
	}

	// The centre point at a road position, moved sideways by side road-width units (+ is left).
	public Vec3 pointAt(long pos, long side, int hint) {
		int seg = segmentAt(pos, hint);
		long along = wrap(pos) - starts[seg];
		Vec3 d = directions[seg];
		// side is 16.16: 0.5 (32768) gives 655360, ten world units.
		long offset = side * 20L;
		// (d.z, -d.x) is the left normal of the direction; lateralOffsetAt measures the same way,
		// so a point made here with side s measures s * 20 on its segment.
		return new Vec3(points[seg].x + (d.x * along >> 16) + (d.z * offset >> 16), 0L,
				points[seg].z + (d.z * along >> 16) - (d.x * offset >> 16));
	}

	// The road position nearest a world point; every segment is tried, so the hint is not needed.
	public long positionToDistance(long x, long z, int hint) {
		long best = Long.MAX_VALUE;
		long result = 0L;
		for (int i = 0; i < points.length; i++) {
			long dx = x - points[i].x;
			long dz = z - points[i].z;
			// Projection on the segment, clamped so points before or past it measure to its ends.
			long along = dx * directions[i].x + dz * directions[i].z >> 16;
			long length = starts[i + 1] - starts[i];
			along = along < 0L ? 0L : (along > length ? length : along);
			long ex = dx - (directions[i].x * along >> 16);
			long ez = dz - (directions[i].z * along >> 16);
			// Shifting 8 bits before squaring keeps far points from overflowing; d is only
			// compared, never used as a distance.
			long d = (ex >> 8) * (ex >> 8) + (ez >> 8) * (ez >> 8);
			// Strict < leaves ties to the earlier segment.
			if (d < best) {
				best = d;
				result = starts[i] + along;
			}
		}
		return wrap(result);
	}

	// A world point's signed sideways offset from the centre line of a segment (+ is left).
	public long lateralOffsetAt(long x, long z, int seg) {
		Vec3 d = directions[seg];
		return (x - points[seg].x) * d.z - (z - points[seg].z) * d.x >> 16;
	}

	// The segment's direction of travel.
	public Vec3 directionAt(int seg) {
		// A copy, so callers can change it without moving the road.
		return new Vec3(directions[seg]);
	}
}
