/*
 * Offers two ways to add feeds: typing a title and URL into a form, or ticking entries in a list
 * read from a bundled resource. New feeds are stored through FeedStore. One command listener
 * serves the menu, the form and the browse list, and the integer state tells it which view is
 * showing so Back, OK and Add act on the right one. The form and the list are built on first use
 * and then reused. Titles already in the store are skipped, and the outcome is shown in an alert
 * that returns to this menu.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

// The screen to add feeds
public class AddFeedScreen extends List implements CommandListener {

	private RSSReaderMIDlet midlet;
	private Command addCommand;
	private Form addUrlForm;
	private List feedList;
	private Hashtable feedUrls;

	/**
	 * Current view: stateIdle for this menu, stateAddUrl for the form, stateBrowse for the
	 * multi-select list; every Add resets it to stateIdle.
	 */
	private int state;
	private int stateIdle = 0;
	private int stateAddUrl = 1;
	private int stateBrowse = 2;

	public AddFeedScreen(RSSReaderMIDlet midlet) {
		super("Add feed", List.IMPLICIT);

		this.midlet = midlet;
		addCommand = new Command("Add", Command.OK, 1);

		this.addCommand(midlet.backCommand);
		this.addCommand(midlet.okCommand);

		this.setCommandListener(this);

		state = stateIdle;
		append("Add URL", null);
		append("Browse feeds", null);
	}

	/**
	 * OK acts only from the menu and picks the view by the selected entry's text, so these strings
	 * must match the ones appended in the constructor.
	 */
	public void commandAction(Command command, Displayable screen) {
		if (command == midlet.backCommand) {
			if (state == stateIdle) {
				midlet.showScreen(midlet.getMainList());
			} else {
				state = stateIdle;
				midlet.showScreen(this);
			}
		} else if (command == midlet.okCommand) {
			if (state == stateIdle) {
				String option = this.getString(this.getSelectedIndex());

				if (option.equals("Add URL")) {
					state = stateAddUrl;
					midlet.showScreen(buildAddUrlForm());
				} else if (option.equals("Browse feeds")) {
					state = stateBrowse;
					midlet.showScreen(buildBrowseList());
				}
			}
		} else if (command == addCommand) {
			// Counts stored feeds; in form mode -1 marks a title that already exists, so the alert
			// can tell that case from a plain zero.
			int adds = 0;

			if (state == stateAddUrl) {
				// Reloaded on each Add so that feeds saved by earlier adds count as taken; a null
				// lookup (empty store or load error) lets any title through.
				midlet.feedsByName = FeedStore.loadFeedLookup();
				
				// Item 0 is the title field and item 1 the URL field, in the order buildAddUrlForm
				// appends them.
				String title = ((TextField) addUrlForm.get(0)).getString();
				if (midlet.feedsByName != null
						&& midlet.feedsByName.get(title) != null) {
					adds = -1;
				} else {
					String url = ((TextField) addUrlForm.get(1)).getString();
	
					Feed feed = new Feed();
					feed.setTitle(title);
					feed.setUrl(url);
					FeedStore.saveFeed(feed);
	
					adds++;
	
					// Reset Url form
					((TextField) addUrlForm.get(0)).setString("");
					((TextField) addUrlForm.get(1)).setString("http://");
				}

			} else if (state == stateBrowse) {
				midlet.feedsByName = FeedStore.loadFeedLookup();
				
				int count = feedList.size();
				for (int i = 0; i < count; i++) {
					if (feedList.isSelected(i)) {
						// Ticks are cleared as they are processed, so the list is blank when shown
						// again.
						feedList.setSelectedIndex(i, false);
						
						if (midlet.feedsByName == null ||
								midlet.feedsByName.get(feedList.getString(i)) == null) {
							Feed feed = new Feed();
							feed.setTitle(feedList.getString(i));
							feed.setUrl((String) feedUrls.get(feedList
									.getString(i)));
	
							FeedStore.saveFeed(feed);
							adds++;
						}
					}
				}

			}

			Alert alert;
			// For example, ticking three feeds of which one title is already stored gives adds 2
			// and the text "2 feed(s) were added"; browsing with nothing new leaves 0.
			if (adds > 0) {
				alert = new Alert("Added feed(s)",
						adds + " feed(s) were added", null, AlertType.INFO);
			} else if (adds == -1) {
				alert = new Alert("No feeds added",
						"A feed with that title already exists", null,
						AlertType.ERROR);
			} else {
				alert = new Alert("No feeds added", "No feeds were added",
						null, AlertType.ERROR);
			}
			alert.setTimeout(Alert.FOREVER);

			state = stateIdle;
			midlet.showAlert(alert, this);
		}
	}

	private Form buildAddUrlForm() {
		if (addUrlForm == null) {
			addUrlForm = new Form("Add URL");
			addUrlForm.addCommand(midlet.backCommand);
			addUrlForm.addCommand(addCommand);
			addUrlForm.setCommandListener(this);

			addUrlForm.append(new TextField("Title:", "",
					64, TextField.ANY));
			addUrlForm.append(new TextField("Url:", "http://",
					256, TextField.URL));
		}

		return addUrlForm;
	}

	/**
	 * The resource holds UTF string pairs (title, then URL) and ends with an empty title. Add is
	 * attached only if the whole file reads; otherwise the list shows an error entry and offers
	 * only Back. The list is cached either way, so the resource is read at most once.
	 */
	private List buildBrowseList() {
		if (feedList != null) {
			return feedList;
		}

		feedList = new List("Some feeds", List.MULTIPLE);
		feedList.addCommand(midlet.backCommand);
		feedList.setCommandListener(this);

		try {
			DataInputStream buffer = new DataInputStream(this.getClass()
					.getResourceAsStream("/text/feeds.datastream"));
			String title = buffer.readUTF();
			feedUrls = new Hashtable();

			while (!title.equals("")) {
				feedUrls.put(title, buffer.readUTF());
				feedList.append(title, null);
				title = buffer.readUTF();
			}

			buffer.close();

			feedList.addCommand(addCommand);
		} catch (Exception e) {
			e.printStackTrace();
			feedList.append("Feed file error", null);
		}
		return feedList;
	}
}
