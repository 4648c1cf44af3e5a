/*
 * Shows a feed's items as a list, opens one item in a shared detail form, and can store an item's
 * link as a new feed. The constructor fills the list through refresh, which rebuilds the rows,
 * marks every item read and saves the feed. A title-to-item table lets commandAction find the item
 * behind the selected row. The showingDetail flag decides whether Back returns from the detail
 * form to this list or to the main menu, and selectedItem keeps the opened item for the later
 * add-feed command.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class FeedItemListScreen extends List implements CommandListener {
	
	/**
	 * Durations in milliseconds that timeAgo uses to split an elapsed time into days, hours,
	 * minutes and seconds.
	 */
	private static final long SECOND = 1000L;
	private static final long MINUTE = 60000L;
	private static final long HOUR = 3600000L;
	private static final long DAY = 86400000L;
	
	private RSSReaderMIDlet midlet;
	private Command readCommand;
	private Command addFeedCommand;
	/**
	 * Maps a row's text back to its item; with duplicate titles the later item replaces the
	 * earlier one, so both rows open it.
	 */
	private Hashtable itemsByTitle;
	private Feed feed;
	private RSSReaderMIDlet mainMenu;
	private Form detailForm;
	private Calendar calendar;
	/**
	 * True while the detail form is current, so Back knows which screen to return to.
	 */
	private boolean showingDetail;
	/**
	 * The item last opened with Read; the add-feed command takes its title and link from here.
	 */
	private RssItem selectedItem;
	
	public FeedItemListScreen(RSSReaderMIDlet midlet, RSSReaderMIDlet mainMenu, Feed feed) {
		super(feed.getTitle(), List.IMPLICIT);
		this.midlet = midlet;
		this.feed = feed;
		this.mainMenu = mainMenu;
		
		readCommand = new Command("Read", Command.OK, 1);
		itemsByTitle = new Hashtable();
		
		addCommand(midlet.backCommand);
		setCommandListener(this);
		showingDetail = false;

		refresh();
	}

	public void commandAction(Command cmd, Displayable disp) {
		if (cmd == midlet.backCommand) {
			if (showingDetail) {
				showingDetail = false;
				midlet.showScreen(this);
			} else {
				midlet.showScreen(mainMenu.getMainList());
			}
		} else if (cmd == readCommand) {
			String title = getString(getSelectedIndex());
			selectedItem = (RssItem)itemsByTitle.get(title);
			if (selectedItem == null) {
				Alert alert = new Alert("Item not found",
						"The item you requested could not be found!", null, AlertType.ERROR);
				midlet.showAlert(alert, this);
			} else {
				showingDetail = true;
				midlet.showScreen(buildDetail(selectedItem));
			}
		} else if (cmd == addFeedCommand) {
			Feed feed = new Feed();
			feed.setTitle(selectedItem.getTitle());
			// The link shown in the detail form comes from the published field, so it becomes the
			// new feed's URL.
			feed.setUrl(selectedItem.getPublished());
			FeedStore.saveFeed(feed);
			showingDetail = false;
			midlet.showScreen(this);
		}
	}
	
	//Place Items into this List
	public void refresh() {

		int count = size();
		if (count > 0) {
			// Deleting index 0 count times empties the list, since each deletion moves the next
			// row to the front.
			for (int i = 0; i < count; i++) {
				delete(0);
			}
		}
		
		// Read is added back only when there are real rows, so it is never offered on the
		// placeholder row.
		removeCommand(readCommand);
		if (feed == null || feed.getItemCount() == 0) {
			append("(No items found)", null);
			return;
		}

		count = feed.getItemCount();
		boolean save = false;
		itemsByTitle.clear();
		RssItem item;
		addCommand(readCommand);
		for (int i = 0; i < count; i++) {
			item = feed.getItem(i);
			// Unread items get the star image, then every item is marked read and the feed saved,
			// so a later refresh shows no stars.
			if (item.isRead()) {
				append(item.getTitle(), null);
			} else {
				append(item.getTitle(), midlet.starImage);
			}
			item.setRead(true);
			save = true;
			itemsByTitle.put(item.getTitle(), item);
		}
		if (save) {
			FeedStore.saveFeed(feed);
		}
	}

	//Single Form that shows an RssItem
	public Form buildDetail(RssItem item) {
		if (detailForm == null) {
			detailForm = new Form(item.getTitle());
			detailForm.addCommand(midlet.backCommand);
			detailForm.setCommandListener(this);
		}
		
		detailForm.setTitle(item.getTitle()); 
		
		while (detailForm.size() > 0) {
			detailForm.delete(0);
		}
		
		// the form is reused, so a command added for an earlier item must not linger
		if (addFeedCommand != null) {
			detailForm.removeCommand(addFeedCommand);
		}
		
		String description = "";
		if (!item.getDescription().equals("")) {
			description = item.getDescription();
		} else {
			description = item.getTitle();
		}
		description += "\n";
		
		if (!item.getPublished().equals("")) {
			if (item.getPublished().startsWith("http://")
					&& item.getPublished().indexOf(" ") == -1) {
				if (addFeedCommand == null) {
					addFeedCommand = new Command("Add link as feed", Command.OK, 1);
				}
				description += "\nLink: " + item.getPublished();
				detailForm.addCommand(addFeedCommand);
			} else {
				description += "\nPublished: " + item.getPublished();
			}
		}
		
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		calendar.setTime(new Date(item.getTimestamp()));
		// Calendar months are zero-based, hence the +1.
		description += "\nDownloaded: " + calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1) + " " 
			+ calendar.get(Calendar.YEAR) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE); 
		description += " (" + timeAgo(item.getTimestamp(), System.currentTimeMillis()) + ")";
		
		detailForm.append(description);
		
		return detailForm;
	}
	
	/**
	 * Builds the age from the largest unit down, each smaller unit taken from the remainder; for
	 * an elapsed 90061000 ms it gives 1d 1h 1m 1s ago, and under one second just ago.
	 */
	public static String timeAgo(long since, long now) {
		long elapsed = now - since;
		String time = "";
		
		if (elapsed >= DAY) {
			time += (elapsed / DAY) + "d ";
		}		
		if (elapsed >= HOUR) {
			time += ((elapsed % DAY) / HOUR) + "h ";
		}
		if (elapsed >= MINUTE) {
			time += ((elapsed % HOUR) / MINUTE) + "m ";
		}
		if (elapsed >= SECOND) {
			time += ((elapsed % MINUTE) / SECOND) + "s ";
		}
		
		time += "ago";
		
		return time;
	}
	
}
