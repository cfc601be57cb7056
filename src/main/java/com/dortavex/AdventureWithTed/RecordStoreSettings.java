/*
 * Keeps string settings in one MIDP record store, with each record holding "#key#value". Every
 * call opens the store, creating it if absent, scans records by id from 1 to getNumRecords, and
 * closes the store again before returning, so no handle stays open between calls. Reads take the
 * text after the key marker. Writes overwrite every matching record and append a new one when none
 * matches.
 */
package com.dortavex.AdventureWithTed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreSettings {

    private static String recordStoreName = "loveSMS_11";
    private static RecordStore recordStore;

    /** Creates a new instance of RecordStoreSettings */
    private RecordStoreSettings() {
    }

    /**
     * Returns the value of the last matching record, "" when no record has the key, and null when
     * the store throws; for example, the record "#CheckADD#Yes" yields "Yes".
     */
    public static String getValue(String recordStoreKey) {
        String temp = "";
        String recValue = "";
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                String tempkey = "#" + recordStoreKey + "#";
                byte[] record1 = recordStore.getRecord(i);
                temp = new String(record1);
                if (temp.indexOf(tempkey) >= 0) {
                    recValue =  temp.substring(temp.indexOf(tempkey) + tempkey.length());
                }
            }
            recordStore.closeRecordStore();
            return recValue;
        } catch (RecordStoreException rx) {
        }
        return null;
    }

    public static String storeValue(String recordStoreKey, String value) {
        String temp = "";
        String outstring = "";
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                String id1 = "#" + recordStoreKey + "#";
                byte[] record1 = recordStore.getRecord(i);
                temp = new String(record1);                
                    if (temp.indexOf(id1) >= 0) {
                        outstring = "#" + recordStoreKey + "#" + value;
                        recordStore.setRecord(i, outstring.getBytes(), 0, outstring.getBytes().length);
                    }
            }
            recordStore.closeRecordStore();
            // outstring is still the initial "" literal only when no record matched, because each
            // match assigns a newly built string; this reference check therefore triggers the
            // append.
            if (outstring=="")
            {
                addRecord(recordStoreKey, value);
            }
            // Returns "" on success or the RecordStoreException message on failure.
            return "";
        } catch (RecordStoreException rx) {
            return rx.getMessage();
        }
    }
    /**
     * Takes the same steps and gives the same results as storeValue.
     */
    public static String updateValue(String recordStoreKey, String value) {
        String temp = "";
        String outstring = "";
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                String id1 = "#" + recordStoreKey + "#";
                byte[] record1 = recordStore.getRecord(i);
                temp = new String(record1);                
                    if (temp.indexOf(id1) >= 0) {
                        outstring = "#" + recordStoreKey + "#" + value;
                        recordStore.setRecord(i, outstring.getBytes(), 0, outstring.getBytes().length);
                    }
            }
            recordStore.closeRecordStore();
            if (outstring=="")
            {
                addRecord(recordStoreKey, value);
            }
            return "";
        } catch (RecordStoreException rx) {
            return rx.getMessage();
        }
    }

    /**
     * Appends without checking for an existing key, so a direct call can leave duplicate records,
     * and getValue then returns the later one.
     */
    public static String addRecord(String recordStoreKey, String value) {
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            String outstring = "#" + recordStoreKey + "#" + value;
            recordStore.addRecord(outstring.getBytes(), 0, outstring.getBytes().length);
            recordStore.closeRecordStore();
            return "";
        } catch (RecordStoreException rx) {
            return rx.getMessage();
        }
    }
}
