package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 1: without a loadable dictionary the start shows MainScreen.startScreen, whose command is Exit. */
public class NoDictionaryTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void startWithoutDictionaryOffersOnlyExit() throws Exception {
		File card = new File(home.getRoot(), ".microemulator/filesystem/e");
		card.mkdirs();
		// a resource database with no records: it opens, but holds no header
		Files.write(new File(card, "englgerm.prc").toPath(), new byte[78]);
		EvriVo app = Phone.start(home.getRoot(), new String[] { "fileconn.dir.memorycard", "file:///e/" });
		assertNull(app.dictionary);
		assertSame(app.mainScreen.startScreen, Phone.state(app));
		Phone.key(Phone.SOFT2);
		assertTrue(Phone.await(() -> Phone.state(app) instanceof ExitHandler));
	}
}
