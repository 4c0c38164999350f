package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 1: the start builds MainScreen and enters the search screen with the sample dictionary. */
public class StartTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void startShowsTheSearchScreen() throws Exception {
		EvriVo app = Phone.start(home.getRoot(), null);
		assertTrue(Phone.await(() -> Phone.state(app) instanceof SearchScreen));
		assertEquals("Eng-Ger", Settings.getSpan().format());
		assertEquals(32, app.dictionary.getEntryCount());
	}
}
