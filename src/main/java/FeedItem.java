/*
 * Holds one feed entry and turns it to and from bytes for storage. serialize writes item id,
 * timestamp, read flag, title, description and link in that order, and deserialize must read them
 * back in the same order. The feed id is not written; the caller passes it in when loading. Both
 * methods return null instead of throwing when any step fails.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class FeedItem {
	private int itemId;
	private int feedId;
	private String title;
	private String description;
	private String link = "";
	private long timestamp;
	private boolean read;
	
	public FeedItem() {
		this.title = "";
		this.description = "";
		// A new item is dated at creation time and belongs to no feed (-1) until setFeedId is
		// called.
		this.timestamp = System.currentTimeMillis();
		this.read = false;
		this.feedId = -1;
	}
	
	//Save the FeedItem and return the byte[]
	
	public byte[] serialize(ByteArrayOutputStream baos, DataOutputStream das) {
		try {
			// The caller's streams are reused across items, so the buffer is cleared first; das
			// must write into baos, or the returned array will not hold this item.
			baos.reset();
			das.writeInt(itemId);
			das.writeLong(timestamp);
			das.writeBoolean(read);
			// A null string, or one over 65535 encoded bytes, makes writeUTF throw, so the whole
			// call returns null.
			das.writeUTF(title);
			das.writeUTF(description);
			das.writeUTF(link);
			das.flush();
			return baos.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
	
	//Loads a FeedItem and returns the object
	public static FeedItem deserialize(byte[] bytes, int length, int feedId) {
		if (bytes == null) {
			return null;
		}
		try {
			FeedItem item = new FeedItem();
			item.setFeedId(feedId);
			// Only the first length bytes are read, so the caller can pass a buffer larger than
			// the record.
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes, 0, length);
			DataInputStream das = new DataInputStream(bais);
			item.setItemId(das.readInt());
			item.setTimestamp(das.readLong());
			item.setRead(das.readBoolean());
			item.setTitle(das.readUTF());
			item.setDescription(das.readUTF());
			item.setLink(das.readUTF());
			das.close();
			bais.close();
			return item;
		} catch (Exception e) {
			return null;
		}
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	
	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isRead() {
		return read;
	}
	
	public int getFeedId() {
		return feedId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
}
