/*
 * Base for moving game objects: holds a position, a speed and one animated sprite per phase, and
 * while active advances the current phase's frame on each update.
 */
package unnamed;

public class Actor {
	public	int 			kind;
	public	boolean 		active = true;
	public	int 			posX;
	public	int 			posY;
	public	AnimatedSprite[] sprites;
	public	int 			phase;
	public	int 			velX;
	public	int 			fallSpeed;
	public  boolean			seen;
	
	public Actor(int xPos, int yPos, AnimatedSprite[] sprites) {
		this.posX = xPos;
		this.posY = yPos;
		this.sprites = sprites;
	}

	public void setPhase(int p_phase) {
		// An out-of-range phase is ignored, so the current phase and its frame stay as they are.
		if(p_phase < 0 || p_phase >= sprites.length) return;
		phase = p_phase;
		sprites[phase].setFrame(0);
	}

	public void update() {
		if(active) {
			sprites[phase].advanceFrame();
		}
	}
	
	public void onAnimationEnd() {
		
	}
	
	public void releaseSprites() {
		if(sprites != null) {
			for(int i=0; i<sprites.length; i++) {
				if(sprites[i] != null) {
					// Only the array slots are cleared; the array itself keeps its length.
					sprites[i] = null;
				}
			}
		}
	}
	
	//Determines if the actor is moving left or not.
	public boolean isMovingLeft() {
		return velX < 0;
	}
	
}
