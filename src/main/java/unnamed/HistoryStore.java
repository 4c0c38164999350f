package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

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
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					words.addElement(in.readUTF());
					directions.addElement(Span.read(in));
				}
				in.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close(store);
		}
	}

	private static void save() {
		RecordStore store = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeInt(words.size());
			for (int i = 0; i < words.size(); i++) {
				out.writeUTF(getWord(i));
				getDirection(i).write(out);
			}
			out.close();
			byte[] record = bos.toByteArray();
			store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0)
				store.setRecord(1, record, 0, record.length);
			else
				store.addRecord(record, 0, record.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close(store);
		}
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
