/*
 * Runs each clean-up choice through its confirm step and checks the alert's count against what
 * FeedStore still holds. cleanUp picks the entry, confirms with OK and returns the text of the
 * deleted alert.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class CleanUpMenuTest extends PhoneTest {

	private String cleanUp(String entry) throws Exception {
		choose(midlet.cleanUpLabel, midlet.okCommand);
		waitFor(midlet.deleteLabel);
		choose(entry, midlet.okCommand);
		waitFor(midlet.confirmLabel);
		press(midlet.okCommand);
		return ((Alert) waitFor(midlet.deletedTitle)).getString();
	}

	@Test
	public void allFeedsAndItems() throws Exception {
		storeFeed("One", "http://127.0.0.1/one", new String[] { "a", "b" }, 1000);
		storeFeed("Two", "http://127.0.0.1/two", new String[] { "c" }, 1000);
		assertEquals("Deleted 2 feeds and 3 items", cleanUp(midlet.allFeedsLabel));
		// With every feed gone, the lookup reads back as null rather than as an empty table.
		assertNull(FeedStore.loadFeedLookup());
	}

	@Test
	public void allItemsKeepsTheFeeds() throws Exception {
		int one = storeFeed("One", "http://127.0.0.1/one", new String[] { "a", "b" }, 1000);
		assertEquals("Deleted 2 items", cleanUp(midlet.allItemsLabel));
		assertEquals(0, FeedStore.countItems(one));
		assertEquals(1, FeedStore.loadFeedLookup().size());
	}

	@Test
	public void itemsOlderThanADayGoAndNewerOnesStay() throws Exception {
		long now = System.currentTimeMillis();
		// 90000000 ms is 25 hours and 80000000 ms about 22.2 hours, so only the first feed's two
		// items are past the one-day cut and get deleted.
		int old = storeFeed("Old", "http://127.0.0.1/old", new String[] { "a", "b" }, now - 90000000L);
		int recent = storeFeed("New", "http://127.0.0.1/new", new String[] { "c" }, now - 80000000L);
		assertEquals("Deleted 2 items", cleanUp(midlet.olderThanDayLabel));
		assertEquals(0, FeedStore.countItems(old));
		assertEquals(1, FeedStore.countItems(recent));
	}
}
