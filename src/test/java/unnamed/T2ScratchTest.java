package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.MenuItem;

public class T2ScratchTest {
	@Rule public TemporaryFolder home = new TemporaryFolder();
	static void dump(Object st) throws Exception {
		for (Field f : st.getClass().getDeclaredFields()) if (f.getType() == MenuBar.class) {
			f.setAccessible(true); MenuBar b = (MenuBar) f.get(st);
			Field t = MenuItem.class.getDeclaredField("text"); t.setAccessible(true);
			for (int s = 0; s < 2; s++) {
				System.out.println("SLOT " + s + " " + (b.getItems()[s] == null ? null : t.get(b.getItems()[s])));
				Vector v = b.getSubItems()[s];
				for (int i = 0; v != null && i < v.size(); i++) System.out.println("  " + t.get(v.elementAt(i)));
			}
		}
	}
	@Test public void t() throws Exception {
		EvriVo app = Phone.start(home.getRoot(), null);
		System.out.println("STATE " + Phone.state(app) + " info=" + app.dictionary.getInfoCount() + " rev info=" + app.dictionary.getReverse().getInfoCount() + " max=" );
		dump(Phone.state(app));
		Phone.key(Phone.FIRE);
		Phone.await(() -> Phone.state(app) instanceof DictionaryScreen);
		System.out.println("STATE " + Phone.state(app));
		dump(Phone.state(app));
		Phone.snapshot(new java.io.File("/tmp/t2/a.png"));
	}
}
