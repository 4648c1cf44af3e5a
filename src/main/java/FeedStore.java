/*
 * Persists feeds and their items in two MIDP record stores, with one record per feed in one store
 * and one record per item in the other. Each static method opens the store it needs, works on it
 * and closes it again. Exceptions are caught and turned into null, -1, false or a count. An item
 * belongs to a feed only through an ItemFilter built on the feed's record id. A feed record id or
 * item index of -1 marks an object not yet stored: saveFeed adds such records and overwrites the
 * others in place.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class FeedStore {

	private static String feedStoreName = "RSSFeeds";
	private static String itemStoreName = "RSSItems";
	
	// Loads a hash mapping feed titles to record id's
	public static Hashtable loadFeedLookup() {		
		try {
			// Opened with create set to true, so the first call creates an empty store. Null is
			// returned both for an empty store and on error, and callers treat null as "no titles
			// taken".
			RecordStore feedStore = RecordStore.openRecordStore(feedStoreName, true);
			
			if (feedStore.getNumRecords() == 0) {
				feedStore.closeRecordStore();
				return null;
			}
			
			RecordEnumeration feeds = feedStore.enumerateRecords(null, null, false);
			Hashtable hash = new Hashtable(feedStore.getNumRecords());
			
			while (feeds.hasNextElement()) {
				int id = feeds.nextRecordId();
				
				ByteArrayInputStream bais = new ByteArrayInputStream(feedStore.getRecord(id));
				DataInputStream dais = new DataInputStream(bais);
				
				// Only the first UTF string of each record is read and taken as the title; if two
				// records share a title, the one enumerated later wins.
				String title = dais.readUTF();
				Integer recordId = new Integer(id);
				hash.put(title, recordId);
				
				bais.close();
				dais.close();
			}
			
			feeds.destroy();
			feedStore.closeRecordStore();
			
			return hash;
		} catch (Exception ex) {
			System.out.println("Error getting lookup table");
			ex.printStackTrace();
			
			return null;
		}
	}
	
	// Loads feed with the given record id, and also all it's items
	public static Feed loadFeed(int recordId) {
		try {
			byte[] data = null;
			RecordStore feedStore;
			
			feedStore = RecordStore.openRecordStore(feedStoreName, true);
			
			// Allocate enough room for the feed record
			data = new byte[Math.max(100, 1 + feedStore.getRecordSize(recordId))];
			// getRecord returns the real byte count. The buffer is at least 100 bytes and is
			// reused for items below, growing only when a record will not fit. For example, a
			// 40-byte feed record gets a 100-byte buffer, and a later 150-byte item replaces it
			// with one of 170 bytes.
			int feedSize = feedStore.getRecord(recordId, data, 0);
			feedStore.closeRecordStore();
			
			// The size is passed so that bytes left over from a larger earlier record are ignored.
			Feed feed = Feed.fromBytes(data, feedSize, recordId);
			
			if (feed == null) {
				return null;
			}

			feedStore = RecordStore.openRecordStore(itemStoreName, true);				
			
			// Selects only this feed's items and orders them with RecordDateComparator; addItem
			// receives them in that order.
			RecordFilter filter = new ItemFilter(feed.getRecordId(), ItemFilter.NO_TIME, ItemFilter.MODE_ALL);
			RecordComparator comp = new RecordDateComparator();
			
			RecordEnumeration items = feedStore.enumerateRecords(filter, comp, false);
			
			while (items.hasNextElement()) {
				int id = items.nextRecordId();
				
				int recordSize = feedStore.getRecordSize(id);
				
				// Check for room to get record
				if (recordSize > data.length) {
					data = new byte[recordSize+20];
				}
				
				int size = feedStore.getRecord(id, data, 0);
				RssItem item = RssItem.fromBytes(data, size, id);
				
				feed.addItem(item);
			}
			
			items.destroy();
			feedStore.closeRecordStore();
			
			return feed;
		} catch (Exception ex) {
			System.out.println("Error in loadFeed()");
			ex.printStackTrace();
			
			return null;
		}
	}

	// Save a feed and its items, and returns the id of the store.
	public static int saveFeed(Feed feed) {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		RecordStore feedStore = null;
		
		try {
			if (feed == null) { // bad problems ahead if this happens!
				return -1;
			}
			
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			
			feedStore = RecordStore.openRecordStore(feedStoreName, true);				
				
			// The same stream pair serializes the feed and then every item below.
			byte[] data = feed.toBytes(baos, dos);
			
			if (feed.getRecordId() == -1) {
				// The new record id is written back into the feed so the next save overwrites this
				// record instead of adding another.
				feed.setRecordId(feedStore.addRecord(data, 0, data.length));
			} else {
				feedStore.setRecord(feed.getRecordId(), data, 0, data.length);
			}
			
			// The feed store is closed before the item store is opened, so at most one store is
			// open at a time on the success path.
			feedStore.closeRecordStore();
			feedStore = RecordStore.openRecordStore(itemStoreName, true);
			
			int numItems = feed.getItemCount();
			for (int i = 0; i < numItems; i++) {
				RssItem item = feed.getItem(i);
				
				data = item.toBytes(baos, dos);
				
				if (item.getIndex() == -1) {
					// As with the feed, the returned id becomes the item's index, so saving the
					// same feed again updates its items rather than duplicating them.
					item.setIndex(feedStore.addRecord(data, 0, data.length));
				} else {
					feedStore.setRecord(item.getIndex(), data, 0, data.length);
				}
			}
			
			feedStore.closeRecordStore();
			return feed.getRecordId();
		} catch (Exception ex) {
			System.out.println("Error in saveFeed()");
			ex.printStackTrace();
			try {
				if (feedStore != null) {
					// Closes the store that was open when the failure happened; errors while
					// closing are ignored so -1 is still returned.
					feedStore.closeRecordStore();
				}
			} catch (Exception e) {
			}
			
			return -1;
		} finally {
			try {
				if (dos != null && baos != null) {
					dos.close();
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Deletes the feed from the store
	public static boolean deleteFeed(Feed feed) {
		try {
			// Rejects null feeds and never-stored feeds. Only the feed record is removed, because
			// this method does not open the item store.
			if (feed == null || feed.getRecordId() < 0) {
				return false;
			}
			
			// With create set to false, a missing store throws and the method returns false.
			RecordStore feedStore = RecordStore.openRecordStore(feedStoreName, false);
			feedStore.deleteRecord(feed.getRecordId());
			feedStore.closeRecordStore();
			
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	// Deletes all data from RMS
	public static String clearAll() {
		// Counts are the record totals read just before each store is deleted, giving text such as
		// "Deleted 3 feeds and 12 items"; a missing store counts 0.
		return "Deleted " + deleteRecordStore(feedStoreName) +
			" feeds and " + deleteRecordStore(itemStoreName) +
			" items";
	}
	
	// Deletes all data from the item RMS
	public static String clearItems() {
		return "Deleted " + deleteRecordStore(itemStoreName) +
				" items";
	}
	
	// Deletes items matching filter
	public static String deleteItems(ItemFilter filter) {
		int count = 0;
		
		try {
			RecordStore items = RecordStore.openRecordStore(itemStoreName, false);
			
			// No comparator is given, so records are deleted in enumeration order. On failure the
			// count still reports the deletions made before the error.
			RecordEnumeration enums = items.enumerateRecords(filter, null, false);
			
			while (enums.hasNextElement()) {
				items.deleteRecord(enums.nextRecordId());
				count++;
			}
			
			enums.destroy();
			items.closeRecordStore();
		} catch (Exception ex) { }
		
		return "Deleted " + count + " items";
	}
	
	// Delete a given data store
	public static int deleteRecordStore(String name) {
		int count = 0;
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			// The count is taken before deletion. If the store does not exist, opening fails and 0
			// is returned; if deletion itself fails, the earlier count is still returned.
			count = store.getNumRecords();
			store.closeRecordStore();
			RecordStore.deleteRecordStore(name);
			return count;
		} catch (Exception ex) {
			return count;
		}
	}
	
	// Returns the number of stored items of the given feed
	public static int countItems(int feedId) {
		try {
			RecordStore itemStore = RecordStore.openRecordStore(itemStoreName, true);

			RecordEnumeration items = itemStore.enumerateRecords(
					new ItemFilter(feedId, ItemFilter.NO_TIME, ItemFilter.MODE_ALL),
					null, false);

			// Counts only the records the filter accepts; -1 on error keeps a failure apart from a
			// feed with no items.
			int numItems = items.numRecords();

			items.destroy();
			itemStore.closeRecordStore();

			return numItems;
		} catch (Exception ex) {
			return -1;
		}
	}
	
	// Gets the rms stats
	public static String getStorageInfo() {
		int maxRecordSize = 0;
		String storage = "";
		try {			
			RecordStore feedStore = RecordStore.openRecordStore(feedStoreName, true);			
			RecordStore itemStore = RecordStore.openRecordStore(itemStoreName, true);
			
			// Sizes are in bytes and are shown with integer division by 1024, so 1500 bytes reads
			// "1kb"; the space still free is the smaller figure of the two stores.
			int storeSize = feedStore.getSize() + itemStore.getSize();
			
			storage += "Database\n  " + feedStore.getNumRecords() + " feeds\n";
			storage += "  " +  itemStore.getNumRecords() + " items\n";
			storage += "  Used: " + storeSize / 1024 + "kb\n";
			storage += "  Availiable: " + Math.min(feedStore.getSizeAvailable() / 1024, itemStore.getSizeAvailable() / 1024) + "kb";
			
			Runtime runtime = Runtime.getRuntime();
			// Heap use comes from Runtime: total minus free memory, also in whole kilobytes.
			storage += "\nMemory\n  Used: " + ((runtime.totalMemory() - runtime.freeMemory()) / 1024) + "kb\n";
			storage += "  Availiable: " + (runtime.freeMemory() / 1024) + "kb";
	
			feedStore.closeRecordStore();
			itemStore.closeRecordStore();
			
			return storage;
		} catch (RecordStoreNotFoundException e) {
			return "Used: 0b\nAvailiable:?b";
		} catch (Exception ex) {
			System.out.println("Error in getRMSInfo()");
			ex.printStackTrace();
			return "Used: 0b\nAvailiable:?b";
		}
	}
}
