/*
 * Builds each of levels 1 to 9 on the running MIDlet and checks what the loader left in the shared
 * LevelScreen: a grid of at least 21 by 21 cells, five fairies that all start at one spot, a hero,
 * at least one pickup block, and an exit cell with a solid tile under it. A tenth level has to
 * fail with an IOException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class LevelFilesTest {

	@Test
	public void eachLevelIsBuiltFromItsFile() throws Exception {
		Phone.start();
		LevelScreen world = Phone.world();
		for (int n = 1; n <= 9; n++) {
			// Phone.load runs loadLevel on the event thread and throws any load failure again
			// here, so a broken level file fails this test rather than the event thread.
			Phone.load(n);
			assertTrue(world.tiles.length >= 21 && world.tiles[0].length >= 21);
			assertEquals(5, world.walkers.length);
			for (int i = 0; i < 5; i++) {
				assertEquals(world.walkers[0].posX, world.walkers[i].posX);
				assertEquals(world.walkers[0].posY, world.walkers[i].posY);
			}
			assertNotNull(world.player);
			// the exit stands on the ground, in the map
			assertEquals(-1, world.tiles[world.exitCol][world.exitRow]);
			assertTrue(world.tiles[world.exitCol][world.exitRow + 1] >= 0);
			assertTrue(world.platforms.length > 0);
		}
		Phone.toMenu();
	}

	@Test
	public void aMissingLevelFileIsAnIOException() throws Exception {
		Phone.start();
		try {
			Phone.load(10);
			fail();
		} catch (IOException expected) {
		}
	}
}
