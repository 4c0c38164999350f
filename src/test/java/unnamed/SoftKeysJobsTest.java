/*
 * Runs on a fresh home so GdiStorage holds no soft keys and the learning wizard can be tested.
 * NAME_ASCENDING makes job14 run before job15, which is needed because job15 ends the MIDlet. Both
 * tests share one app and its stored keys.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.torvibex.GDI.SoftKeyState;

/** Jobs 14 and 15 on a fresh home, where the soft keys start unknown. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoftKeysJobsTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();
	static EvriVo app;

	@BeforeClass
	public static void start() {
		app = Phone.start(home.getRoot(), null);
		assertTrue(Phone.await(() -> Phone.state(app) instanceof SearchScreen));
	}

	/** Job 14: an unknown key opens the wizard, left then right soft key are learnt, saved and used by every menu. */
	@Test
	public void job14SoftKeys() throws Exception {
		assertFalse(SoftKeyState.isReady());
		// While the soft keys are unknown, this unlisted key code is enough to open the wizard.
		Phone.key(-12);
		assertTrue(Phone.state(app) instanceof WizardScreen);
		Phone.key(Phone.SOFT1);
		assertTrue(SoftKeyState.hasLeftKey() && !SoftKeyState.hasRightKey());
		Phone.key(Phone.SOFT2);
		assertTrue(Phone.state(app) instanceof SearchScreen);
		assertEquals(Phone.SOFT1, SoftKeyState.leftKeyCode);
		assertEquals(Phone.SOFT2, SoftKeyState.rightKeyCode);
		RecordStore rs = RecordStore.openRecordStore("GdiStorage", false);
		// Each code is stored as a four-byte big-endian int: -6 is FF FF FF FA, which is -1, -1,
		// -1, -6 as signed bytes, followed in the same way by -7.
		assertArrayEquals(new byte[] { -1, -1, -1, -6, -1, -1, -1, -7 }, rs.getRecord(1));
		rs.closeRecordStore();
		Phone.keys(new int[] { Phone.DOWN, Phone.FIRE });
		assertTrue(Phone.await(() -> Phone.state(app) instanceof DictionaryScreen));
		Phone.key(Phone.RIGHT);
		// Only buttons that currently have a menu item are checked; slot 0 must carry the left
		// code and every other slot the right one.
		for (Enumeration e = commands(); e.hasMoreElements();) {
			MenuButton b = (MenuButton) e.nextElement();
			if (b.menuItem != null)
				assertEquals(b.slot == 0 ? Phone.SOFT1 : Phone.SOFT2, b.menuItem.keyCode);
		}
		Phone.key(Phone.SOFT2);
		assertTrue(Phone.state(app) instanceof SearchScreen);
		// The sequence *302# reopens the wizard even though the keys are known; teaching the same
		// keys again returns to search.
		Phone.keys(new int[] { '*', '3', '0', '2', '#' });
		assertTrue(Phone.state(app) instanceof WizardScreen);
		Phone.keys(new int[] { Phone.SOFT1, Phone.SOFT2 });
		assertTrue(Phone.state(app) instanceof SearchScreen);
	}

	/**
	 * Reads the main screen's private commands table from UiController, whose values are the
	 * MenuButtons.
	 */
	static Enumeration commands() throws Exception {
		java.lang.reflect.Field f = com.torvibex.uicontroller.UiController.class.getDeclaredField("commands");
		f.setAccessible(true);
		return ((java.util.Hashtable) f.get(app.mainScreen)).elements();
	}

	/** Job 15: Exit, the last item of the right soft key's menu, ends the MIDlet through destroyApp. */
	@Test
	public void job15Exit() {
		// SOFT2 opens the right menu, and UP from the opening selection reaches Exit, the last
		// item.
		Phone.keys(new int[] { Phone.SOFT2, Phone.UP, Phone.FIRE });
		assertTrue(Phone.state(app) instanceof ExitHandler);
		// The emulator prints notifyDestroyed, and the current MIDlet no longer being app confirms
		// that it ended.
		assertTrue(Phone.printed().contains("notifyDestroyed"));
		assertNotSame(app, MIDletBridge.getCurrentMIDlet());
	}
}
