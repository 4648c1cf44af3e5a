/*
 * MIDlet entry point that holds the user-facing strings and the shared Command objects every
 * screen uses, and dispatches main-menu choices. The first startApp shows a splash form, then a
 * background thread switches to the main list. OK on the main list picks a screen by the selected
 * entry's text; the feed list, add-feed and clean-up screens are made once and reused, while the
 * memory and about forms are rebuilt each time. showConfirm, showScreen and showAlert let other
 * screens change the display, so they only work after startApp has set display.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class RSSReaderMIDlet extends MIDlet implements CommandListener
{
	/** Main menu */

	protected final String okLabel = "OK";
	protected final String exitLabel = "Exit";
	protected final String backLabel = "Back";
	protected final String readButtonLabel = "Read";
	protected final String cancelLabel = "Cancel";
	protected final String addLabel = "Add";
	protected final String stopLabel = "Stop";
	protected final String mainTitle = "Main";
	
	protected final String feedsMenuLabel= "RSS feeds";
	protected final String readFeedsLabel = "Read feeds";
	protected final String addFeedLabel = "Add feed";
	protected final String settingsLabel = "Settings";
	protected final String memoryLabel = "Memory";
	protected final String cleanUpLabel = "Clean up";
	protected final String aboutLabel = "About";
	
	// Add feed menu
	protected final String addUrlLabel = "Add URL";
	protected final String browseFeedsLabel = "Browse feeds";
	
	// Feedlist screen
	protected final String feedLabel = "Feed";
	protected final String readActionLabel = "Read";
	protected final String updateLabel = "Update";
	protected final String infoLabel = "Info";
	
	// Update screen
	protected final String someFeedsLabel = "Some feeds";
	protected final String updatingLabel = "Updating";
	
	// Clean up menu
	protected final String allFeedsLabel = "All feeds & items";
	protected final String allItemsLabel = "All items";
	protected final String loadingItemsLabel = "Loading items";
	protected final String deleteItemsLabel = "Delete items";
	
	protected final String deleteLabel = "Delete";
	protected final String deletedTitle = "Deleted";
	
	protected final String olderThanDayLabel = "Items >1 day old";
	protected final String olderThanTwoDaysLabel = "Items >2 days old";
	protected final String olderThanWeekLabel = "Items >1 week old";
	
	protected final String confirmDeleteAllPrompt = "Are you sure you want to delete all feeds and items?";
	protected final String confirmDeleteItemsPrompt = "Are you sure you want to delete all items?";
	protected final String confirmDeleteSelectedPrompt = "Are you sure you want to delete these items?";
	protected final String confirmDeleteFeedPrompt = "Are you sure you want to delete this feed?";
	
	protected final String noFeedsLabel = "(No feeds added)";
	
	protected final String confirmLabel = "Confirm";
	
	protected final String httpPrefix = "http://";
	protected final String urlLabel = "Url:";
	protected final String titleLabel = "Title:";
	
	protected final String logoPath = "/images/rss3.png";
	protected final String starPath = "/images/star1.png";
	protected final String feedStorePath = "/text/feeds.datastream";
	protected final int splashDelayMillis = 1500;
	protected final int defaultLimit = 10;
	
	// About screen
	protected final String appName = "RSSReader";
	protected final String tagline = "Read RSS feeds anywhere!";
	protected final String aboutText = "Created by:\nJane Doe\nauthor@reader.example\nhttp://www.reader.example/rssr/\n\n"
	  +"This work is licensed under the GPL. To view a copy of this license, visit http://www.gnu.org/licenses/gpl.txt\n"
	  +"RSSReader is using kXML2 2.1.7 released under BSD license.\nhttp://www.kxml.org/";
	
	// Error messages
	protected final String feedFileErrorLabel = "Feed file error";
	
	// Menus
	protected Command okCommand = new Command( okLabel, Command.OK, 1);
	protected Command backCommand = new Command( backLabel, Command.BACK, 1);
	protected Command cancelCommand = new Command( cancelLabel, Command.CANCEL, 1);
	protected Command exitCommand = new Command( exitLabel, Command.EXIT, 1);
	protected Command stopCommand = new Command( stopLabel, Command.STOP, 1);
	
	/**
	 * Loaded from FeedStore once, in the constructor.
	 */
	protected Hashtable feedsByName;
	
	// Logic
	
	private Display display;
	private List mainList;
	private FeedListScreen feedListScreen;
	/**
	 * Made on first use and then reused, so its pending delete state lasts across visits.
	 */
	private CleanUpMenu cleanUpScreen = null;
	private AddFeedScreen addFeedScreen = null;
	
	protected Image starImage;
	
	/** Constructor */
	public RSSReaderMIDlet() {
		try {
			// starImage is null when the image can't be loaded, so code using it must allow null.
			this.starImage = Image.createImage( this.starPath);
		}
		catch (IOException e){
			this.starImage = null;
		}
		
		this.feedsByName = FeedStore.loadFeedLookup();
		mainList = this.getMainList();
	}

	protected void startApp() throws MIDletStateChangeException	{
		
		// display is null only on the first start; a later startApp goes straight to the main list
		// without the splash.
		if( display == null) {
			display = Display.getDisplay( this);
			display.setCurrent( this.createSplashForm());
			// The splash form stays current for splashDelayMillis (1500 ms). The wait runs on a
			// thread of its own, since startApp may be called on the thread that paints the screen.
			new Thread() {
				public void run() {
					try	{
						Thread.sleep(splashDelayMillis );
					}
					catch(Exception e){
						e.printStackTrace();
					}
					// Runs on the background thread after the 1500 ms wait and calls the outer
					// getMainList.
					display.setCurrent( getMainList());
				}
			}.start();
		}
		else
			display.setCurrent( this.getMainList());
	}
	
	protected void pauseApp() {

	}
	
	protected void destroyApp(boolean unconditional) {

	}
	
	/** Command Listener */
	
	public void commandAction( Command cmd, Displayable screen) {

		if( cmd == exitCommand) {
			destroyApp( false);
			notifyDestroyed();
		}
		else if( cmd == backCommand)
			this.display.setCurrent( this.getMainList());
		
		else if( cmd == okCommand) {
			// The choice is matched by its label text, so these comparisons must use the same
			// strings appended in getMainList.
			String selected = this.mainList.getString(this.mainList.getSelectedIndex());

			if( selected.equals( readFeedsLabel)) {
				// The first visit builds the screen; later visits refresh its list before showing
				// it.
				if( feedListScreen == null)
					feedListScreen = new FeedListScreen( this);
				else
					feedListScreen.refreshFeedList();
				this.display.setCurrent( feedListScreen);
			}
			else if( selected.equals( addFeedLabel)) {
				if( addFeedScreen == null)
					addFeedScreen = new AddFeedScreen( this);
				this.display.setCurrent( addFeedScreen);
			}
			else if( selected.equals(settingsLabel)) {
			}
			else if( selected.equals( memoryLabel)) {
				// A new form each time, so storage figures reflect the latest FeedStore state.
				this.display.setCurrent( this.createMemoryForm());
			}
			else if( selected.equals( cleanUpLabel)) {
				if( cleanUpScreen == null)
					cleanUpScreen = new CleanUpMenu(this);
				this.display.setCurrent( cleanUpScreen);
			}
			else if( selected.equals( aboutLabel)) {
				this.display.setCurrent( this.createAboutForm());
			}
		}
		
	}
	
	/**
	 * Builds the list on first call and returns the same instance afterwards. Its entries must
	 * match the labels checked in commandAction.
	 */
	public List getMainList() {
		if( this.mainList == null) {
			this.mainList = new List( mainTitle, List.IMPLICIT);

			this.mainList.append( readFeedsLabel, null);
			this.mainList.append( addFeedLabel, null);
			this.mainList.append( memoryLabel, null);
			this.mainList.append( cleanUpLabel, null);
			this.mainList.append( aboutLabel, null);
			
			this.mainList.addCommand( exitCommand);
			this.mainList.addCommand( okCommand);
			this.mainList.setCommandListener( this);
		}
		return mainList;
	}

	/**
	 * Returns null if the logo can't be read.
	 */
	public Form createSplashForm() {
		try {
			Image image = Image.createImage( logoPath);
			ImageItem item = new ImageItem( tagline,
				image, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE, appName);
			Form form = new Form("");
			form.append(item);
			return form;
		}
		catch(IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public Form createMemoryForm() {
		Form form = new Form( memoryLabel);
		form.append( FeedStore.getStorageInfo());
		
		form.addCommand(backCommand);
		form.setCommandListener( this);
		
		return form;
	}
	
	public Form createAboutForm() {
		// getAppProperty returns null when MIDlet-Version is absent, and concatenation then shows
		// the text "null".
		StringItem stringItem = new StringItem(
			"RSSReader v"+this.getAppProperty("MIDlet-Version")+"\n",
			this.aboutText);
		Form form = new Form( appName+" v"+this.getAppProperty("MIDlet-Version") );
		form.append( stringItem );
		form.addCommand( backCommand );
		form.setCommandListener( this);
		return form;
	}
	
	/**
	 * OK and Cancel go to caller, which must itself record which action the form is confirming.
	 */
	protected void showConfirm( String question, CommandListener caller, Command okCommand, Command cancelCommand) {
		Form form = new Form( "Confirm");
		form.append( question);
		form.addCommand( okCommand);
		form.addCommand( cancelCommand);
		form.setCommandListener(caller);
		this.showScreen( form);
	}
	
	protected void showScreen( Displayable next) {
		this.display.setCurrent( next);
	}
	
	/**
	 * The alert shows first; when it is dismissed, next becomes the current screen.
	 */
	protected void showAlert( Alert alert, Displayable next) {
		this.display.setCurrent( alert, next);
	}
	
}
