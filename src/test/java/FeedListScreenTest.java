/*
 * Tests the per-feed menu against a local HTTP server that the class starts once on a free port.
 * The server answers /rss with a two-item RSS document and /page with HTML. /slow sends the same
 * RSS only once a latch opens or ten seconds pass, so a test can stop an update mid-download.
 * openFeedMenu and update walk from the main menu to a feed and start an update.
 */
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class FeedListScreenTest extends PhoneTest {

	/**
	 * Only the first item has a pubDate, and the two items are the count the update test expects.
	 */
	static final String RSS = "<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel>\n"
			+ "<title>Local News</title><description>News of this machine</description>\n"
			+ "<lastBuildDate>Thu, 17 Dec 2026 10:00:00 GMT</lastBuildDate>\n"
			+ "<item><title>First story</title><description>First text</description>"
			+ "<pubDate>Thu, 17 Dec 2026 09:00:00 GMT</pubDate></item>\n"
			+ "<item><title>Second story</title><description>Second text</description></item>\n"
			+ "</channel></rss>\n";

	static HttpServer server;
	static String site;
	/**
	 * Kept shut so /slow stays pending until the stop test or stopServer counts it down.
	 */
	static CountDownLatch slowReply = new CountDownLatch(1);

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into site after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/rss", reply(RSS));
		server.createContext("/page", reply("<html><body><p>Not a feed</p></body></html>"));
		server.createContext("/slow", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				try {
					slowReply.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				reply(RSS).handle(exchange);
			}
		});
		server.start();
		site = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		slowReply.countDown();
		server.stop(0);
	}

	static HttpHandler reply(final String body) {
		return new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The length is that of the UTF-8 bytes, not of the string, so the declared length
				// matches what is written.
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		};
	}

	private void openFeedMenu(String title) throws Exception {
		choose(midlet.readFeedsLabel, midlet.okCommand);
		waitFor(midlet.feedsMenuLabel);
		choose(title, midlet.okCommand);
		waitFor(midlet.feedLabel + ": " + title);
	}

	private void update() throws Exception {
		choose(midlet.updateLabel, midlet.okCommand);
		waitFor(midlet.updatingLabel);
	}

	@Test
	public void readFeedsListsTheStoredTitles() throws Exception {
		choose(midlet.readFeedsLabel, midlet.okCommand);
		assertEquals(midlet.noFeedsLabel + "\n", rows((List) waitFor(midlet.feedsMenuLabel)));
		press(midlet.backCommand);
		waitFor(midlet.mainTitle);

		storeFeed("Local", site + "/rss", new String[0], 0);
		choose(midlet.readFeedsLabel, midlet.okCommand);
		assertEquals("Local\n", rows((List) waitFor(midlet.feedsMenuLabel)));
	}

	@Test
	public void readListsTheItemsAndShowsOne() throws Exception {
		// storeFeed gives each item a description of its title plus " text", which the detail
		// check below looks for.
		storeFeed("Local", site + "/rss", new String[] { "First story", "Second story" },
				System.currentTimeMillis());
		openFeedMenu("Local");
		choose(midlet.readActionLabel, midlet.okCommand);
		assertEquals("First story\nSecond story\n", rows((List) waitFor("Local")));

		select("Second story");
		press(midlet.readButtonLabel);
		assertShows("Second story text", text((Form) waitFor("Second story")));
		// Back from the detail form returns to the item list, and a second back returns to the
		// feed menu.
		press(midlet.backCommand);
		waitFor("Local");
		press(midlet.backCommand);
		waitFor(midlet.feedLabel + ": Local");
	}

	@Test
	public void updateSavesTheNewItemsAndIgnoresThemNextTime() throws Exception {
		// The stored feed starts empty, so the first update adds both served items and the second
		// finds them already stored and ignores them.
		int id = storeFeed("Local", site + "/rss", new String[0], 0);
		openFeedMenu("Local");
		update();
		waitForText("Updated Local with 2 new items (0 ignored)");
		press(midlet.okCommand);
		waitFor(midlet.feedLabel + ": Local");
		update();
		waitForText("with 0 new items (2 ignored)");
		assertEquals(2, FeedStore.countItems(id));
	}

	@Test
	public void updateTellsAnUnreachableUrlAndADocumentThatIsNotRss() throws Exception {
		// A socket bound and closed at once leaves a local port with nothing listening, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		storeFeed("Gone", "http://127.0.0.1:" + closed.getLocalPort() + "/rss", new String[0], 0);
		storeFeed("Page", site + "/page", new String[0], 0);

		openFeedMenu("Gone");
		update();
		waitForText("Error while connecting to");
		press(midlet.okCommand);
		waitFor(midlet.feedLabel + ": Gone");
		press(midlet.backCommand);
		waitFor(midlet.feedsMenuLabel);
		choose("Page", midlet.okCommand);
		waitFor(midlet.feedLabel + ": Page");
		update();
		// The /page reply is HTML, so parsing it as RSS fails.
		waitForText("Error while parsing rss at");
	}

	@Test
	public void stopInterruptsTheUpdate() throws Exception {
		int id = storeFeed("Slow", site + "/slow", new String[0], 0);
		openFeedMenu("Slow");
		update();
		// Stop is pressed while /slow is still held back, so the update is cut before any reply
		// arrives.
		press(midlet.stopCommand);
		waitForText("Interrupted");
		slowReply.countDown();
		press(midlet.okCommand);
		waitFor(midlet.feedLabel + ": Slow");
		// The pause lets the released reply arrive before the count, so zero shows that the
		// interrupted update stored none of it.
		Thread.sleep(500);
		assertEquals(0, FeedStore.countItems(id));
	}

	@Test
	public void infoShowsTheFeedAndItsItemCount() throws Exception {
		storeFeed("Local", site + "/rss", new String[] { "a", "b", "c" }, 1000);
		openFeedMenu("Local");
		choose(midlet.infoLabel, midlet.okCommand);
		String text = text((Form) waitFor("Local"));
		assertShows("Url: " + site + "/rss", text);
		assertShows("Items: 3", text);
		press(midlet.backCommand);
		waitFor(midlet.feedLabel + ": Local");
	}

	@Test
	public void deleteRemovesTheFeedAfterTheConfirmAndCancelKeepsIt() throws Exception {
		storeFeed("Local", site + "/rss", new String[0], 0);
		openFeedMenu("Local");
		choose(midlet.deleteLabel, midlet.okCommand);
		waitFor(midlet.confirmLabel);
		press(midlet.cancelCommand);
		waitFor(midlet.feedLabel + ": Local");
		assertEquals(1, FeedStore.loadFeedLookup().size());

		choose(midlet.deleteLabel, midlet.okCommand);
		waitFor(midlet.confirmLabel);
		press(midlet.okCommand);
		// Confirming deletes the feed and returns to the feeds list, which now shows only the
		// no-feeds row.
		assertEquals(midlet.noFeedsLabel + "\n", rows((List) waitFor(midlet.feedsMenuLabel)));
	}
}
