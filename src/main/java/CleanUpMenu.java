/*
 * A five-entry clean-up list whose deletions take two OK presses: the first records the chosen
 * entry in pendingAction and opens a confirmation form, and the second runs the matching FeedStore
 * deletion. The confirmation form sends its OK and Cancel back to this same listener, so the
 * stored state tells the two presses apart. The deletion's returned message is shown in an alert
 * that goes back to this list.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class CleanUpMenu extends List implements CommandListener {
	
	/**
	 * pendingAction holds one of these values, and stateNone means no confirmation is outstanding.
	 */
	private final int stateNone = 0;
	private final int stateDeleteAllFeeds = 1;
	private final int stateDeleteAllItems = 2;
	private final int stateOlderThanDay = 3;
	private final int stateOlderThanTwoDays = 4;
	private final int stateOlderThanWeek = 5;

	private RSSReaderMIDlet midlet;
	private int pendingAction;
	
	public CleanUpMenu( RSSReaderMIDlet midlet) {
		super( midlet.deleteLabel, List.IMPLICIT);
		this.midlet = midlet;
		this.addCommand( this.midlet.backCommand);
		this.addCommand( this.midlet.okCommand);
		this.setCommandListener(this);
		this.pendingAction = stateNone;
		
		this.append( this.midlet.allFeedsLabel, null);
		this.append( this.midlet.allItemsLabel, null);
		this.append( this.midlet.olderThanDayLabel, null);
		this.append( this.midlet.olderThanTwoDaysLabel, null);
		this.append( this.midlet.olderThanWeekLabel, null);
	}

	/**
	 * Handles commands from this list and also from the confirmation form, because showConfirm
	 * makes this object that form's listener.
	 */
	public void commandAction( Command cmd, Displayable next) {
		
		if( cmd == this.midlet.backCommand)
			this.midlet.showScreen(this.midlet.getMainList());
			
		else if( cmd == this.midlet.cancelCommand) {
			// Cancel clears the pending choice, so the next OK reads the list selection again.
			this.midlet.showScreen(this);
			this.pendingAction = this.stateNone;
		}
		else if( cmd == this.midlet.okCommand) {
			
			// While the confirmation form is up, the list keeps its selection, so this label is
			// still the entry that started the action.
			String commandLabel = this.getString(this.getSelectedIndex());
			Alert alert = null;
			String message = null;
			
			// The alert is built only when a deletion is about to run, and it stays until the user
			// dismisses it.
			if( this.pendingAction != this.stateNone) {
				alert = new Alert( this.midlet.deletedTitle);
				alert.setTimeout( Alert.FOREVER);
				alert.setType( AlertType.INFO);
			}
				
			// Pending actions are checked before labels, so an OK from the confirmation form
			// deletes rather than prompting again. Cutoffs are now minus a span: 86400000 ms is
			// 24*60*60*1000 (one day), 172800000 is two days and 604800000 is seven days.
			if( this.pendingAction == this.stateDeleteAllFeeds)
				message = FeedStore.clearAll();
			
			else if( this.pendingAction == this.stateDeleteAllItems)
				message = FeedStore.clearItems();
			
			else if( this.pendingAction == this.stateOlderThanDay)
				message = FeedStore.deleteItems(new ItemFilter(
						ItemFilter.NO_ID, System.currentTimeMillis()-86400000l,
						ItemFilter.MODE_ALL));
			
			else if( this.pendingAction  == this.stateOlderThanTwoDays)
				message = FeedStore.deleteItems(new ItemFilter(
						ItemFilter.NO_ID, System.currentTimeMillis()-172800000l,
						ItemFilter.MODE_ALL));
			
			else if( this.pendingAction == this.stateOlderThanWeek)
				message = FeedStore.deleteItems(new ItemFilter(
						ItemFilter.NO_ID, System.currentTimeMillis()-604800000l,
						ItemFilter.MODE_ALL));

			else if( commandLabel.equals(this.midlet.allFeedsLabel)) {
				// The state is set before the form is shown, so the next OK knows what to delete.
				this.pendingAction = this.stateDeleteAllFeeds;
				this.midlet.showConfirm(midlet.confirmDeleteAllPrompt, this, midlet.okCommand, midlet.cancelCommand);
			}
			
			else if( commandLabel.equals(this.midlet.allItemsLabel)) {
				this.pendingAction = this.stateDeleteAllItems;
				this.midlet.showConfirm(midlet.confirmDeleteItemsPrompt, this, midlet.okCommand, midlet.cancelCommand);
			}
			
			else if( commandLabel.equals(this.midlet.olderThanDayLabel)) {
				this.pendingAction = this.stateOlderThanDay;
				this.midlet.showConfirm(midlet.confirmDeleteSelectedPrompt, this, midlet.okCommand, midlet.cancelCommand);
			}
			
			else if( commandLabel.equals(this.midlet.olderThanTwoDaysLabel)) {
				this.pendingAction = this.stateOlderThanTwoDays;
				this.midlet.showConfirm(midlet.confirmDeleteSelectedPrompt, this, midlet.okCommand, midlet.cancelCommand);
			}
			
			else if( commandLabel.equals(this.midlet.olderThanWeekLabel)) {
				this.pendingAction = this.stateOlderThanWeek;
				this.midlet.showConfirm(midlet.confirmDeleteSelectedPrompt, this, midlet.okCommand, midlet.cancelCommand);
			}
			
			// message is set only when a deletion ran; the state then resets and the alert returns
			// to this list once dismissed.
			if( message != null) {
				this.pendingAction = this.stateNone;
				alert.setString(message);
				this.midlet.showAlert(alert, this);
			}
		}
	}
}
