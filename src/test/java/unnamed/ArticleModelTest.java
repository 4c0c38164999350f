package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import com.evrivo.engine.Dictionary;

/** The article models: events to items, reflow and break marks, the demo notice, paragraphs. */
public class ArticleModelTest {

	static String items(LineBreaker model) {
		StringBuilder s = new StringBuilder();
		for (Object o : model.items) {
			ArticleInfo a = (ArticleInfo) o;
			s.append(a.text).append('/').append(a.style).append(a.lineStart ? "V" : "").append(a.marked ? "M" : "")
					.append(' ');
		}
		return s.toString();
	}

	static ArticleInfo item(String text, int style) {
		ArticleInfo a = new ArticleInfo();
		a.text = text;
		a.style = style;
		return a;
	}

	/** Entries start with their headword band; links are plain in mode 0; locked entries get the notice. */
	@Test
	public void eventsBecomeItems() throws Exception {
		ResourceLoader in = new ResourceLoader();
		in.init(null, "englgerm");
		Dictionary d = new Dictionary();
		d.load(in);
		LineBreaker article = new LineBreaker();
		DemoMenuModel demo = new DemoMenuModel();
		d.setHandlers(article, demo);
		d.getEntryText(1, 1);
		assertSame(article, Settings.currentModel);
		assertEquals("arm/3 noun/2V \nArm/0 \nsee also: /6 hand/1 ", items(article));
		assertEquals(0xFFFFFF, ((ArticleInfo) article.items.elementAt(0)).color);
		d.getEntryText(1, 0);
		assertTrue(items(article).endsWith(" hand/6 "));
		d.openArticle(1);
		assertTrue(items(article).startsWith("Signs used/6 \nThe part"));
		d.getEntryText(30, 1);
		assertSame(demo, Settings.currentModel);
		String notice = Strings.get("IDS_STR_DEMO_DICT") + "/6V ";
		assertEquals("water/3 " + notice, items(demo));
		d.setHandlers(demo, demo);
		d.getEntryText(0, 1);
		assertEquals("apple/3 " + notice, items(demo));
	}

	/** reflow splits runs into words, spaces and signs, drops newlines and empty runs; marks keep signs on. */
	@Test
	public void reflowAndMarkBreaks() {
		LineBreaker b = new LineBreaker();
		String[] texts = { "ein Apfel, (rot)\nTag", "x y!", " ", "", "u v", "Haus", "tür", "p q" };
		int[] styles = { 0, 3, 3, 0, 2, 0, 0, 6 };
		for (int i = 0; i < texts.length; i++)
			b.items.addElement(item(texts[i], styles[i]));
		((ArticleInfo) b.items.lastElement()).keepWhole = true;
		b.reflow();
		b.markBreaks();
		assertEquals("ein/0V  /5 Apfel/0 ,/6M  /5 (/6 rot/0M )/6M Tag/0V x/3  /7 y/3 !/3M  /7 u/2  /2 v/2 Haus/0 tür/0M p q/6 ",
				items(b));
	}

	/** The first paragraph after clear is visible; breakAtCenteringChanges shows where centering changes. */
	@Test
	public void demoParagraphs() {
		DemoMenuModel m = new DemoMenuModel();
		m.items.addElement(item("old", 0));
		m.clear();
		m.addParagraph("a b", 1, true, false, 0x123456, false, true, false, false, "L", false);
		m.addParagraph("c d", 0, false, true, 0, false, false, true, true, null, true);
		m.addParagraph("e", 0, false, false, 0, false, false, true, false, null, true);
		m.breakAtCenteringChanges();
		m.reflow();
		assertEquals("a b/0V c/6V  /5 d/6 e/6 ", items(m));
	}
}
