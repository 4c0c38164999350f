package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 6: the download screen offers the catalog's dictionaries and hands the chosen one's URL to the platform. */
public class DownloadJobTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	static void pick(DownloadScreen screen, int side, String code) throws Exception {
		Vector<?> keys = ((Vector<?>[]) MenuJobsTest.field(screen, DownloadScreen.class, "choiceKeys"))[side];
		int i = 0;
		while (!((Language) keys.elementAt(i)).getCode().equals(code))
			i++;
		while (i-- > 0)
			Phone.key(Phone.RIGHT);
	}

	static void open(EvriVo app) throws Exception {
		assertTrue(MenuJobsTest.choose(app, "shdd.directions", DictionaryPicker.class));
		Phone.keys(new int[] { Phone.DOWN, Phone.DOWN });
		assertTrue(MenuJobsTest.choose(app, "shdd.select", DownloadScreen.class));
	}

	/** Other dictionary opens the download screen (Cancel returns); English to German lists its dictionary, and one known
	 *  by its second pair only, and Download exits with its URL; a reset before the screen was shown is taken. */
	@SuppressWarnings("unchecked")
	@Test
	public void downloadEnglishGerman() throws Exception {
		EvriVo app = Phone.start(home.getRoot(), null);
		assertTrue(new DownloadScreen(app.mainScreen).handleCommand(app.mainScreen.findCommand(15)));
		open(app);
		assertTrue(MenuJobsTest.choose(app, "shdd.cancel", SearchScreen.class));
		assertTrue(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("shddEvriVoSaCatalog"));
		open(app);
		DownloadScreen screen = (DownloadScreen) Phone.state(app);
		pick(screen, 0, "engl");
		Phone.key(Phone.DOWN);
		pick(screen, 1, "germ");
		DictionaryDescriptor second = new DictionaryDescriptor();
		second.secondaryKey = new Span("engl", "germ");
		((Vector<Object>) MenuJobsTest.field(screen, DownloadScreen.class, "entries")).insertElementAt(second, 0);
		assertTrue(MenuJobsTest.choose(app, Strings.get("shdd.select")));
		assertSame(second, ((Vector<?>) MenuJobsTest.field(screen, DownloadScreen.class, "filteredEntries")).lastElement());
		assertEquals("English-German dictionary (1.7 Mb)", screen.getItemText(0));
		assertTrue(MenuJobsTest.choose(app, Strings.get("IDS_CAP_DOWNLOAD")));
		assertTrue(Phone.await(() -> Phone.printed().contains("URL: http://update-server.example/files/1001/engl-germ.jad")));
		assertTrue(Phone.state(app) instanceof ExitHandler);
	}
}
