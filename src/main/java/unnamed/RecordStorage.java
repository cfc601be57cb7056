/*
 * Stores string key/value pairs in a MIDP record store, one record per pair, written as
 * "#key#value". getValue looks for the marker "#key#" in every record and returns the text after
 * it, or an empty string when nothing matches or the store fails. setValue rewrites every matching
 * record and, when none match, appends a new one through addValue. Each method opens the store,
 * creating it if needed, and closes it again.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {
	private static String storeName = "SMadsserver";
	private static RecordStore store;

	private RecordStorage() {
	}

	public static String getValue(String key) {
		String result = "";

		try {
			store = RecordStore.openRecordStore(storeName, true);

			// Every record is checked and the last match wins. For key "lvl" and a record
			// "#lvl#7", the marker "#lvl#" is found and "7" is returned.
			for (int i = 1; i <= store.getNumRecords(); ++i) {
				String marker = "#" + key + "#";
				byte[] record = store.getRecord(i);
				String text = new String(record);
				if (text.indexOf(marker) >= 0) {
					result = text.substring(text.indexOf(marker) + marker.length());
				}
			}

			store.closeRecordStore();
			return result;
		} catch (RecordStoreException e) {
			return "";
		}
	}

	public static String setValue(String key, String value) {
		String entry = "";

		try {
			store = RecordStore.openRecordStore(storeName, true);

			for (int i = 1; i <= store.getNumRecords(); ++i) {
				String marker = "#" + key + "#";
				byte[] record = store.getRecord(i);
				String text = new String(record);
				if (text.indexOf(marker) >= 0) {
					entry = "#" + key + "#" + value;
					store.setRecord(i, entry.getBytes(), 0,
							entry.getBytes().length);
				}
			}

			store.closeRecordStore();
			// When no record matched, entry is still the same empty literal, so this reference
			// comparison detects that case; any match assigns a newly built string.
			if (entry == "") {
				addValue(key, value);
			}

			// An empty string means success, and a store error returns its message instead. The
			// result of addValue is not passed on.
			return "";
		} catch (RecordStoreException e) {
			return e.getMessage();
		}
	}

	private static String addValue(String key, String value) {
		try {
			store = RecordStore.openRecordStore(storeName, true);
			key = "#" + key + "#" + value;
			store.addRecord(key.getBytes(), 0, key.getBytes().length);
			store.closeRecordStore();
			return "";
		} catch (RecordStoreException e) {
			return e.getMessage();
		}
	}
}
