/*
 * Holds one feed's metadata and its in-memory items, and turns the metadata into a byte record and
 * back. toBytes and fromBytes use DataOutputStream and DataInputStream with the same field order,
 * so any field added to one must be added to the other at the same place. The caller passes
 * reusable streams to toBytes and supplies the record id to fromBytes. Items added through addItem
 * take the feed's record id at that moment.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Feed metadata. Items live only in memory; toBytes writes neither the items nor recordId, which
 * the caller supplies to fromBytes.
 */
public class Feed {
	/** Constants */
	protected final int defaultMinutes = 60;
	
	/** Explicit parameters */
	private String title;
	private String description;
	private String url;
	private String lastBuild;
	/**
	 * Time in milliseconds, read and written as a long.
	 */
	private long lastUpdate;
	private long lastSize;
	/**
	 * Starts at defaultMinutes (60).
	 */
	private int minutes;
	/**
	 * Stays -1 until setRecordId or fromBytes sets it.
	 */
	private int recordId;
	
	/** Optional parameters */
	private String lastModified;
	private String etag;
	
	private Vector items;

	public Feed() {
		this.title = "";
		this.description = "";
		this.url = "";
		this.lastBuild = "";
		this.lastUpdate = 0;
		this.lastSize = 0;
		this.minutes = defaultMinutes;
		this.recordId = -1;
		this.lastModified = "";
		this.etag = "";
		this.items = new Vector();
	}
	
	/**
	 * dos must write into bos; bos is reset first so one buffer serves many calls. A null title,
	 * description, url or lastBuild makes writeUTF throw, and the method then returns null.
	 */
	public byte[] toBytes(ByteArrayOutputStream bos, DataOutputStream dos){
		try {
			bos.reset();
			dos.writeUTF(this.title);
			dos.writeUTF(this.description);
			dos.writeUTF(this.url);
			dos.writeUTF(this.lastBuild);
			dos.writeLong(this.lastUpdate);
			dos.writeLong(this.lastSize);
			dos.writeInt(this.minutes);
			dos.writeUTF(this.lastModified);
			dos.writeUTF(this.etag);
			// Flushing pushes any pending bytes into bos before toByteArray copies them.
			dos.flush();
			return bos.toByteArray();
		}
		catch( Exception e){
			System.out.println("Error in RSSFeed.getBytes():");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Only the first size bytes are read, so a larger reused buffer works. Null input, or a record
	 * too short for every field, gives null.
	 */
	public static Feed fromBytes(byte[] bytes, int size, int recordId){
		
		if( bytes == null) return null;
		try {
			Feed feed = new Feed();
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes,0,size);
			DataInputStream dis = new DataInputStream(bis);
			// Reads follow the write order in toBytes exactly.
			feed.setTitle(dis.readUTF());
			feed.setDescription(dis.readUTF());
			feed.setUrl(dis.readUTF());
			feed.setLastBuild(dis.readUTF());
			feed.setLastUpdate(dis.readLong());
			feed.setLastSize(dis.readLong());
			feed.setMinutes(dis.readInt());
			feed.setLastModified(dis.readUTF());
			feed.setEtag(dis.readUTF());
			feed.setRecordId(recordId);
			dis.close();
			bis.close();
			return feed;
		}
		catch( Exception e){
			System.out.println("Error in RSSFeed.parseFeed():");
			e.printStackTrace();
			return null;
		}
	}
	
	// Set methods
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setDescription(String desc){
		this.description = desc;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public void setLastBuild(String date){
		this.lastBuild = date;
	}
	
	public void setLastUpdate(long millis) {
		this.lastUpdate = millis;
	}
	
	public void setMinutes(int minutes){
		this.minutes = minutes;
	}
	
	public void setRecordId(int index){
		this.recordId = index;
	}
	
	public void setLastSize(long size){
		this.lastSize = size;
	}
	
	/**
	 * A null is ignored and the old value kept, so toBytes always has a string to write here.
	 */
	public void setLastModified(String lastModified){
		if( lastModified != null)
			this.lastModified = lastModified;
	}
	
	public void setEtag(String etag){
		if( etag != null)
			this.etag = etag;
	}
	
	public void addItem(RssItem item){
		// The item takes the feed's current record id, so set recordId before adding items.
		item.setFeedId(this.getRecordId());
		items.addElement(item);
	}
	
	// Get methods
	
	public String getTitle(){
		return this.title;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public String getUrl(){
		return this.url;
	}
	
	public int getItemCount(){
		return items.size();
	}
	public int getMinutes(){
		return this.minutes;
	}
	public String getLastBuild(){
		return this.lastBuild;
	}

	public long getLastUpdate(){
		return this.lastUpdate;
	}
	
	public long getLastSize(){
		return this.lastSize;
	}
	
	public String getLastModified(){
		return this.lastModified;
	}
	
	public String getEtag(){
		return this.etag;
	}
	
	/**
	 * An index out of range gives null instead of an exception.
	 */
	public RssItem getItem(int index){
		try {return (RssItem)items.elementAt(index);}
		catch(Exception e){return null;}
	}
	
	public int getRecordId(){
		return this.recordId;
	}
}
