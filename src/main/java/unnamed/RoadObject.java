package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scenery model placed beside the road. Each sprite anchor (sprites[i][0], a vertex) gets the
 * model's image, picked from the eight sizes by depth and stood on the vertex.
 */
public final class RoadObject {

	// 雾 (0 关).
	public static int fogEnabled;

	public long position;

	private CarModel model;
	private Matrix4 transform;
	private boolean mirrored;
	// 各锚点的世界坐标.
	private Vec3[] anchors;
	// 视空间的临时点.
	private static Vec3 viewPoint = new Vec3();

	public RoadObject(CarModel model, Matrix4 transform, long position, long side, Landscape landscape, boolean mirrored) {
		this.model = model;
		this.transform = transform;
		this.position = position;
		this.mirrored = mirrored;
		anchors = new Vec3[model.sprites.length];
		for (int i = 0; i < anchors.length; i++) {
			short[] v = model.vertices[model.sprites[i][0]];
			// Mirroring negates v[2] before it joins side, putting the mirrored anchor on the
			// opposite side.
			long lateral = (long) (mirrored ? -v[2] : v[2]) << 16;
			anchors[i] = landscape.positionAt(position, side + lateral, (long) v[1] << 16, (long) v[0] << 16);
		}
	}

	public void draw(Graphics g, long windowStart, Landscape landscape) {
		Vec3 p = viewPoint;
		for (int i = 0; i < anchors.length; i++) {
			p.set(anchors[i]);
			transform.transform(p);
			// Behind or right at the camera: nothing to draw.
			if (p.z < 655360L) {
				continue;
			}
			Image image = model.scaledImages[imageIndex(p.z)];
			// Centred across the vertex and standing on it with the image's bottom edge.
			int x = landscape.projectX(p) - image.getWidth() / 2;
			int y = landscape.projectY(p) - image.getHeight();
			// Transform 2 is the MIDP Sprite.TRANS_MIRROR, flipping the image left to right.
			g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), mirrored ? 2 : 0, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	// Image size for a view depth: 0 (largest) when near, 7 (smallest) far off.
	static int imageIndex(long depth) {
		// 131072000 is 2000 in 16.16: depth 250 gives 8 - 8 = 0, depth 1000 gives 8 - 2 = 6, past
		// 2000 it clamps to 7.
		int i = 8 - (int) (131072000L / depth);
		return i < 0 ? 0 : (i > 7 ? 7 : i);
	}

	/**
	 * Mixes two 0xRRGGBB colours by level eighths: 0 gives color1, 8 gives color2.
	 */
	public static int blendColor(int color1, int color2, int level) {
		// Each channel is mixed alone so nothing carries into the next; level 4 of 0x20 and 0xa0
		// gives 0x60.
		int r = (((color1 >> 16) & 0xff) * (8 - level) + ((color2 >> 16) & 0xff) * level) / 8;
		int gr = (((color1 >> 8) & 0xff) * (8 - level) + ((color2 >> 8) & 0xff) * level) / 8;
		int b = ((color1 & 0xff) * (8 - level) + (color2 & 0xff) * level) / 8;
		return (r << 16) | (gr << 8) | b;
	}
}
