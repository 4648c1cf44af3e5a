import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet of the JVM, so it runs in a JVM of its own. */
public class ExitTest extends PhoneTest {

	@Test
	public void exitDestroysTheMIDlet() throws Exception {
		press(midlet.exitCommand);
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			Thread.sleep(50);
		}
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}
