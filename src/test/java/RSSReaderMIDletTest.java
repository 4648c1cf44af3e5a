/*
 * Checks the main menu's rows after start-up, the memory screen's totals over all stored feeds,
 * and that the about screen opens from the menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class RSSReaderMIDletTest extends PhoneTest {

	@Test
	public void startShowsTheMainMenuAfterTheSplash() throws Exception {
		assertEquals("Read feeds\nAdd feed\nMemory\nClean up\nAbout\n", rows((List) current()));
	}

	@Test
	public void memoryCountsTheStoredFeedsAndItems() throws Exception {
		storeFeed("One", "http://127.0.0.1/one", new String[] { "a", "b", "c" }, 1000);
		storeFeed("Two", "http://127.0.0.1/two", new String[] { "d" }, 1000);
		choose(midlet.memoryLabel, midlet.okCommand);
		String text = text((Form) waitFor(midlet.memoryLabel));
		// Three items plus one gives the four counted across both feeds.
		assertShows("2 feeds\n  4 items", text);
		press(midlet.backCommand);
		waitFor(midlet.mainTitle);
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		choose(midlet.aboutLabel, midlet.okCommand);
		assertShows("Jane Doe", text((Form) waitFor("RSSReader v1.0")));
	}
}
