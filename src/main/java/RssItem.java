/*
 * Holds one feed item and converts it to and from the byte record kept in the record store.
 * toBytes writes int feed id, long timestamp, boolean read flag and three UTF strings in that
 * order, and fromBytes reads them back in the same order; ItemFilter reads only the first three
 * fields. The index is not part of the record and is supplied by the caller on load.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RssItem
{	
	private int feedId;
	/**
	 * Set to -1 by the constructor until a caller assigns a position.
	 */
	private int index;
	private String title;
	private String description;
	private String published = "";
	private long timestamp;	
	private boolean read;
	
	public RssItem()
	{
		title = "";
		description = "";
		// New items take the current time; fromBytes overwrites it with the stored value.
		timestamp = System.currentTimeMillis();
		read = false;
		index = -1;
	}


	//Returns this RssItem as a byte array which can be stored in a record
	public byte[] toBytes(ByteArrayOutputStream byteStream, DataOutputStream dataStream)
	{
		try
		{
			// Expects dataStream to wrap byteStream; reset drops earlier output so one pair of
			// streams can serve many items.
			byteStream.reset();			
			dataStream.writeInt(feedId);
			dataStream.writeLong(timestamp);
			dataStream.writeBoolean(read);
			dataStream.writeUTF(title);
			dataStream.writeUTF(description);
			dataStream.writeUTF(published);
			dataStream.flush();
			
			return byteStream.toByteArray();		
		}
		catch (Exception e)
		{
			System.out.println("Error in RSSItem.getBytes():");
			e.printStackTrace();			
			return null;
		}	
	}


	//Creates a new RSSItem from this item in its raw format
	public static RssItem fromBytes(byte[] data, int size, int index)
	{
		if (data == null)
		{
			return null;
		}			
		
		try
		{	
			RssItem item = new RssItem();
			item.setIndex(index);
			// Only the first size bytes are read, so data may be a larger reused buffer.
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data, 0, size);		
			DataInputStream dataStream = new DataInputStream(byteStream);			

			item.setFeedId(dataStream.readInt());
			item.setTimestamp(dataStream.readLong());
			item.setRead(dataStream.readBoolean());
			item.setTitle(dataStream.readUTF());
			item.setDescription(dataStream.readUTF());
			item.setPublished(dataStream.readUTF());
			
			dataStream.close();
			byteStream.close();
									
			return item;			
		}
		catch (Exception e)
		{
			System.out.println("Error in RSSItem.parseItem():");
			e.printStackTrace();
			return null;
		}
	}
	
	
	public void setFeedId(int feedId) { this.feedId = feedId; }	
	public void setIndex(int index) { this.index = index; }	
	public void setTitle(String title) { this.title = title; }	
	public void setDescription(String description) { this.description = description; }	
	public void setPublished(String published) { this.published = published; }	
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }	
	public void setRead(boolean read) { this.read = read; }
	
	public boolean isRead() { return read; }	
	public int getIndex() { return index; }
	public String getTitle() { return title; }	
	public String getDescription() { return description; }	
	public String getPublished() { return published; }	
	public long getTimestamp() { return timestamp; }		
}
