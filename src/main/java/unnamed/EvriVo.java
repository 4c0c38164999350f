package unnamed;

import com.evrivo.engine.DataSource;
import com.evrivo.engine.Dictionary;
import com.evrivo.engine.FormatException;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It loads the interface strings, the settings, the history and the dictionary in both
 * directions, builds MainScreen and enters its pending state; without a dictionary it enters
 * MainScreen.startScreen, whose message says so.
 */
public class EvriVo extends MIDlet {

	// Sizes of the full-screen canvas (set by MainScreen), and font heights in pixels (MIDP small,
	// medium, large).
	public static int screenWidth;
	public static int screenHeight;
	public static int menuFontSize = 14;
	public static int titleFontSize = 17;
	public static int textFontSize = 14;
	public static int normalFontSize = 14;
	public static int smallFontSize = 12;
	public static int largeFontSize = 17;

	public Dictionary dictionary;
	MainScreen mainScreen;

	protected void startApp() {
		// Resumed after a pause: everything is already built.
		if (mainScreen != null)
			return;
		Settings.load(this);
		if (Settings.isAutoLocale()) {
			Strings.reload();
			Settings.setLanguage(Strings.currentLanguage());
		} else
			Strings.setLanguage(Settings.getLanguage());
		HistoryStore.load();
		try {
			dictionary = openDictionary("englgerm");
			try {
				Dictionary reverse = openDictionary("germengl");
				dictionary.setReverse(reverse);
				reverse.setReverse(dictionary);
			} catch (FormatException e) {
				// one direction only
			}
		} catch (FormatException e) {
			dictionary = null;
		}
		mainScreen = new MainScreen(this);
		if (dictionary == null) {
			Settings.setMessageTitle(getAppProperty("MIDlet-Name"));
			Settings.setMessageText(Strings.get("shdd.error.no_dictionary"));
			mainScreen.setPendingState(mainScreen.startScreen);
		}
		mainScreen.getScreen().show();
		mainScreen.getScreen().setFullScreen(true);
		mainScreen.refreshState();
	}

	/**
	 * Reads a dictionary from NAME.prc on the memory card (JSR-75) when it is there, else from the
	 * JAR resources under /NAME/.
	 */
	private static Dictionary openDictionary(String name) throws FormatException {
		DataSource in = null;
		String card = System.getProperty("fileconn.dir.memorycard");
		if (card != null) {
			try {
				in = new PrcResourceLoader();
				in.init(card, name);
			} catch (FormatException e) {
				in = null;
			}
		}
		if (in == null) {
			in = new ResourceLoader();
			in.init(null, name);
		}
		Dictionary d = new Dictionary();
		d.load(in);
		return d;
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
