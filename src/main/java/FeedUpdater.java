/*
 * Runs a feed update on an UpdateWorker thread and listens for the Stop command on the worker's
 * progress form, cancelling it. UpdateWorker reads the tag-name constants while parsing.
 * newItemCount is zeroed at each start, and the worker sets it only after an update has been
 * saved.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

// A class to update a feed
public class FeedUpdater implements CommandListener {
	protected static String itemTag = "item";
	protected static String channelTag = "channel";
	protected static String rssTag = "rss";
	protected static String pubDateTag = "pubDate";
	protected static String titleTag = "title";
	protected static String descriptionTag = "description";
	protected static String lastBuildDateTag = "lastBuildDate";
	protected static String dcDateTag = "dc:date";

	private RSSReaderMIDlet midlet;
	private UpdateWorker worker;
	protected int newItemCount;

	public FeedUpdater(RSSReaderMIDlet midlet) {
		this.midlet = midlet;
		newItemCount = 0;
	}

	protected void startUpdate(Feed feed, CommandListener caller) {

		newItemCount = 0;

		worker = new UpdateWorker(this, feed, midlet, this, caller);
		worker.start();
	}

	// The stop command.
	public void commandAction(Command command, Displayable screen) {
		// Any command sent to this listener cancels the worker created by the latest startUpdate,
		// so startUpdate must have run first.
		worker.cancel();
	}
}
