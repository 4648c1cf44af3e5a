/*
 * Decides which stored item records pass a query by reading the record head in order (int feed id,
 * long timestamp, boolean read flag) and testing each field against the constructor's values, each
 * test running only while earlier ones have passed.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

/**
 * Reads the record head written by RssItem.toBytes: int feedId, long timestamp, boolean read.
 */
public class ItemFilter implements RecordFilter
{	
	public static int NO_ID = -1;
	public static int NO_TIME = 0;
	public static int MODE_ALL = 0;
	public static int MODE_READ = 1;
	public static int MODE_UNREAD = 2;
	
	private int feedId;
	private long maxTime;
	private int mode;
	private ByteArrayInputStream byteStream;
	private DataInputStream dataStream;
	
	public ItemFilter(int feedId, long maxTime, int mode)
	{
		this.feedId = feedId;
		this.maxTime = maxTime;
		this.mode = mode;
	}


	//Returns true if this record matches this filter
	public boolean matches(byte[] rawBytes)
	{
		try
		{
			byteStream = new ByteArrayInputStream(rawBytes);
			dataStream = new DataInputStream(byteStream);
			int itemFeedId = -1;
			long timestamp;
			boolean read;
			boolean result = true;
			
			// The int is consumed either way so the stream sits at the timestamp; a feedId of
			// NO_ID or below matches every feed.
			if (feedId > NO_ID)
			{
				itemFeedId = dataStream.readInt();
				result = (itemFeedId == feedId);
			}
			else
			{
				dataStream.readInt();	
			}
			
			// Only records strictly older than maxTime pass, e.g. maxTime 5000 keeps timestamp
			// 4999 and drops 5000.
			if ((maxTime > NO_TIME) && result)
			{
				timestamp = dataStream.readLong();
				result = (timestamp < maxTime);
			}
			else
			{
				dataStream.readLong();
			}
			
			if ((mode == MODE_READ) && result)
			{
				read = dataStream.readBoolean();
				result = read;
			}
			else if ((mode == MODE_UNREAD) && result)
			{
				read = dataStream.readBoolean();
				result = !read;
			}
			
			dataStream.close();
			byteStream.close();
			
			return result;
		}
		catch (Exception e)
		{
			// A record too short to hold the head, or any other read failure, is excluded rather
			// than thrown.
			e.printStackTrace();			
			return false;
		}		
	}

}
