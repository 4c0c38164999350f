package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The words looked up, each with its direction, newest first. Every add rewrites record 1 of the
 * history store, and load() reads it back at start.
 */
public final class HistoryStore {

	/** Name of the record store holding the history in record 1. */
	private static final String STORE_NAME = "shddEvriVoHistory";

	private static Vector words = new Vector();
	private static Vector directions = new Vector();

	private HistoryStore() {
	}

	public static void add(String word, Span direction) {
		words.insertElementAt(word, 0);
		directions.insertElementAt(direction, 0);
		save();
	}

	public static int getCount() {
		return words.size();
	}

	public static String getWord(int index) {
		return (String) words.elementAt(index);
	}

	public static Span getDirection(int index) {
		return (Span) directions.elementAt(index);
	}

	/**
	 * Replaces the entries with those saved in RMS; none when nothing was saved.
	 */
	public static void load() {
		words.removeAllElements();
		directions.removeAllElements();
		try {
			DataInputStream in = Settings.readRecord(STORE_NAME);
			if (in != null) {
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					words.addElement(in.readUTF());
					directions.addElement(Span.read(in));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void save() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeInt(words.size());
			for (int i = 0; i < words.size(); i++) {
				out.writeUTF(getWord(i));
				getDirection(i).write(out);
			}
			Settings.writeRecord(STORE_NAME, bos.toByteArray());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
