package unnamed;

import org.junit.Test;
import com.evrivo.engine.Dictionary;

public class ScratchT1Test {
	@Test
	public void explore() throws Exception {
		EvriVo app = Phone.start(new java.io.File("/tmp/t1/h" + System.nanoTime()), null);
		Phone.await(() -> Phone.state(app) instanceof SearchScreen);
		Dictionary[] ds = { app.dictionary, app.dictionary.getReverse() };
		for (Dictionary d : ds) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < d.getEntryCount(); i++) sb.append(i).append('=').append(d.getWord(i, 0)).append(' ');
			System.err.println("WORDS " + sb);
		}
		for (Dictionary d : ds) { System.err.println("MAX " + d.getMaxValue());
			LineBreaker lb = new LineBreaker(); d.setHandlers(lb, new DemoMenuModel());
			for (int i = 0; i < d.getEntryCount(); i++) { d.getEntryText(i, 1); LineBreaker m = Settings.currentModel; m.reflow(); StringBuilder sb = new StringBuilder();
				for (int j = 0; j < m.items.size(); j++) { ArticleInfo a = (ArticleInfo) m.items.elementAt(j); if (a.style != 5) sb.append(a.style).append(a.visible ? "+" : "").append(':').append(a.text).append('|'); }
				System.err.println("ART " + i + " " + sb); } }
		System.err.println("STATE " + Phone.state(app) + " keys " + com.torvibex.GDI.SoftKeyState.isReady());
		Phone.key(Phone.FIRE);
		Phone.await(() -> Phone.state(app) instanceof DictionaryScreen);
		System.err.println("STATE " + Phone.state(app));
		LineBreaker doc = Settings.currentModel;
		for (int i = 0; i < doc.items.size(); i++) { ArticleInfo a = (ArticleInfo) doc.items.elementAt(i);
			System.err.println("ITEM " + i + " [" + a.text + "] style=" + a.style + " vis=" + a.visible + " label=" + a.label); }
		System.err.println("CURSOR " + app.mainScreen.mainView.getCursor());
		Phone.snapshot(new java.io.File("/tmp/t1/art.png"));
	}
}
