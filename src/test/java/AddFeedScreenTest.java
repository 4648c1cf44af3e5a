/*
 * Drives the add-feed menu through the phone's screens and checks both the alert text and what
 * FeedStore then holds. open picks an option under the add-feed entry, addUrl fills the URL form,
 * and alert reads the message and walks back to the main menu. Each helper call starts and ends on
 * the main list. PhoneTest empties the record stores before each test, so counts start from zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class AddFeedScreenTest extends PhoneTest {

	private void open(String option) throws Exception {
		choose(midlet.addFeedLabel, midlet.okCommand);
		waitFor(midlet.addFeedLabel);
		choose(option, midlet.okCommand);
	}

	/**
	 * The first text field takes the title and the second the URL, in the order the form holds
	 * them.
	 */
	private String addUrl(String title, String url) throws Exception {
		open(midlet.addUrlLabel);
		Form form = (Form) waitFor(midlet.addUrlLabel);
		((TextField) form.get(0)).setString(title);
		((TextField) form.get(1)).setString(url);
		press(midlet.addLabel);
		return alert();
	}

	private String alert() throws Exception {
		// The alert may come up only after the add has run, so this polls up to 100 times at 50
		// ms, about five seconds, before reading it.
		for (int i = 0; i < 100 && !(current() instanceof Alert); i++) {
			Thread.sleep(50);
		}
		String message = ((Alert) current()).getString();
		press(Alert.DISMISS_COMMAND);
		// Dismissing returns to the add-feed menu and back then leaves it, so the next open can
		// start from the main list.
		waitFor(midlet.addFeedLabel);
		press(midlet.backCommand);
		waitFor(midlet.mainTitle);
		return message;
	}

	@Test
	public void addUrlStoresTheFeedOnceForATitle() throws Exception {
		assertEquals("1 feed(s) were added", addUrl("Local", "http://127.0.0.1/rss"));
		// The lookup maps a title to its record id as an Integer, which loadFeed reads back.
		Feed feed = FeedStore.loadFeed(((Integer) FeedStore.loadFeedLookup().get("Local")).intValue());
		assertEquals("http://127.0.0.1/rss", feed.getUrl());

		// The same title is refused even with another URL, so the lookup keeps one entry per
		// title.
		assertEquals("A feed with that title already exists", addUrl("Local", "http://127.0.0.1/other"));
		assertEquals(1, FeedStore.loadFeedLookup().size());
	}

	@Test
	public void browseFeedsStoresTheTickedOnes() throws Exception {
		open(midlet.browseFeedsLabel);
		waitFor(midlet.someFeedsLabel);
		press(midlet.addLabel);
		assertEquals("No feeds were added", alert());

		open(midlet.browseFeedsLabel);
		List catalogue = (List) waitFor(midlet.someFeedsLabel);
		// Rows 0 and 2 are ticked with row 1 left between them, and the count of 2 shows the
		// unticked row was not stored.
		catalogue.setSelectedIndex(0, true);
		catalogue.setSelectedIndex(2, true);
		press(midlet.addLabel);
		assertEquals("2 feed(s) were added", alert());
		Hashtable feeds = FeedStore.loadFeedLookup();
		assertEquals(2, feeds.size());
		assertNotNull(feeds.get(catalogue.getString(0)));
		assertNotNull(feeds.get(catalogue.getString(2)));
	}
}
