/*
 * Drives one shared start of the MIDlet through the search screen's menu commands: history,
 * settings, the info and about pages, and help. Every test leaves the app back on SearchScreen so
 * that the next one can begin from the same state. The helpers are used by the other job tests as
 * well. field reads private state by reflection. choose finds a menu entry by its displayed title
 * and presses the keys that reach it. shown joins the text of the article on display.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.MenuItem;

/** Jobs 7, 8, 11, 12 and 13 from the search menu of one start; also the menu helpers the other job tests share. */
public class MenuJobsTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();
	/**
	 * The tests share this instance and the RMS under home, so history or settings stored by one
	 * test are still present in the next.
	 */
	static EvriVo app;

	@BeforeClass
	public static void start() {
		app = Phone.start(home.getRoot(), null);
	}

	/**
	 * getDeclaredField searches only c itself, so c must be the class that declares the field and
	 * not a subclass; otherwise NoSuchFieldException is thrown.
	 */
	static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Finds the MenuBar among the current state's own declared fields; if there are several, the
	 * last one wins. With no MenuBar field, bar stays null and the loop throws. Returns false
	 * without pressing anything when no item has the title, which lets a test assert that a
	 * command is absent.
	 */
	static boolean choose(EvriVo app, String title) throws Exception {
		Object state = Phone.state(app);
		MenuBar bar = null;
		for (Field f : state.getClass().getDeclaredFields())
			if (f.getType() == MenuBar.class)
				bar = (MenuBar) field(state, state.getClass(), f.getName());
		// Slot 0 is the left soft key and slot 1 the right. For example, a title at index 2 of
		// slot 1's submenu is reached by SOFT2, DOWN, DOWN, FIRE.
		for (int s = 0; s < 2; s++) {
			int key = s == 0 ? Phone.SOFT1 : Phone.SOFT2;
			// Compares the item's text, so the caller passes the localized title and not a string
			// key.
			if (bar.getItems()[s] != null && title.equals(field(bar.getItems()[s], MenuItem.class, "text"))) {
				Phone.key(key);
				return true;
			}
			Vector<?> v = bar.getSubItems()[s];
			for (int i = 0; v != null && i < v.size(); i++)
				if (title.equals(field(v.elementAt(i), MenuItem.class, "text"))) {
					Phone.key(key);
					for (int k = 0; k < i; k++)
						Phone.key(Phone.DOWN);
					Phone.key(Phone.FIRE);
					return true;
				}
		}
		return false;
	}

	/**
	 * The && short-circuits, so nothing is awaited when the title is missing; otherwise it waits
	 * up to five seconds for a state of class next.
	 */
	static boolean choose(EvriVo app, String key, Class<?> next) throws Exception {
		return choose(app, Strings.get(key)) && Phone.await(() -> next.isInstance(Phone.state(app)));
	}

	/**
	 * Joins the item texts with no separator, so a contains check can match across two items. A
	 * null document yields an empty string.
	 */
	static String shown(EvriVo app) throws Exception {
		StringBuilder b = new StringBuilder();
		LineBreaker doc = (LineBreaker) field(app.mainScreen.mainView, TextListView.class, "document");
		for (int i = 0; doc != null && i < doc.items.size(); i++)
			b.append(((ArticleInfo) doc.items.elementAt(i)).text);
		return b.toString();
	}

	/** Job 7: History appears after a lookup, lists newest first, is kept in RMS, and Translate looks an entry up again. */
	@Test
	public void history() throws Exception {
		// No History entry exists before any lookup. FIRE then looks up the word already selected,
		// and '3' selects a word starting with d. The asserts below expect these two words in
		// newest-first order.
		assertFalse(choose(app, Strings.get("shdd.history")));
		Phone.key(Phone.FIRE);
		assertTrue(Phone.await(() -> Phone.state(app) instanceof DictionaryScreen));
		assertTrue(choose(app, "shdd.done", SearchScreen.class));
		Phone.keys(new int[] { '3', Phone.FIRE });
		assertTrue(Phone.await(() -> Phone.state(app) instanceof DictionaryScreen));
		assertTrue(choose(app, "shdd.done", SearchScreen.class));
		assertTrue(choose(app, "shdd.history", HistoryScreen.class));
		HistoryScreen list = (HistoryScreen) Phone.state(app);
		assertEquals("day (Eng-Ger)", list.getItemText(0));
		assertEquals("apple (Eng-Ger)", list.getItemText(1));
		// Reloading from RMS makes the count prove the entries were stored and not only held in
		// memory.
		HistoryStore.load();
		assertEquals(2, HistoryStore.getCount());
		// DOWN selects row 1, the older entry, so Translate shows its German word.
		Phone.key(Phone.DOWN);
		assertTrue(choose(app, "shdd.translate", DictionaryScreen.class));
		assertTrue(shown(app).contains("Apfel"));
		assertTrue(choose(app, "shdd.done", SearchScreen.class));
	}

	/** Job 8: Done saves and applies language and keyboard (texts reload), Cancel keeps them. */
	@Test
	public void settings() throws Exception {
		boolean keyboard = Settings.isVirtualKeyboardEnabled();
		assertTrue(choose(app, "shdd.settings", SettingsScreen.class));
		Phone.keys(new int[] { Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.RIGHT });
		assertTrue(choose(app, "shdd.done", SearchScreen.class));
		assertEquals("germ", Strings.currentLanguage().getCode());
		assertEquals(!keyboard, Settings.isVirtualKeyboardEnabled());
		// After the language switch the menu titles are German, so literal titles are passed
		// instead of keys.
		assertTrue(choose(app, "Übersetzen"));
		assertTrue(Phone.await(() -> Phone.state(app) instanceof DictionaryScreen));
		assertTrue(choose(app, "Fertig"));
		// Rereads the stored settings, so these asserts check what was saved rather than what is
		// in memory.
		Settings.load(app);
		assertEquals("germ", Settings.getLanguage().getCode());
		assertEquals(!keyboard, Settings.isVirtualKeyboardEnabled());
		assertTrue(choose(app, "Einstellungen"));
		Phone.keys(new int[] { Phone.RIGHT, Phone.DOWN, Phone.RIGHT });
		assertTrue(choose(app, "Abbrechen"));
		assertTrue(Phone.await(() -> Phone.state(app) instanceof SearchScreen));
		assertEquals("germ", Strings.currentLanguage().getCode());
		assertEquals(!keyboard, Settings.isVirtualKeyboardEnabled());
	}

	/** Jobs 11 and 12: Info row 0 opens About (name, version, unregistered, direction, articles); row 1 opens an info article. */
	@Test
	public void aboutAndInfo() throws Exception {
		assertTrue(choose(app, "shdd.info", InfoScreen.class));
		assertEquals(Strings.get("shdd.about"), ((InfoScreen) Phone.state(app)).getItemText(0));
		Phone.key(Phone.FIRE);
		assertTrue(Phone.await(() -> Phone.state(app) instanceof AboutScreen));
		String about = shown(app);
		for (String s : new String[] { "EvriVo", "1.0.0", Strings.get("IDS_UNREGISTERED2"), Settings.getSpan().formatLocalized(), ": 32" })
			assertTrue(s, about.contains(s));
		assertTrue(choose(app, "shdd.cancel", SearchScreen.class));
		assertTrue(choose(app, "shdd.info", InfoScreen.class));
		// Row 1's title is captured before opening so the article can be checked to contain it.
		String title = ((InfoScreen) Phone.state(app)).getItemText(1);
		Phone.keys(new int[] { Phone.DOWN, Phone.FIRE });
		assertTrue(Phone.await(() -> Phone.state(app) instanceof DictionaryScreen));
		assertTrue(shown(app).contains(title));
		assertTrue(choose(app, "shdd.done", SearchScreen.class));
	}

	/** Job 13: the help text names the commands by their current titles. */
	@Test
	public void help() throws Exception {
		assertTrue(choose(app, "shdd.help", HelpScreen.class));
		String help = shown(app);
		for (String k : new String[] { "shdd.translate", "shdd.history", "shdd.settings", "IDS_MENU_CHECK_UPDATES", "shdd.info", "shdd.exit" })
			assertTrue(k, help.contains(Strings.get(k)));
		// A leftover % would mean a placeholder in the help text was not replaced by a command
		// title.
		assertFalse(help.contains("%"));
		assertTrue(choose(app, "shdd.done", SearchScreen.class));
	}
}
