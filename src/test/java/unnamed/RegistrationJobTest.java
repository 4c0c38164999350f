package unnamed;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torvibex.GDI.TextBox2;

/** Job 9: the registration form shows the serial, refuses a wrong code and Buy exits with the shop URL. */
public class RegistrationJobTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** Serial "J1" and the type code's four characters; opening and closing the menu leaves the code field focused; a wrong code shows the invalid-serial message whose Done returns to the form; Buy exits. */
	@Test
	public void registration() throws Exception {
		EvriVo app = Phone.start(home.getRoot(), null);
		assertTrue(MenuJobsTest.choose(app, "shdd.registration", RegistrationScreen.class));
		TextBox2[] fields = (TextBox2[]) MenuJobsTest.field(Phone.state(app), RegistrationScreen.class, "codeFields");
		assertEquals("J1SPEG", fields[0].getText());
		Phone.key(Phone.SOFT2);
		assertEquals(false, MenuJobsTest.field(fields[1], TextBox2.class, "focused"));
		Phone.key(Phone.SOFT2);
		assertEquals(true, MenuJobsTest.field(fields[1], TextBox2.class, "focused"));
		Phone.keys(new int[] { '1', '2', '3', '4', '5' });
		assertEquals("12345", fields[1].getText());
		assertTrue(MenuJobsTest.choose(app, "shdd.done", MessageScreen.class));
		assertTrue(MenuJobsTest.shown(app).contains(Strings.get("IDS_INVALID_SN")));
		assertFalse(Settings.isRegistered());
		assertTrue(MenuJobsTest.choose(app, "shdd.done", RegistrationScreen.class));
		assertTrue(MenuJobsTest.choose(app, Strings.get("shdd.buy")));
		assertTrue(Phone.await(() -> Phone.printed().contains("URL: http://go.vendor.example/fcgid/go.fcg?shell=3669&base=0171&lang=engl")));
		assertTrue(Phone.state(app) instanceof ExitHandler);
	}
}
