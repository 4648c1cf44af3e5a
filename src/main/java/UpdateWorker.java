/*
 * Downloads a feed over HTTP on its own thread, parses it as RSS with kXML, adds items whose
 * titles the feed does not already hold, and saves it through FeedStore. The constructor shows a
 * form with a Gauge. run moves the gauge through seven steps with setProgress, which also reports
 * a cancel so run can return early. Stored Last-Modified and ETag values make a conditional
 * request, so a 304 reply ends the update without parsing. Success, the caught errors and
 * cancellation all finish in showStatus, which swaps Stop for OK and hands the form to the
 * caller's listener.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

// A thread to do the updating
class UpdateWorker extends Thread {
	private RSSReaderMIDlet midlet;
	private Feed feed;
	private Hashtable existingItems;
	protected String statusMessage;
	protected Form updateForm;
	protected CommandListener listener;
	protected FeedUpdater handler;
	protected Gauge progressGauge;
	private boolean cancelled;
	/**
	 * Gauge maximum; it matches the last step, "Done" at 7.
	 */
	public int totalSteps;

	public UpdateWorker(FeedUpdater owner, Feed feed, RSSReaderMIDlet midlet,
			FeedUpdater handler, CommandListener caller) {
		totalSteps = 7;
		cancelled = false;
		statusMessage = null;

		this.feed = feed;
		// Must follow the feed assignment, because loadExistingItems reads this.feed.
		this.existingItems = loadExistingItems();
		this.handler = handler;
		this.listener = caller;
		this.midlet = midlet;

		updateForm = new Form("Updating");

		progressGauge = new Gauge("Init", false, this.totalSteps, 0);
		updateForm.append(progressGauge);
		updateForm.addCommand(this.midlet.stopCommand);

		updateForm.setCommandListener(this.handler);

		this.midlet.showScreen(updateForm);
	}

	public void run() {
		HttpConnection hs = null;
		InputStream is = null;

		try {
			int itemCount = 0;
			// Local count, copied to the handler only once the feed has been saved.
			int newItemCount = 0;

			if (setProgress("Setting up", 1)) {
				return;
			}
			hs = (HttpConnection) Connector.open(feed.getUrl(), Connector.READ_WRITE,
					false);

			// Conditional headers are sent only when a Last-Modified value was stored by an
			// earlier update.
			if (!feed.getLastModified().equals("")) {
				hs.setRequestMethod(HttpConnection.GET);
				hs.setRequestProperty("If-Modified-Since", feed.getLastModified());
				hs.setRequestProperty("If-None-Match", feed.getEtag());
			}

			if (setProgress("Connecting", 2)) {
				return;
			}

			is = hs.openInputStream();

			if (setProgress("Connected", 3)) {
				return;
			}

			KXmlParser parser = new KXmlParser();
			parser.setInput(new InputStreamReader(is));
			// On 304 Not Modified the message is shown with the gauge left at 3, and the feed is
			// neither parsed nor saved.
			if (hs.getResponseCode() == HttpConnection.HTTP_NOT_MODIFIED) {
				statusMessage = feed.getTitle() + " has not changed since "
						+ " last update.\n";
				statusMessage += "(Feed was not downloaded)";
				showStatus();
				return;
			}

			feed.setLastModified(hs.getHeaderField("Last-Modified"));
			feed.setEtag(hs.getHeaderField("ETag"));
			// getLength gives -1 when the server sends no length; that later produces "Unknown
			// download size".
			feed.setLastSize(hs.getLength());

			if (setProgress("Reading feed", 4)) {
				return;
			}
			// Get rss
			parser.nextTag();
			// Get channel
			parser.nextTag();

			// Get channel description
			parser.nextTag();

			// Scans the channel's metadata until the first item start tag or the document end. A
			// channel title is taken only if the feed has none yet, so a title the user typed is
			// kept.
			while (true) {
				if (FeedUpdater.itemTag.equals(parser.getName())
						|| parser.getEventType() == KXmlParser.END_DOCUMENT) {
					break;
				}

				if (parser.getEventType() == KXmlParser.START_TAG) {
					if (FeedUpdater.lastBuildDateTag.equals(parser.getName())
							|| FeedUpdater.dcDateTag.equals(parser.getName())) {
						feed.setLastBuild(parser.nextText());
					} else if (FeedUpdater.descriptionTag.equals(parser.getName())) {
						feed.setDescription(parser.nextText());
					} else if (FeedUpdater.titleTag.equals(parser.getName())
							&& feed.getTitle().equals("")) {
						feed.setTitle(parser.nextText());
					}
				}

				parser.next();
			}

			long time = System.currentTimeMillis();
			
			if (setProgress("Reading items", 5)) {
				return;
			}
			while (true) {// Reads all items
				// Each item must open with an item tag. Its children must hold only text, because
				// nextText is used; unknown child tags are read and skipped.
				parser.require(KXmlParser.START_TAG, null, FeedUpdater.itemTag);

				RssItem item = new RssItem();
				while (parser.nextTag() != KXmlParser.END_TAG) {
					parser.require(KXmlParser.START_TAG, null, null);
					String name = parser.getName();
					String value = parser.nextText();

					if (FeedUpdater.pubDateTag.equals(name)) { // Read published time
						item.setPublished(value);
					} else if (FeedUpdater.titleTag.equals(name)) { // Get title
						item.setTitle(value);
					} else if (FeedUpdater.descriptionTag.equals(name)) { // Get body
						item.setDescription(value);
					}

					// Require the end of this tag
					parser.require(KXmlParser.END_TAG, null, name);
				}

				// End the item tag
				parser.require(KXmlParser.END_TAG, null, FeedUpdater.itemTag);

				// If the title was found, save the item
				if (!item.getTitle().equals("")) {
					itemCount++;
					// New items get timestamps that fall in document order. For example, with time
					// 1000 the first titled item gets 999 and the third gets 997. itemCount
					// includes ignored items, so gaps can appear.
					if (existingItems.get(item.getTitle()) == null) {
						newItemCount++;
						item.setTimestamp(time - itemCount);
						
						feed.addItem(item);
					}
				}

				// Continue only if another item tag follows
				if (parser.nextTag() == KXmlParser.END_TAG
						|| !FeedUpdater.itemTag.equals(parser.getName())) {
					break;
				}
			}
			
			if (setProgress("Saving feed", 6)) {
				return;
			}
			// Uses the time captured before the items were read, which is the same base as their
			// timestamps.
			feed.setLastUpdate(time);
			FeedStore.saveFeed(feed);
			
			statusMessage = "Updated " + feed.getTitle() + " with "
					+ newItemCount + " new items (" + (itemCount - newItemCount)
					+ " ignored)\n";
			if (feed.getLastSize() > 0)
				statusMessage += "Downloaded " + feed.getLastSize() + "b";
			else
				statusMessage += "Unknown download size";
			
			handler.newItemCount = newItemCount;
			
			setProgress("Done", 7);
			showStatus();
		} catch (IllegalArgumentException e) {
			statusMessage = feed.getUrl() + "\nis an illegal URL";
			showStatus();
		} catch (XmlPullParserException e) {
			statusMessage = "Error while parsing rss at\n" + feed.getUrl();
			showStatus();
		} catch (Exception e) {
			statusMessage = "Error while connecting to\n" + feed.getUrl();
			showStatus();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
			try {
				if (hs != null) {
					hs.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns true once cancelled and leaves the gauge alone, so run must return right away.
	 */
	private boolean setProgress(String status, int value) {
		if (!cancelled) {
			progressGauge.setLabel(status);
			progressGauge.setValue(value);
		}
		return cancelled;
	}

	private void showStatus() {
		updateForm.append(statusMessage);
		updateForm.removeCommand(midlet.stopCommand);
		updateForm.addCommand(midlet.okCommand);

		// From here on OK goes to the caller's listener instead of FeedUpdater, so it no longer
		// cancels.
		updateForm.setCommandListener(listener);

		midlet.showScreen(updateForm);
	}

	private Hashtable loadExistingItems() {
		if (this.feed == null) {
			return null;
		}

		int count = feed.getItemCount();
		Hashtable hash = new Hashtable(count);

		for (int i = 0; i < count; i++) {
			RssItem item = feed.getItem(i);

			// Keyed by title, the same key run checks for duplicates; when titles repeat, the
			// later item replaces the earlier.
			hash.put(item.getTitle(), item);
		}

		return hash;
	}

	/**
	 * Called from FeedUpdater's listener. run notices the flag only at its next setProgress call,
	 * so a blocking network or parse call keeps going until it returns.
	 */
	protected void cancel() {
		cancelled = true;
		statusMessage = "Interrupted";
		showStatus();
	}
}
