package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The interface texts of the current language, read from the resource /lang/CODE.txt (CODE is
 * the language's 4-letter code): UTF-8 lines "key=value", where "\n" in a value stands for a
 * line break.
 */
public final class Strings {

	/** 4-letter codes of the interface languages that ship; the first is the fallback. */
	private static final String[] SHIPPED = {"engl", "germ"};

	private static Hashtable texts = new Hashtable();
	private static Language language = new Language(SHIPPED[0]);

	private Strings() {
	}

	/**
	 * @return the text of the key in the current language, or the key itself when it has none.
	 */
	public static String get(String key) {
		String text = (String) texts.get(key);
		return text != null ? text : key;
	}

	/**
	 * Fills the places %1 to %9 of the text with the arguments 1 to 9.
	 */
	public static String format(String text, String[] args) {
		StringBuffer result = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '%' && i + 1 < text.length()) {
				int n = text.charAt(i + 1) - '1';
				if (n >= 0 && n < 9 && n < args.length) {
					result.append(args[n]);
					i++;
					continue;
				}
			}
			result.append(ch);
		}
		return result.toString();
	}

	public static Language currentLanguage() {
		return language;
	}

	public static Language[] getLanguages() {
		Language[] languages = new Language[SHIPPED.length];
		for (int i = 0; i < SHIPPED.length; i++)
			languages[i] = new Language(SHIPPED[i]);
		return languages;
	}

	/**
	 * Loads the texts of the language; a language that does not ship gets the fallback's.
	 */
	public static void setLanguage(Language lang) {
		Language[] languages = getLanguages();
		Language chosen = languages[0];
		for (int i = 0; i < languages.length; i++) {
			if (languages[i].isSameLanguage(lang))
				chosen = languages[i];
		}
		texts = read("/lang/" + chosen.getCode() + ".txt");
		language = chosen;
	}

	/**
	 * Loads the automatic language: the one of microedition.locale ("de-DE" gives German).
	 */
	public static void reload() {
		String locale = System.getProperty("microedition.locale");
		Language lang = new Language(SHIPPED[0]);
		if (locale != null && locale.length() >= 2)
			lang = new Language(locale.substring(0, 2).toLowerCase());
		setLanguage(lang);
	}

	private static Hashtable read(String name) {
		Hashtable table = new Hashtable();
		InputStream stream = Strings.class.getResourceAsStream(name);
		if (stream == null)
			return table;
		try {
			InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
			StringBuffer line = new StringBuffer();
			int ch;
			do {
				ch = reader.read();
				if (ch == '\n' || ch == -1) {
					put(table, line.toString());
					line.setLength(0);
				} else if (ch != '\r') {
					line.append((char) ch);
				}
			} while (ch != -1);
			reader.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return table;
	}

	private static void put(Hashtable table, String line) {
		int eq = line.indexOf('=');
		if (eq <= 0 || line.charAt(0) == '#')
			return;
		StringBuffer value = new StringBuffer();
		for (int i = eq + 1; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (ch == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') {
				value.append('\n');
				i++;
			} else {
				value.append(ch);
			}
		}
		table.put(line.substring(0, eq).trim(), value.toString());
	}
}
