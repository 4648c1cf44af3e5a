/*
 * Shows one feed's items as a selectable list, starring unread ones, and opens a detail form for
 * the chosen item. refreshItems rebuilds the list and the title-to-item table that the Read
 * command uses to resolve a selection, marks every listed item read and saves the feed through
 * FeedStore. One CommandListener handles Back on both the list and the detail form, using
 * showingDetail to tell which is up.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class ItemListScreen extends List implements CommandListener
{
	private RSSReaderMIDlet midlet;	
	private FeedListScreen navigator;
	private Form detailForm;
	private Feed feed;	
	private Command readCommand;
	/**
	 * Maps each shown title to its item so a selection can be resolved from its list text; items
	 * sharing a title keep only the last one put.
	 */
	private Hashtable itemsByTitle;
	private Calendar calendar;
	/**
	 * True while the detail form is on screen, so Back returns to this list instead of the feed
	 * menu.
	 */
	private boolean showingDetail;
		
	public ItemListScreen(RSSReaderMIDlet midlet, FeedListScreen navigator, Feed f)
	{
		super(f.getTitle(), Choice.IMPLICIT);
		
		this.midlet = midlet;
		this.feed = f;
		this.navigator = navigator;		
		
		readCommand = new Command("Read", Command.OK, 1);
		itemsByTitle = new Hashtable();
		
		addCommand(midlet.backCommand);
		setCommandListener(this);
		showingDetail = false;
		
		refreshItems();	
	}


	public void commandAction(Command c, Displayable d)
	{
		if (c == midlet.backCommand)
		{
			if (showingDetail)
			{
				showingDetail = false;
				midlet.showScreen(this);
			}
			else
			{
				midlet.showScreen(navigator.buildFeedMenu());
			}
		}
		else if (c == readCommand)
		{
			//Retrieve the item
			String title = this.getString(this.getSelectedIndex());
			RssItem item = (RssItem)itemsByTitle.get(title);			
			if (item != null)
			{
				//Show the item in the form	
				showingDetail = true;
				midlet.showScreen(buildDetailForm(item));
			}
			else
			{
				Alert alert = new Alert("Item not found",
					"The item you requested could not be found!", null, AlertType.ERROR);
				midlet.showAlert(alert, this);
			}
		}
	}
	
		
	public void refreshItems()
	{		
		//Delete all the old items
		int size = size();
	
		if (size > 0)
		{
			//Delete all elements
			for (int a = 0; a < size; a++)
			{
				// Always deleting index 0 works because the remaining elements shift down after
				// each delete.
				delete(0);
			}
		}	

		// Read is removed here and re-added only when there are items, so the placeholder row
		// cannot be opened.
		removeCommand(readCommand);
		
		//Give uptodate info
		if ((feed == null) ||
			(feed.getItemCount() == 0))
		{
			append("(No items found)", null);	
		}
		else
		{
			//Put in the new ones
			int downloadedCount = feed.getItemCount();
			RssItem item;
			boolean unchanged = true;
			
			itemsByTitle.clear();
			addCommand(readCommand);
								
			for (int a = 0; a < downloadedCount; a++)
			{			
				item = feed.getItem(a);

				if (item.isRead())
				{
					append(item.getTitle(), null);
				}
				else
				{
					append(item.getTitle(), midlet.starImage);
				}

				// Items are marked read as soon as they are listed, so the star shows only on the
				// first showing after download.
				item.setRead(true);
				unchanged = false;			
				itemsByTitle.put(item.getTitle(), item);					
			}
			
			if (!unchanged)
			{
				//Save the feed so the read flags are stored
				FeedStore.saveFeed(feed);
			}
		}				
	}
	
	
	public Form buildDetailForm(RssItem item)
	{
		if (detailForm == null)
		{
			detailForm = new Form(item.getTitle());	
			detailForm.addCommand(midlet.backCommand);
			detailForm.setCommandListener(this);
		}
		
		detailForm.setTitle(item.getTitle());	
		
		while (detailForm.size() > 0)
		{
			detailForm.delete(0);
		}
		
		String text = "";
		
		if (item.getDescription().equals(""))
		{
			text += item.getTitle() + "\n";
		}
		else
		{
			text += item.getDescription() + "\n";
		}
		
		if (!item.getPublished().equals(""))
		{			
			text += "\nPublished: " + item.getPublished(); 
		}
		
		
		if (calendar == null)
		{
			calendar = Calendar.getInstance();
			
		}
		calendar.setTime(new Date(item.getTimestamp()));		
			
		text += "\nDownloaded: " + calendar.get(Calendar.DAY_OF_MONTH) + "/";
		// Calendar.MONTH counts from 0, hence the +1; minutes are not padded, so 9:05 prints as
		// 9:5.
		text += calendar.get(Calendar.MONTH) + 1;
		text += " " + calendar.get(Calendar.YEAR);
		text += " " + calendar.get(Calendar.HOUR_OF_DAY);
		text += ":" + calendar.get(Calendar.MINUTE);
		
		//Add on how long ago	
		text += " (" + formatElapsed(item.getTimestamp(), 
			System.currentTimeMillis()) + ")";
		
		detailForm.append(text);		
		
		return detailForm;
	}
		
	
	/**
	 * Breaks end minus start into days, hours, minutes and seconds, each part shown only once the
	 * span reaches that unit; e.g. 90061000 ms gives "1d 1h 1m 1s ago", and under one second gives
	 * just "ago".
	 */
	public static String formatElapsed(long start, long end)
	{		
		String text = "";
		long elapsed = end - start;
		
		if (elapsed >= 86400000)
		{
			text += elapsed / 86400000 + "d ";
		}		
		if (elapsed >= 3600000)
		{
			text += (elapsed % (86400000)) / 3600000 + "h ";	
		}
		if (elapsed >= 60000)
		{
			text += (elapsed % (3600000)) / 60000 + "m ";
		}
		if (elapsed >= 1000)
		{
			text += (elapsed % (60000)) / 1000 + "s ";
		}
		
		text += "ago";
		
		return text;
	}
	
}
