/*
 * Shows the stored feeds as a list and drives the per-feed menu of read, update, info and delete.
 * Choosing a title maps it through midlet.feedsByName to a feed id and shows one shared menu.
 * Choosing a menu entry reloads that feed from FeedStore into the feed field, which the info form
 * and the delete confirmation then use. Every screen shown here sends its commands back to
 * commandAction, which tells them apart by the screen passed in and by the confirmingDelete flag.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

// The list of stored feeds, and the menu of the chosen feed
public class FeedListScreen extends List implements CommandListener {

	private RSSReaderMIDlet midlet;
	private FeedUpdater updater;
	private List feedMenu;
	private String feedTitle;
	private int feedId;
	private Feed feed;

	/**
	 * Set while the delete confirm form is showing. An OK from neither list nor that form comes
	 * from the update form, and returns to the feed menu.
	 */
	private boolean confirmingDelete;

	public FeedListScreen(RSSReaderMIDlet midlet) {
		super(midlet.feedsMenuLabel, List.IMPLICIT);

		this.midlet = midlet;
		updater = new FeedUpdater(midlet);

		this.addCommand(midlet.backCommand);
		this.setCommandListener(this);

		refreshFeedList();
	}

	public void commandAction(Command command, Displayable screen) {
		// Back climbs one level: list to main list, menu to list, and any other screen from here,
		// such as the info form, to the menu.
		if (command == midlet.backCommand) {
			if (screen == this) {
				midlet.showScreen(midlet.getMainList());
			} else if (screen == feedMenu) {
				midlet.showScreen(this);
			} else {
				midlet.showScreen(feedMenu);
			}
		} else if (command == midlet.cancelCommand) {
			// Clearing the flag keeps a later OK from another screen from being taken as a delete
			// confirmation.
			confirmingDelete = false;
			midlet.showScreen(feedMenu);
		} else if (command == midlet.okCommand) {
			if (screen == this) {
				feedTitle = this.getString(this.getSelectedIndex());
				feedId = ((Integer) midlet.feedsByName.get(feedTitle)).intValue();
				midlet.showScreen(buildFeedMenu());
			} else if (screen == feedMenu) {
				String option = feedMenu.getString(feedMenu.getSelectedIndex());
				// The feed is reloaded on each menu choice, so the action sees what is stored now
				// rather than an earlier copy.
				feed = FeedStore.loadFeed(feedId);

				if (option.equals(midlet.readActionLabel)) {
					midlet.showScreen(new ItemListScreen(midlet, this, feed));
				} else if (option.equals(midlet.updateLabel)) {
					updater.startUpdate(feed, this);
				} else if (option.equals(midlet.infoLabel)) {
					midlet.showScreen(buildInfoForm());
				} else if (option.equals(midlet.deleteLabel)) {
					confirmingDelete = true;
					midlet.showConfirm(midlet.confirmDeleteFeedPrompt, this,
							midlet.okCommand, midlet.cancelCommand);
				}
			} else if (confirmingDelete) {
				// Deletes the feed loaded when Delete was chosen, then rebuilds the list so its
				// title is gone.
				confirmingDelete = false;
				FeedStore.deleteFeed(feed);
				refreshFeedList();
				midlet.showScreen(this);
			} else {
				midlet.showScreen(feedMenu);
			}
		}
	}

	/**
	 * Reloads the titles into midlet.feedsByName and lists them. OK is offered only when feeds are
	 * listed, never for the placeholder entry.
	 */
	public void refreshFeedList() {
		midlet.feedsByName = FeedStore.loadFeedLookup();

		this.deleteAll();
		// Removing OK first means the placeholder never carries it; an OK on it would look up a
		// title the map does not hold.
		this.removeCommand(midlet.okCommand);

		if (midlet.feedsByName == null) {
			this.append(midlet.noFeedsLabel, null);
		} else {
			this.addCommand(midlet.okCommand);

			Enumeration titles = midlet.feedsByName.keys();
			while (titles.hasMoreElements()) {
				this.append((String) titles.nextElement(), null);
			}
		}
	}

	/**
	 * The menu is built once and reused; its title names the feed last chosen.
	 */
	public List buildFeedMenu() {
		if (feedMenu == null) {
			feedMenu = new List(midlet.feedLabel, List.IMPLICIT);
			feedMenu.append(midlet.readActionLabel, null);
			feedMenu.append(midlet.updateLabel, null);
			feedMenu.append(midlet.infoLabel, null);
			feedMenu.append(midlet.deleteLabel, null);
			feedMenu.addCommand(midlet.backCommand);
			feedMenu.addCommand(midlet.okCommand);
			feedMenu.setCommandListener(this);
		}

		feedMenu.setTitle(midlet.feedLabel + ": " + feedTitle);
		return feedMenu;
	}

	private Form buildInfoForm() {
		Form form = new Form(feed.getTitle());

		form.append(new StringItem(midlet.urlLabel, feed.getUrl()));
		form.append(new StringItem("Description:", feed.getDescription()));
		form.append(new StringItem("Last build:", feed.getLastBuild()));
		// A last update of 0 marks a feed that was never updated; otherwise the time elapsed since
		// then is shown.
		if (feed.getLastUpdate() == 0) {
			form.append(new StringItem("Updated:", "Never"));
		} else {
			form.append(new StringItem("Updated:", ItemListScreen.formatElapsed(
					feed.getLastUpdate(), System.currentTimeMillis())));
		}
		// The size gets a b suffix, so 2048 reads 2048b; the item count uses the id chosen from
		// the list.
		form.append(new StringItem("Downloaded:", feed.getLastSize() + "b"));
		form.append(new StringItem("Items:", "" + FeedStore.countItems(feedId)));

		form.addCommand(midlet.backCommand);
		// With this as listener, Back on the form falls to the last branch of the Back handling
		// and returns to the feed menu.
		form.setCommandListener(this);
		return form;
	}
}
