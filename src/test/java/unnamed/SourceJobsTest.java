package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.evrivo.engine.DataSource;
import com.evrivo.engine.Dictionary;
import com.evrivo.engine.FormatException;

/** Job 16: the dictionary from the .prc files on the memory card, and the demo notice past getMaxValue(). */
public class SourceJobsTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** Starts on the card's .prc files, which PrcResourceLoader reads (a missing one is refused); an unregistered article past the maximum shows the demo notice. */
	@Test
	public void memoryCardAndDemoNotice() throws Exception {
		File card = new File(home.getRoot(), ".microemulator/filesystem/e");
		card.mkdirs();
		for (String n : new String[] { "englgerm.prc", "germengl.prc" })
			Files.copy(new File("sample", n).toPath(), new File(card, n).toPath());
		EvriVo app = Phone.start(home.getRoot(), new String[] { "fileconn.dir.memorycard", "file:///e/" });
		assertTrue(Phone.await(() -> Phone.state(app) instanceof SearchScreen));
		DataSource in = new PrcResourceLoader();
		in.init("file:///e/", "germengl");
		Dictionary d = new Dictionary();
		d.load(in);
		assertEquals(app.dictionary.getReverse().getEntryCount(), d.getEntryCount());
		assertEquals(app.dictionary.getReverse().getWord(3, 0), d.getWord(3, 0));
		try {
			new PrcResourceLoader().init("file:///e/", "frenengl");
			fail();
		} catch (FormatException e) {
		}
		Phone.key(Phone.FIRE);
		assertTrue(Phone.await(() -> Phone.state(app) instanceof DictionaryScreen));
		assertFalse(MenuJobsTest.shown(app).contains(Strings.get("IDS_STR_DEMO_DICT")));
		assertTrue(MenuJobsTest.choose(app, "shdd.done", SearchScreen.class));
		Phone.keys(new int[] { '9', Phone.FIRE });
		assertTrue(Phone.await(() -> Phone.state(app) instanceof DictionaryScreen));
		assertTrue(app.dictionary.find("water\0".toCharArray()) >= app.dictionary.getMaxValue());
		assertTrue(MenuJobsTest.shown(app).contains(Strings.get("IDS_STR_DEMO_DICT")));
	}
}
