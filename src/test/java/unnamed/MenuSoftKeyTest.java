/*
 * Exercises MenuBar slot placement through MenuButton and the soft-key codes that SoftKeyState
 * keeps, calling them directly rather than through screens. The MIDlet is started once so that the
 * emulator's display and RMS exist. The private static methods of SoftKeyState are reached through
 * call.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.MenuItem;
import com.torvibex.GDI.SoftKeyState;
import com.torvibex.GDI.Widget;

/** Menu slots and submenus, and the stored soft keys. */
public class MenuSoftKeyTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void start() {
		Phone.start(home.getRoot(), null);
	}

	/**
	 * Invokes with a null receiver, so only static methods work, and types must match the declared
	 * parameter list exactly.
	 */
	static void call(String name, Class<?>[] types, Object... args) throws Exception {
		Method m = SoftKeyState.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		m.invoke(null, args);
	}

	/**
	 * The priority is passed as both the first and fourth constructor argument and also gives the
	 * label, such as "b1".
	 */
	static MenuButton button(int slot, int priority) {
		return new MenuButton(priority, "b" + priority, slot, priority, 0);
	}

	/** A free slot takes the item, a collision makes a submenu behind the menu icon, the last one left returns to the slot. */
	@Test
	public void slotsAndSubmenus() {
		MenuBar bar = new MenuBar(new Widget(null, 0, 0, 176, 220), Graphics.BOTTOM | Graphics.LEFT);
		// a, b and c compete for slot 0 with priorities 1, 0 and 2; r and s compete for slot 1.
		MenuButton a = button(0, 1), b = button(0, 0), c = button(0, 2), r = button(1, 0), s = button(1, 1);
		MenuButton.placeItem(a, bar);
		MenuButton.placeItem(r, bar);
		MenuItem[] items = bar.getItems();
		assertSame(a.menuItem, items[0]);
		assertEquals(SoftKeyState.leftKeyCode, a.menuItem.keyCode);
		assertEquals(SoftKeyState.rightKeyCode, r.menuItem.keyCode);
		// b and c collide with a, and s collides with r, so both slots switch to a menu icon.
		MenuButton.placeItem(b, bar);
		MenuButton.placeItem(c, bar);
		MenuButton.placeItem(s, bar);
		MenuButton.placeItem(button(2, 0), bar);
		MenuItem icon = items[0];
		assertTrue(icon != a.menuItem && icon != b.menuItem && icon != c.menuItem);
		assertEquals(SoftKeyState.leftKeyCode, icon.keyCode);
		assertTrue(items[1] != icon && items[1] != r.menuItem && items[1] != s.menuItem);
		assertEquals(SoftKeyState.rightKeyCode, items[1].keyCode);
		assertEquals(3, bar.getSubItems()[0].size());
		// b was placed after a but sits first, so the submenu is not kept in insertion order.
		assertSame(b.menuItem, bar.getSubItems()[0].elementAt(0));
		// With two items left the icon stays. Removing c leaves only a, which returns to slot 0,
		// and the submenu becomes null.
		MenuButton.removeItem(b, bar);
		assertSame(icon, items[0]);
		MenuButton.removeItem(c, bar);
		assertSame(a.menuItem, items[0]);
		assertNull(bar.getSubItems()[0]);
		MenuButton.removeItem(a, bar);
		assertNull(items[0]);
	}

	/** setKeys is kept in RMS and read back; key names teach soft keys, never navigation or digit keys. */
	@Test
	public void storedSoftKeys() throws Exception {
		Class<?>[] none = {}, named = { String.class, int.class, int.class };
		SoftKeyState.setKeys(-21, -22);
		// Clearing the fields in memory before loadKeys shows that the values come back from
		// storage.
		SoftKeyState.leftKeyCode = SoftKeyState.rightKeyCode = 0;
		call("loadKeys", none);
		assertEquals(-21, SoftKeyState.leftKeyCode);
		assertEquals(-22, SoftKeyState.rightKeyCode);
		// None of these is taken: a name paired with game action LEFT, a digit code ('5'), and a
		// name that is not a soft-key name.
		call("onKeyName", named, "Soft Left", -30, Canvas.LEFT);
		call("onKeyName", named, "Soft1", (int) '5', 0);
		call("onKeyName", named, "Right", -31, 0);
		assertEquals(-21, SoftKeyState.leftKeyCode);
		assertEquals(-22, SoftKeyState.rightKeyCode);
		// Upper-case SOFT1 and the name Selection Right are both accepted.
		call("onKeyName", named, "SOFT1", -40, 0);
		call("onKeyName", named, "Selection Right", -41, 0);
		assertEquals(-40, SoftKeyState.leftKeyCode);
		assertEquals(-41, SoftKeyState.rightKeyCode);
		call("onKeyName", named, "Soft Left", -42, 0);
		call("onKeyName", named, "soft 2", -43, 0);
		// Clearing and reloading again shows that learning by name also saves the codes.
		SoftKeyState.leftKeyCode = SoftKeyState.rightKeyCode = 0;
		call("loadKeys", none);
		assertEquals(-42, SoftKeyState.leftKeyCode);
		assertEquals(-43, SoftKeyState.rightKeyCode);
	}
}
