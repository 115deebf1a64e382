package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet with its layout from "<name>.ani": frames=x,y,w,h,dx,dy per frame (dx, dy place
 * the frame's top left from the drawing point), animN=the frame list of animation N, loop=1 or 0
 * per animation.
 */
public final class AnimatedSprite {

	/**
	 * The "ani" image sheet; drawPart cuts every frame out of it.
	 */
	public Image displayImage;
	/**
	 * Starting at -1 keeps the constructor's setAnimation(0), or a copy's setAnimation, from being
	 * skipped as already playing.
	 */
	public int animIndex = -1;
	public int currentFrame;
	public boolean finished;

	private int[] frames;
	private int[][] animations;
	private int[] loops;
	private int step;

	public AnimatedSprite(String name, byte mode) {
		displayImage = ImageUtil.loadImage(name, mode);
		ConfigReader layout = new ConfigReader("/" + name + ".ani");
		frames = layout.readIntArray("frames");
		loops = layout.readIntArray("loop");
		// The loop list sets how many animations there are; anim0 up to animN-1 are read, one per
		// loop entry.
		animations = new int[loops.length][];
		for (int i = 0; i < animations.length; i++) {
			animations[i] = layout.readIntArray("anim" + i);
		}
		setAnimation(0);
	}

	// A copy that shares the image and layout and starts its own animation.
	public AnimatedSprite(AnimatedSprite other) {
		displayImage = other.displayImage;
		frames = other.frames;
		animations = other.animations;
		loops = other.loops;
		// The copy restarts the other's animation from its first frame rather than taking its
		// step.
		setAnimation(other.animIndex);
	}

	// Starts animation i from its first frame, unless it is already playing.
	public void setAnimation(int i) {
		if (i == animIndex) {
			return;
		}
		animIndex = i;
		step = 0;
		finished = false;
		currentFrame = animations[i][0];
	}

	// Steps one frame; true once a non-looping animation has ended.
	public boolean advance() {
		if (!finished) {
			step++;
			// A 3-frame list: a looping one goes 1, 2, 0, ...; a non-looping one returns false,
			// false, then true on the third call.
			if (step >= animations[animIndex].length) {
				if (loops[animIndex] != 0) {
					step = 0;
				} else {
					// Stepping back keeps the last frame showing; finished then stops all further
					// stepping.
					step--;
					finished = true;
				}
			}
			currentFrame = animations[animIndex][step];
		}
		return finished;
	}

	// Draws the current frame and steps on.
	public void draw(Graphics g, int x, int y) {
		drawPart(g, x, y, currentFrame);
		// Drawing before stepping shows the first frame of a freshly set animation once.
		advance();
	}

	public void drawPart(Graphics g, int x, int y, int frame) {
		// Six ints per frame (x, y, w, h, dx, dy), so frame 2 starts at index 12.
		int f = frame * 6;
		g.drawRegion(displayImage, frames[f], frames[f + 1], frames[f + 2], frames[f + 3], 0,
				x + frames[f + 4], y + frames[f + 5], Graphics.TOP | Graphics.LEFT);
	}
}
