/*
 * Starts the phone and checks it moves from splash and loading to the logo, then a six-item main
 * menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsThroughSplashAndLoadingToTheMainMenu() throws Exception {
		Phone.start();
		// 0: splash and loading bar, 1: logo, 2: the menu
		assertEquals("[0, 1, 2]", Phone.startStates.toString());
		assertEquals(6, ((String[]) Phone.field(Phone.screen(), "menuItems")).length);
	}
}
