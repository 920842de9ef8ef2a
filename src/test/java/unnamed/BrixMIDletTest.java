/*
 * Checks on the emulator's record store that loadRecord gives null for a store with nothing saved,
 * and that a second saveRecord replaces the first, leaving one record.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.Handset.boot;
import static unnamed.Handset.midlet;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The MIDlet's record store helpers. */
public class BrixMIDletTest {

	@Test
	public void saveRecordKeepsOneRecordAndAnEmptyStoreLoadsNull() throws Exception {
		boot();
		assertNull(midlet.loadRecord("records-test"));
		midlet.saveRecord(new byte[] {1, 2}, "records-test");
		midlet.saveRecord(new byte[] {3}, "records-test");
		assertArrayEquals(new byte[] {3}, midlet.loadRecord("records-test"));
		RecordStore store = RecordStore.openRecordStore("records-test", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
		// Deleting the store lets the first assertion hold on the next run.
		RecordStore.deleteRecordStore("records-test");
	}
}
