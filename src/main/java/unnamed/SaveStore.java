/*
 * Persists saves in one RecordStore. Record 1 holds the three-by-three table of slot summary
 * strings from Screen.saveSummaries, written as UTF strings, and slot id lives at record id + 2.
 * loadRecords has to run first, since it creates the store and its records when they cannot be
 * read. Each method opens and closes the store itself.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore { //save data to record store

	private static String storeName = "rpg005";
	private static RecordStore store = null;

	public static void loadRecords() {
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			// Opening without create fails when the store does not exist; that failure, a missing
			// record 1 or a short summary all send control to the reset branch below.
			store = RecordStore.openRecordStore(storeName, false);
			byte[] summary = store.getRecord(1);
			dis = new DataInputStream(new ByteArrayInputStream(summary));//read bytes and put into stream
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					Screen.saveSummaries[i][j] = dis.readUTF();//from binary read string
				}
			}
			return;
		} catch (Exception ex) {
			try {
				if (store != null) {// the store opened, but its summary could not be read
					store.closeRecordStore();
				}
				// Creates or reopens the store, sets every summary to the empty-slot text and
				// writes it as the first record, which in a new store gets id 1.
				store = RecordStore.openRecordStore(storeName, true);
				Screen.saveSummaries[0][0] = "无记录";
				Screen.saveSummaries[0][1] = "-/-/-";
				Screen.saveSummaries[0][2] = "-:-:-";
				Screen.saveSummaries[1][0] = "无记录";
				Screen.saveSummaries[1][1] = "-/-/-";
				Screen.saveSummaries[1][2] = "-:-:-";
				Screen.saveSummaries[2][0] = "无记录";
				Screen.saveSummaries[2][1] = "-/-/-";
				Screen.saveSummaries[2][2] = "-:-:-";

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				dos = new DataOutputStream(bytes);
				for (int j = 0; j < 3; j++) {
					for (int k = 0; k < 3; k++) {
						dos.writeUTF(Screen.saveSummaries[j][k]);//to binary
					}
				}
				byte[] summary = bytes.toByteArray();
				store.addRecord(summary, 0, summary.length);
				// empty placeholder records for the save slots
				store.addRecord(new byte[1], 0, 0);
				store.addRecord(new byte[1], 0, 0);
				store.addRecord(new byte[1], 0, 0);
				store.addRecord(new byte[1], 0, 0);
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		} finally {//close streams and store
			try {
				if (dos != null) {
					dos.close();
				}
				if (dis != null) {
					dis.close();
				}
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	//read save file 
	public static byte[] readRecord(int id) {
		try {
			store = RecordStore.openRecordStore(storeName, false);
			// The record is returned after the finally block has closed the store; any failure,
			// including an unknown id, yields null.
			return store.getRecord(id);
		} catch (Exception ex) {
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	public static void writeRecord(int id, byte[] data) {
		DataOutputStream dos = null;
		try {
			store = RecordStore.openRecordStore(storeName, false);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			dos = new DataOutputStream(bytes);
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					dos.writeUTF(Screen.saveSummaries[i][j]);
				}
			}
			byte[] summary = bytes.toByteArray();//to binary
			// The summary record is rewritten from Screen.saveSummaries on every save, before the
			// slot data, so the summaries must already describe the new save.
			store.setRecord(1, summary, 0, summary.length);
			store.setRecord(id + 2, data, 0, data.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
