import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the real RSSReaderMIDlet in MicroEmulator without a window, once per test JVM, and gives
 * commands to its screens as the phone's keys do.
 */
public abstract class PhoneTest {

	protected static RSSReaderMIDlet midlet;

	@Before
	public void startPhone() throws Exception {
		if (midlet == null) {
			System.setProperty("java.awt.headless", "true");
			File jad = new File(PhoneTest.class.getResource("/RSSReader.jad").toURI());
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"--propertiesjad", jad.getPath(), "RSSReaderMIDlet" });
			midlet = (RSSReaderMIDlet) MIDletBridge.getCurrentMIDlet();
			// the splash shows first, then the main menu
			waitFor(midlet.mainTitle);
		}
		MIDletBridge.getRecordStoreManager().deleteStores();
		midlet.showScreen(midlet.getMainList());
		waitFor(midlet.mainTitle);
	}

	protected static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits, with a bound, for a screen with this title to become current. */
	protected static Displayable waitFor(String title) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Displayable screen = current();
			if (screen != null && title.equals(screen.getTitle())) {
				return screen;
			}
			Thread.sleep(50);
		}
		fail("expected the screen " + title + " but " + current().getTitle() + " is current");
		return null;
	}

	/** Waits, with a bound, for the current form to show this text. */
	protected static void waitForText(String part) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (current() instanceof Form && text((Form) current()).indexOf(part) >= 0) {
				return;
			}
			Thread.sleep(50);
		}
		fail("no form shows " + part);
	}

	/** The command goes to the current screen's listener, as a soft key sends it. */
	protected static void press(Command command) {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(command, current());
	}

	/** Presses the current screen's command that shows this label, as its soft key does. */
	protected static void press(String label) {
		Vector commands = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI()
				.getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label)) {
				press(command);
				return;
			}
		}
		fail("no command " + label + " on " + current().getTitle());
	}

	/** Moves the current list's selection to the row. */
	protected static void select(String row) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(row)) {
				list.setSelectedIndex(i, true);
				return;
			}
		}
		fail("no row " + row + " in " + list.getTitle());
	}

	protected static void choose(String row, Command command) {
		select(row);
		press(command);
	}

	protected static String rows(List list) {
		String rows = "";
		for (int i = 0; i < list.size(); i++) {
			rows += list.getString(i) + "\n";
		}
		return rows;
	}

	protected static String text(Form form) {
		String text = "";
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof StringItem) {
				StringItem item = (StringItem) form.get(i);
				text += (item.getLabel() == null ? "" : item.getLabel() + " ") + item.getText() + "\n";
			}
		}
		return text;
	}

	/** Stores a feed and its items as the program does, and returns its record id. */
	protected static int storeFeed(String title, String url, String[] itemTitles, long timestamp) {
		Feed feed = new Feed();
		feed.setTitle(title);
		feed.setUrl(url);
		FeedStore.saveFeed(feed);
		for (int i = 0; i < itemTitles.length; i++) {
			RssItem item = new RssItem();
			item.setTitle(itemTitles[i]);
			item.setDescription(itemTitles[i] + " text");
			// earlier items are newer, as an update stamps them
			item.setTimestamp(timestamp - i);
			feed.addItem(item);
		}
		return FeedStore.saveFeed(feed);
	}

	protected static void assertShows(String part, String text) {
		assertTrue("expected " + part + " in:\n" + text, text.indexOf(part) >= 0);
	}
}
