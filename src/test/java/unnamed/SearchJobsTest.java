package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MenuJobsTest.field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import com.torvibex.GDI.Element;
import com.torvibex.GDI.ScrollList;
import com.torvibex.GDI.TextBox2;
import com.torvibex.GDI.TextPanel;

/** Jobs 2-5 in one run of the MIDlet: search, translate, inside an article, directions. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchJobsTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();
	static EvriVo app;
	static SearchScreen search;

	@BeforeClass
	public static void start() {
		app = Phone.start(home.getRoot(), null);
		assertTrue(Phone.await(() -> Phone.state(app) instanceof SearchScreen));
		search = (SearchScreen) Phone.state(app);
	}

	/** Taps at one point, the keypad cell of the key as drawn before the first tap, inside the search screen. */
	static void tap(int key, int times) throws Exception {
		Element pad = (Element) field(search, SearchScreen.class, "keyFilter");
		assertTrue(Phone.await(() -> pad.height == pad.getHeight()));
		int w = (Integer) field(pad, Element.class, "buttonWidth");
		int h = (Integer) field(pad, Element.class, "buttonHeight");
		int x = search.x + pad.x + (Integer) field(pad, Element.class, "marginX") + (key - '1') % 3 * w + w / 2;
		int y = search.y + pad.y + (Integer) field(pad, Element.class, "marginY") + (key - '1') / 3 * h + h / 2;
		for (int i = 0; i < times; ++i) {
			Phone.display().pointerPressed(x, y);
			Phone.display().pointerReleased(x, y);
			Phone.waitUntilIdle();
		}
	}

	static void assertSearch(String query, int selected) throws Exception {
		assertEquals(query, field(search, SearchScreen.class, "queryText").toString());
		assertEquals(selected, ((ScrollList) field(search, SearchScreen.class, "resultList")).getSelectedIndex());
	}

	static void typeInTextBox(String text) throws Exception {
		Phone.key('1');
		TextBox box = (TextBox) Phone.display().getCurrent();
		box.setString(text);
		Phone.display().commandAction((Command) field(search, SearchScreen.class, "okCommand"), box);
		Phone.waitUntilIdle();
	}

	static void translate(String headword) {
		Phone.key(Phone.SOFT1);
		assertTrue(Phone.await(() -> Phone.state(app) instanceof DictionaryScreen
				&& headword.equals(((ArticleInfo) Settings.currentModel.items.elementAt(0)).text)));
	}

	static String selected() {
		return app.mainScreen.mainView.getSelectedText();
	}

	/** Job 2: multi-tap letters (keys or keypad taps) select the best match, up/down move, the TextBox text is matched; the menu switches the field off and on. */
	@Test
	public void job2Search() throws Exception {
		Phone.key(Phone.SOFT2);
		TextBox2 query = (TextBox2) field(search, SearchScreen.class, "queryField");
		assertEquals(false, field(query, TextBox2.class, "active"));
		Phone.key(Phone.SOFT2);
		assertEquals(true, field(query, TextBox2.class, "active"));
		Phone.key('3');
		assertSearch("d", 10);
		Phone.keys(new int[] { '6', '6', '6' });
		assertSearch("do", 11);
		Phone.key(Phone.DOWN);
		assertSearch("door", 12);
		Phone.key(Phone.UP);
		assertSearch("dog", 11);
		tap('4', 2);
		assertSearch("h", 17);
		typeInTextBox("FrIEnd");
		assertTrue(Phone.display().getCurrent() instanceof javax.microedition.lcdui.Canvas);
		assertSearch("friend", 15);
	}

	/** Job 3: FIRE looks the word up and records it, Done returns; an unknown word posts Stop and stands in the field in its direction. */
	@Test
	public void job3Translate() throws Exception {
		Phone.key(Phone.FIRE);
		assertTrue(Phone.await(() -> Phone.state(app) instanceof DictionaryScreen));
		assertEquals("friend", ((ArticleInfo) Settings.currentModel.items.elementAt(0)).text);
		assertEquals(1, HistoryStore.getCount());
		assertEquals("friend", HistoryStore.getWord(0));
		assertEquals("Eng-Ger", HistoryStore.getDirection(0).format());
		Phone.key(Phone.SOFT2);
		assertTrue(Phone.await(() -> Phone.state(app) instanceof SearchScreen));
		Phone.key(Phone.FIRE);
		assertTrue(Phone.await(() -> Phone.state(app) instanceof DictionaryScreen));
		Phone.key(Phone.RIGHT);
		assertEquals("Freundin", selected());
		Phone.key(Phone.SOFT1);
		assertTrue(Phone.await(() -> Phone.state(app) instanceof SearchScreen));
		assertEquals("Freundin", Settings.getSearchText());
		assertEquals(2, HistoryStore.getCount());
		assertSearch("Freundin", 12);
		assertEquals("Ger-Eng", ((TextPanel) field(search, SearchScreen.class, "languageLabel")).getText());
		// back to Eng-Ger through Directions for the next jobs
		Phone.keys(new int[] { Phone.SOFT2, Phone.FIRE, Phone.DOWN, Phone.SOFT2 });
	}

	/** Job 4: left/right move between runs; a link opens in the same direction, a word in the reverse. */
	@Test
	public void job4Article() throws Exception {
		typeInTextBox("dog");
		Phone.key(Phone.FIRE);
		assertTrue(Phone.await(() -> Phone.state(app) instanceof DictionaryScreen));
		assertEquals("Hund", selected());
		Phone.key(Phone.RIGHT);
		assertEquals("cat", selected());
		Phone.key(Phone.LEFT);
		assertEquals("Hund", selected());
		Phone.key(Phone.RIGHT);
		translate("cat");
		assertEquals("Eng-Ger", Settings.getSearchDirection().format());
		assertEquals("Katze", selected());
		translate("Katze");
		assertEquals("Ger-Eng", Settings.getSearchDirection().format());
		Phone.key(Phone.SOFT2);
		assertTrue(Phone.await(() -> Phone.state(app) instanceof SearchScreen));
	}

	/** Job 5: Directions lists both directions and Other dictionary (no reverse: no second direction); Select switches; Other opens download. */
	@Test
	public void job5Directions() throws Exception {
		Phone.keys(new int[] { Phone.SOFT2, Phone.FIRE });
		DictionaryPicker picker = (DictionaryPicker) Phone.state(app);
		assertEquals("English-German", picker.getItemText(0));
		assertEquals("German-English", picker.getItemText(1));
		assertEquals(Strings.get("IDS_OTHER_DICTIONARY"), picker.getItemText(2));
		Phone.keys(new int[] { Phone.DOWN, Phone.SOFT2 });
		assertTrue(Phone.state(app) instanceof SearchScreen);
		assertEquals("Ger-Eng", Settings.getSpan().format());
		assertEquals("Ger-Eng", ((TextPanel) field(search, SearchScreen.class, "languageLabel")).getText());
		assertEquals("Apfel", search.getItemText(0));
		com.evrivo.engine.Dictionary reverse = app.dictionary.getReverse();
		app.dictionary.setReverse(null);
		Phone.keys(new int[] { Phone.SOFT2, Phone.FIRE });
		assertEquals(Strings.get("IDS_OTHER_DICTIONARY"), ((DictionaryPicker) Phone.state(app)).getItemText(1));
		app.dictionary.setReverse(reverse);
		assertTrue(MenuJobsTest.choose(app, "shdd.cancel", SearchScreen.class));
		Phone.keys(new int[] { Phone.SOFT2, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.SOFT2 });
		assertTrue(Phone.state(app) instanceof DownloadScreen);
	}
}
