/*
 * Actor tied to an owning FallingBlock, created active, with a touch-tick counter.
 */
package unnamed;

public class Mover extends Actor
{
	public int touchTicks;

	public FallingBlock owner;

	public Mover(int x, int y, AnimatedSprite [] sprites, FallingBlock owner)
	{
		super(x, y, sprites);
		this.owner = owner;
		active = true;
	}
}
