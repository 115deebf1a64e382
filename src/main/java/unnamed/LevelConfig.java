package unnamed;

/**
 * A level file's content: the start line, the placed objects and the models they use. World
 * units are whole in the file.
 */
public class LevelConfig {

	// 起点(16.16).
	public Vec3 start;

	// 每行: x, y, z, 代码.
	public static int[][] roadInfo;

	public LevelConfig(ConfigReader level) {
		int[] s = level.readIntArray("start");
		// File units are whole; shifting 16 puts them in 16.16.
		start = new Vec3((long) s[0] << 16, (long) s[1] << 16, (long) s[2] << 16);
		int[] objects = level.readIntArray("objects");
		// Four values per object; 10 values make 2 rows and the last two are dropped.
		roadInfo = new int[objects.length / 4][];
		// roadInfo is static, so each level read replaces the previous level's rows.
		for (int i = 0; i < roadInfo.length; i++) {
			roadInfo[i] = new int[] { objects[i * 4], objects[i * 4 + 1], objects[i * 4 + 2], objects[i * 4 + 3] };
		}
		int[] codes = level.readIntArray("models");
		for (int i = 0; i < codes.length; i++) {
			// Each listed code is used as an index into objectSprites and names its own
			// "model<code>" line.
			Landscape.objectSprites[codes[i]] = new CarModel(level.readString("model" + codes[i]));
		}
	}

	// A placed model: the row {road position, side, code} joins the landscape's road points.
	public static void addObject(int code, int position, int side) {
		// The row order is position, side, code, unlike the x, y, z, code rows of roadInfo.
		Landscape.roadPoints.addElement(new int[] { position, side, code });
	}
}
