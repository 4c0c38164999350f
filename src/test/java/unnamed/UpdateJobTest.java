/*
 * Runs the check-for-updates menu job against one loopback port in three states: nothing
 * listening, a socket that promises the whole catalog but sends half of it, and a separate server
 * process serving first the shipped catalog, then a newer one. Each check waits until the shown
 * text holds the expected message, and cancel returns to the search screen between checks.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 10: Check for updates against the update-server stand-in on a loopback port. */
public class UpdateJobTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * Runs the server in a child JVM and blocks on its first output line, which it prints only
	 * after it starts listening, so no request arrives too early.
	 */
	static Process serve(int port, String catalog) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/UpdateServer.java", "" + port, catalog).start();
		new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		return p;
	}

	static void check(EvriVo app, String key) throws Exception {
		assertTrue(MenuJobsTest.choose(app, "IDS_MENU_CHECK_UPDATES", CatalogUpdateScreen.class));
		// The wait polls the shown text, and an exception while reading it counts as not yet
		// shown.
		assertTrue(key, Phone.await(() -> {
			try {
				return MenuJobsTest.shown(app).contains(Strings.get(key));
			} catch (Exception e) {
				return false;
			}
		}));
	}

	/** No server, or a reply cut short of its length: the failure message; the shipped catalog: the newest-version message; a newer one: its texts and Go opens its link. */
	@Test
	public void checkForUpdates() throws Exception {
		// Port 0 gets a free port, closed again so the first check finds nothing listening there;
		// the app then uses it as its HTTP proxy.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		EvriVo app = Phone.start(home.getRoot(), new String[] { "http.proxyHost", "127.0.0.1", "http.proxyPort", "" + port });
		check(app, "shdd.error.failed_to_connect");
		assertTrue(MenuJobsTest.choose(app, "shdd.cancel", SearchScreen.class));
		try (ServerSocket half = new ServerSocket(port)) {
			new Thread(() -> {
				try (Socket c = half.accept()) {
					byte[] xml = Files.readAllBytes(Paths.get("stubs/catalog.xml"));
					// Reads the request first, then sends a Content-Length of the whole file but
					// only half the bytes.
					c.getInputStream().read(new byte[4096]);
					c.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + xml.length + "\r\n\r\n").getBytes());
					c.getOutputStream().write(xml, 0, xml.length / 2);
				} catch (IOException e) {
				}
			}).start();
			check(app, "shdd.error.failed_to_connect");
		}
		assertTrue(MenuJobsTest.choose(app, "shdd.cancel", SearchScreen.class));
		Process server = serve(port, "src/main/resources/catalog.xml");
		try {
			check(app, "IDS_MSG_USE_NEWEST_VERSION");
			assertTrue(MenuJobsTest.choose(app, "shdd.cancel", SearchScreen.class));
			server.destroy();
			// Waiting for exit frees the port before the next server binds it.
			server.waitFor();
			server = serve(port, "stubs/catalog.xml");
			check(app, "IDS_CANGES_STR");
			String text = MenuJobsTest.shown(app);
			assertTrue(text.contains("Faster search") && text.contains(Strings.get("IDS_DESCRIPTION_STR")) && text.contains(Strings.get("IDS_CONDITION_STR")));
			Phone.key(Phone.RIGHT);
			assertTrue(MenuJobsTest.choose(app, Strings.get("shdd.go")));
			assertTrue(Phone.await(() -> Phone.printed().contains("URL: http://update-server.example/files/3628/2.jad")));
			assertTrue(Phone.state(app) instanceof ExitHandler);
		} finally {
			server.destroy();
		}
	}
}
