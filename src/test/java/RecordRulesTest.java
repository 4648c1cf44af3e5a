/*
 * Feeds hand-built item records to ItemFilter and RecordDateComparator, round-trips Feed and
 * RssItem through toBytes and fromBytes, and checks the elapsed-time text. Every record in a test
 * is written through the same stream pair, which item passes on each call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordComparator;

import org.junit.Test;

/**
 * The record formats and the rules that select and order the stored items. It runs beside the
 * phone, as ItemListScreen's class needs the phone's lcdui.
 */
public class RecordRulesTest extends PhoneTest {

	/**
	 * Shared by every toBytes call in one test, and JUnit makes a new instance for each test
	 * method, so no two tests share it.
	 */
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream data = new DataOutputStream(bytes);

	/**
	 * The title is fixed because none of the checks here depend on it.
	 */
	private byte[] item(int feedId, long timestamp, boolean read) {
		RssItem item = new RssItem();
		item.setFeedId(feedId);
		item.setTimestamp(timestamp);
		item.setRead(read);
		item.setTitle("Title");
		return item.toBytes(bytes, data);
	}

	@Test
	public void itemFilterSelectsByFeedTimeAndReadState() {
		// With no time bound and all modes, the feed id alone decides the match.
		ItemFilter feedSeven = new ItemFilter(7, ItemFilter.NO_TIME, ItemFilter.MODE_ALL);
		assertTrue(feedSeven.matches(item(7, 5000, true)));
		assertFalse(feedSeven.matches(item(8, 5000, true)));

		// The time bound is strict: 4999 is before 5000 and matches, while 5000 itself does not.
		ItemFilter before = new ItemFilter(ItemFilter.NO_ID, 5000, ItemFilter.MODE_ALL);
		assertTrue(before.matches(item(8, 4999, false)));
		assertFalse(before.matches(item(8, 5000, false)));

		ItemFilter read = new ItemFilter(7, ItemFilter.NO_TIME, ItemFilter.MODE_READ);
		ItemFilter unread = new ItemFilter(7, ItemFilter.NO_TIME, ItemFilter.MODE_UNREAD);
		assertTrue(read.matches(item(7, 5000, true)));
		assertFalse(read.matches(item(7, 5000, false)));
		assertTrue(unread.matches(item(7, 5000, false)));
		assertFalse(unread.matches(item(7, 5000, true)));
	}

	@Test
	public void dateComparatorPutsTheNewestFirst() {
		RecordDateComparator comparator = new RecordDateComparator();
		assertEquals(RecordComparator.PRECEDES, comparator.compare(item(1, 2000, false), item(1, 1000, false)));
		assertEquals(RecordComparator.FOLLOWS, comparator.compare(item(1, 1000, false), item(1, 2000, false)));
		// The items differ in feed and read state but share a timestamp, and still count as
		// equivalent.
		assertEquals(RecordComparator.EQUIVALENT, comparator.compare(item(1, 1000, false), item(2, 1000, true)));
	}

	@Test
	public void feedAndItemRecordsReadBackAsWritten() {
		Feed feed = new Feed();
		feed.setTitle("Local");
		feed.setDescription("News");
		feed.setUrl("http://127.0.0.1/rss");
		feed.setLastBuild("Thu, 17 Dec 2026");
		feed.setLastUpdate(123456789L);
		feed.setLastSize(543);
		feed.setLastModified("Thu, 17 Dec 2026 10:00:00 GMT");
		feed.setEtag("\"etag\"");
		byte[] record = feed.toBytes(bytes, data);
		// fromBytes is given the record id separately, here 4, which comes back through
		// getRecordId.
		Feed back = Feed.fromBytes(record, record.length, 4);
		// Minutes is not set on this feed and reads back as 60.
		assertEquals("Local|News|http://127.0.0.1/rss|Thu, 17 Dec 2026|123456789|543|60|"
				+ "Thu, 17 Dec 2026 10:00:00 GMT|\"etag\"|4",
				back.getTitle() + "|" + back.getDescription() + "|" + back.getUrl() + "|"
				+ back.getLastBuild() + "|" + back.getLastUpdate() + "|" + back.getLastSize() + "|"
				+ back.getMinutes() + "|" + back.getLastModified() + "|" + back.getEtag() + "|"
				+ back.getRecordId());

		RssItem item = new RssItem();
		item.setTitle("First story");
		item.setDescription("First text");
		item.setPublished("Thu, 17 Dec 2026 09:00:00 GMT");
		item.setTimestamp(999);
		item.setRead(true);
		record = item.toBytes(bytes, data);
		// For an item the third argument comes back through getIndex, here 12.
		RssItem itemBack = RssItem.fromBytes(record, record.length, 12);
		assertEquals("First story|First text|Thu, 17 Dec 2026 09:00:00 GMT|999|true|12",
				itemBack.getTitle() + "|" + itemBack.getDescription() + "|" + itemBack.getPublished()
				+ "|" + itemBack.getTimestamp() + "|" + itemBack.isRead() + "|" + itemBack.getIndex());
	}

	@Test
	public void formatElapsedPrintsEachUnitOnceReached() {
		assertEquals("1d 1h 1m 1s ago", ItemListScreen.formatElapsed(0, 90061000));
		assertEquals("1d 0h 0m 0s ago", ItemListScreen.formatElapsed(0, 86400000));
		// 126000 minus 1000 is 125000 ms, which is under an hour, so only 2 minutes and 5 seconds
		// print.
		assertEquals("2m 5s ago", ItemListScreen.formatElapsed(1000, 126000));
		// 999 ms is under a second, so no unit prints before "ago".
		assertEquals("ago", ItemListScreen.formatElapsed(0, 999));
	}
}
