package unnamed;

import static org.junit.Assert.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import java.lang.reflect.Field;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import com.torvibex.GDI.Painter;

/** The shared article view in the running MIDlet: rows, the cursor, paging, relayout; the lookup's worker and exact match. */
public class TextListViewTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	static EvriVo app;
	static TextListView view;
	static LineBreaker doc;

	@BeforeClass
	public static void start() {
		app = Phone.start(home.getRoot(), null);
		view = app.mainScreen.mainView;
	}

	static void show(int height, Object... textStyleVisible) {
		doc = new LineBreaker();
		for (int i = 0; i < textStyleVisible.length; i += 3) {
			ArticleInfo a = ArticleModelTest.item((String) textStyleVisible[i], (Integer) textStyleVisible[i + 1]);
			a.lineStart = (Boolean) textStyleVisible[i + 2];
			doc.items.addElement(a);
		}
		view.setBounds(0, 0, 176, height);
		view.setDocument(doc);
	}

	static ArticleInfo at(int i) {
		return (ArticleInfo) doc.items.elementAt(i);
	}

	/** Rows fill the text width and wrap; a sign never opens a row; rows marked centered are centred. */
	@Test
	public void rows() throws Exception {
		for (int w = 80; w <= 176; w += 4) {
			doc = new LineBreaker();
			app.dictionary.setHandlers(doc, doc);
			app.dictionary.openArticle(1);
			view.setBounds(0, 0, w, 100);
			view.setDocument(doc);
			int rows = 0;
			for (int i = 1; i < doc.items.size(); i++) {
				ArticleInfo a = at(i), p = at(i - 1);
				if (a.lineStart) {
					rows++;
					assertEquals(0, a.x);
					assertFalse(a.marked);
					assertTrue(a.y > p.y);
				} else {
					assertEquals(p.x + p.width, a.x);
					assertTrue(a.x + a.width < w - EvriVo.screenWidth / 24 - 4);
				}
			}
			assertTrue(rows > 5);
			assertTrue(view.getContentHeight() > 100);
		}
		DemoMenuModel m = new DemoMenuModel();
		m.clear();
		m.addParagraph("Hi", 0, false, false, 0, true, true, true, false, null, true);
		view.setDocument(m);
		ArticleInfo hi = (ArticleInfo) m.items.elementAt(0);
		assertEquals((172 - EvriVo.screenWidth / 24 - hi.width) / 2, hi.x);
	}

	/** Left/right step between selectable runs; the selected text is the whole run up to a row start. */
	@Test
	public void cursor() {
		show(200, "head", 3, true, "Haus", 0, false, "tür", 0, false, ", ", 6, false, "Hand", 1, false, " und ", 6,
				false, "Arm", 1, false, "Bein", 1, true);
		assertEquals("Haustür", view.getSelectedText());
		String seen = "";
		while (!view.keyPressed(-4, 5))
			seen += view.getSelectedText() + " ";
		assertEquals("Hand Arm Bein ", seen);
		while (!view.keyPressed(-3, 2))
			seen += view.getSelectedText() + " ";
		assertEquals("Hand Arm Bein Arm Hand Haustür ", seen);
		assertEquals(1, view.getCursor());
	}

	/** Down/up page: the cursor follows only onto a row in view; 9 and 3 page past cursor steps. */
	@Test
	public void paging() {
		Object[] rows = new Object[36];
		for (int i = 0; i < 36; i += 3) {
			rows[i] = "w" + (char) (97 + i / 3);
			rows[i + 1] = i < 6 || i == 33 ? 0 : 6;
			rows[i + 2] = true;
		}
		show(200, rows);
		int row = at(1).y;
		view.setBounds(0, 0, 176, 4 * row + 4);
		String seen = "";
		for (int key : new int[] { 6, 6, 6, 6, 1, 1, 1, 1, '9', '3' })
			seen += (view.keyPressed(key, key > 6 ? 0 : key) ? "x" : "") + view.getCursor() + "/"
					+ view.getScrollPosition() / row + " ";
		assertEquals("1/0 1/4 11/8 x11/8 11/4 1/0 0/0 x0/0 1/4 0/0 ", seen);
	}

	/** Spacing alone in the first row, an empty document, a widened view, a resized back buffer: all laid out anew. */
	@Test
	public void layoutAfterChanges() throws Exception {
		show(200, " ", 5, true, "word", 0, true);
		paint(view);
		show(200);
		show(200, "ab", 6, true, " ", 5, false, "cd", 6, false, " ", 5, false, "ef", 6, false);
		view.setBounds(0, 0, 20, 200);
		view.setBounds(0, 0, 176, 200);
		assertEquals(at(0).y, at(4).y);
		Image back = Image.createImage(176, 50);
		TextListView v = new TextListView(app.mainScreen, null, 0, 0, 176, 50, null, back);
		show(200, "Hi", 6, true);
		at(0).centered = true;
		v.setDocument(doc);
		paint(v);
		v.setBounds(0, 0, 100, 50);
		int[] resized = paint(v);
		v.setDocument(doc);
		assertArrayEquals(paint(v), resized);
	}

	/** Paints the view as the screen does and returns its back buffer's pixels. */
	static int[] paint(TextListView v) throws Exception {
		Field g = Painter.class.getDeclaredField("graphics");
		g.setAccessible(true);
		g.set(v.getCanvas(), Image.createImage(176, 200).getGraphics());
		v.paintContent();
		Image back = (Image) MenuJobsTest.field(v, TextListView.class, "backImage");
		int[] rgb = new int[back == null ? 0 : back.getWidth() * back.getHeight()];
		if (back != null)
			back.getRGB(rgb, 0, back.getWidth(), 0, 0, back.getWidth(), back.getHeight());
		return rgb;
	}

	/** A start while a pass runs gets a pass of its own. */
	@Test
	public void startDuringAPass() throws Exception {
		BackgroundTask task = new BackgroundTask();
		Semaphore passes = new Semaphore(0), hold = new Semaphore(0);
		task.setTask(() -> {
			passes.release();
			hold.acquireUninterruptibly();
		});
		task.start();
		passes.acquire();
		task.start();
		hold.release(2);
		assertTrue(passes.tryAcquire(1, 2, TimeUnit.SECONDS));
		task.stop();
	}

	/** A text lookup opens the entry spelt exactly as asked, else the first that matches. */
	@Test
	public void lookupPrefersTheExactEntry() {
		Settings.setSearchMode(0);
		Settings.setSearchDirection(Settings.getSpan().reverse());
		for (String word : new String[] { "arm", "Arm", "ARM" }) {
			Settings.setSearchText(word);
			LookupTask.getInstance().doWork();
			assertEquals(word.equals("arm") ? "arm" : "Arm", ((ArticleInfo) Settings.currentModel.items.elementAt(0)).text);
		}
	}
}
