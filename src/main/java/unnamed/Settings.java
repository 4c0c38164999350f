package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The application's state shared by the screens: the current direction, the lookup request, the
 * interface choices and the message for MessageScreen. save() keeps in RMS what a later start must
 * find (direction, query pattern, language, keyboard, registration, catalog version); load() reads
 * it back.
 */
public final class Settings {

	/** Name of the record store holding the saved settings in record 1. */
	private static final String STORE_NAME = "shddEvriVoSettings";

	/** The article model shown by the dictionary screen. */
	public static LineBreaker currentModel;

	private static Span span;
	private static boolean spanSet = false;
	private static String pattern = "";
	private static Language language = new Language("English");
	private static boolean autoLocale = true;
	private static boolean virtualKeyboard = true;
	private static boolean registered = false;
	/** Below 0 until known: then the version of the catalog held is taken. */
	private static int catalogVersion = -1;
	private static String version;

	private static int searchIndex;
	private static int searchMode;
	private static Span searchDirection;
	private static String searchText;

	private static String messageTitle;
	private static String messageText;

	/** Positions pushed by the dictionary screen when it leaves an article for a link. */
	private static Vector history = new Vector();

	private static int eventSource;
	private static int[] eventData;

	private Settings() {
	}

	/**
	 * The entry of the current lookup request: its position is the requested index.
	 */
	static final class Entry {
		private final int position;

		Entry(int position) {
			this.position = position;
		}

		int getPosition() {
			return position;
		}
	}

	/**
	 * Reads the saved settings from RMS (defaults when nothing was saved) and takes the version
	 * from the MIDlet's MIDlet-Version property.
	 */
	public static void load(MIDlet midlet) {
		version = midlet.getAppProperty("MIDlet-Version");
		try {
			DataInputStream in = readRecord(STORE_NAME);
			if (in != null) {
				spanSet = in.readBoolean();
				span = in.readBoolean() ? Span.read(in) : null;
				pattern = in.readUTF();
				language = Language.read(in);
				autoLocale = in.readBoolean();
				virtualKeyboard = in.readBoolean();
				registered = in.readBoolean();
				catalogVersion = in.readInt();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes the settings a later start must find to record 1 of the settings store.
	 */
	public static void save() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeBoolean(spanSet);
			out.writeBoolean(span != null);
			if (span != null)
				span.write(out);
			out.writeUTF(pattern);
			language.write(out);
			out.writeBoolean(autoLocale);
			out.writeBoolean(virtualKeyboard);
			out.writeBoolean(registered);
			out.writeInt(catalogVersion);
			writeRecord(STORE_NAME, bos.toByteArray());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @return a stream on record 1 of the named store, or null when it holds no record
	 */
	static DataInputStream readRecord(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			if (store.getNumRecords() == 0)
				return null;
			return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		} finally {
			store.closeRecordStore();
		}
	}

	/**
	 * Writes the record as record 1 of the named store, adding it when the store is new.
	 */
	static void writeRecord(String name, byte[] record) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			if (store.getNumRecords() > 0)
				store.setRecord(1, record, 0, record.length);
			else
				store.addRecord(record, 0, record.length);
		} finally {
			store.closeRecordStore();
		}
	}

	public static Span getSpan() {
		return span;
	}

	public static void setSpan(Span value) {
		span = value;
	}

	public static boolean isSpanSet() {
		return spanSet;
	}

	public static void setSpanSet(boolean value) {
		spanSet = value;
	}

	public static int getSearchIndex() {
		return searchIndex;
	}

	public static void setSearchIndex(int value) {
		searchIndex = value;
	}

	public static int getSearchMode() {
		return searchMode;
	}

	public static void setSearchMode(int value) {
		searchMode = value;
	}

	public static Span getSearchDirection() {
		return searchDirection;
	}

	public static void setSearchDirection(Span value) {
		searchDirection = value;
	}

	public static String getSearchText() {
		return searchText;
	}

	public static void setSearchText(String value) {
		searchText = value;
	}

	public static String getPattern() {
		return pattern;
	}

	public static void setPattern(String value) {
		pattern = value;
	}

	/** A lookup that finds nothing leaves its word and direction to the search screen. */
	public static void setNotFoundDirection(Span value) {
		span = value;
	}

	public static void setNotFoundText(String value) {
		pattern = value;
	}

	/** The saved interface language (in automatic mode the one last chosen automatically). */
	public static Language getLanguage() {
		return language;
	}

	public static void setLanguage(Language value) {
		language = value;
	}

	public static boolean isAutoLocale() {
		return autoLocale;
	}

	public static void setAutoLocale(boolean value) {
		autoLocale = value;
	}

	public static boolean isVirtualKeyboardEnabled() {
		return virtualKeyboard;
	}

	public static void setVirtualKeyboardEnabled(boolean value) {
		virtualKeyboard = value;
	}

	public static boolean isRegistered() {
		return registered;
	}

	public static void setRegistered(boolean value) {
		registered = value;
	}

	/**
	 * The version of the catalog held: the stored (or embedded) catalog's until a catalog from the
	 * server sets it.
	 */
	public static int getCatalogVersion() {
		if (catalogVersion < 0) {
			Catalog catalog = CatalogStore.loadCatalog();
			if (catalog != null)
				catalogVersion = catalog.version;
		}
		return catalogVersion;
	}

	public static void setCatalogVersion(int value) {
		catalogVersion = value;
	}

	/** The MIDlet-Version property read by load. */
	public static String getVersion() {
		return version;
	}

	public static String getMessageTitle() {
		return messageTitle;
	}

	public static void setMessageTitle(String value) {
		messageTitle = value;
	}

	public static String getMessageText() {
		return messageText;
	}

	public static void setMessageText(String value) {
		messageText = value;
	}

	public static Entry getCurrentEntry() {
		return new Entry(searchIndex);
	}

	public static void addHistoryEntry(int position) {
		history.addElement(new Integer(position));
	}

	/** Keeps the event until flush. */
	public static void route(int source, int[] data) {
		eventSource = source;
		eventData = data;
	}

	public static void flush() {
		eventData = null;
	}

	/** An event carries data, and there is a current model to take it. */
	public static boolean accepts(int source, int[] data) {
		return data != null && currentModel != null;
	}
}
