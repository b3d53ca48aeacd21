/*
 * A Sprite whose frame steps once every frameDelay ticks, telling an owning Actor each time its
 * sequence finishes a pass, and which can mirror itself about its centre.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite extends Sprite {

	public int frameDelay;
	public Rect bounds;
	public int frameIndex;
	private int frameCount = 0;
	public Actor owner;

	public AnimatedSprite(Image image, int frameWidth, int delay, Rect r) {
		super(image, frameWidth, image.getHeight());
		frameDelay = delay;
		bounds = r;
	}

	public AnimatedSprite(Image image) {
		super(image);
	}

	/**
	 * Called once per tick; with frameDelay 8 the frame changes on every eighth call, and a delay
	 * of 0 or less never animates.
	 */
	public void advanceFrame() {
		getFrameSequenceLength();
		if (frameDelay > 0) {
			frameCount++;
			if (frameCount == frameDelay) {
				nextFrame();
				if (owner != null) {
					frameIndex++;
					if (frameIndex == getFrameSequenceLength()) {
						frameIndex = 0;
						// The owner sees the end of one pass of the sequence; frameIndex is reset
						// first, so onAnimationEnd may restart it.
						owner.onAnimationEnd();
					}
				}
				frameCount = 0;
			}
		}
	}

	public void setFlipped(boolean state) {
		
		// Centring the reference pixel makes the mirror flip in place.
		defineReferencePixel(getWidth() / 2, getHeight() / 2);
		if (state) {
			setTransform(TRANS_MIRROR);
		} else {
			setTransform(TRANS_NONE);
		}
	}
}
