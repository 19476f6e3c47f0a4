/*
 * Exercises DataBaseAdapter on Robolectric's SQLite, with an adapter opened before each test and
 * closed after it. The row ids asserted from 1 upward rely on every test starting with an empty
 * database. Cursors are read through column, which returns every value as a string and closes the
 * cursor.
 */
package com.albelia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataBaseAdapterTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private DataBaseAdapter db;

	@Before
	public void open() {
		db = new DataBaseAdapter(context).open();
	}

	@After
	public void close() {
		db.close();
	}

	private static ArrayList<String> column(Cursor c, String name) {
		ArrayList<String> values = new ArrayList<String>();
		while (c.moveToNext())
			values.add(c.getString(c.getColumnIndexOrThrow(name)));
		c.close();
		return values;
	}

	/**
	 * Only user1, user2, data2, _id2 and time vary; the text is always "m".
	 */
	private long insert(long user1, long user2, int data2, long _id2, long time) {
		return db.insertMessage(user1, user2, "m", 1, data2, _id2, 2, time);
	}

	@Test
	public void settingsAreUpdatedInPlaceAndMissingOnesAreEmpty() {
		db.saveSetting(1, "a");
		db.saveSetting(1, "b");
		assertEquals("b", db.getSetting(1));
		assertEquals("", db.getSetting(2));
	}

	@Test
	public void insertSkipsDuplicateId2AboveTenAndReturnsNewestId() {
		// Trace: _id2 20 gives row 1, and _id2 5 gives rows 2 and 3 because a repeated 5 is
		// stored. A repeated 20 is skipped, so the call returns 3, the newest existing id.
		assertEquals(1, insert(4, 0, 0, 20L, 1));
		assertEquals(2, insert(4, 0, 0, 5L, 1));
		assertEquals(3, insert(4, 0, 0, 5L, 1));
		assertEquals(3, insert(4, 0, 0, 20L, 1));
		assertEquals(3, db.GetLastMessages(4L, 0L).getCount());
		db.updateMessageText(2L, "edited");
		db.updateMessageReport(2L, 3);
		// A bound of 3 leaves rows 1 and 2, newest first, so the first row is the edited row 2;
		// the bound of 0 above returned all three.
		Cursor c = db.GetLastMessages(4L, 3L);
		assertTrue(c.moveToFirst());
		assertEquals("edited", c.getString(c.getColumnIndexOrThrow("data3")));
		assertEquals(3, c.getInt(c.getColumnIndexOrThrow("data2")));
		c.close();
	}

	@Test
	public void lastMessagesAreNewestHundredOfOneChatBelowTheGivenId() {
		// Rows 1 to 105 go to chat 1 and row 106 to chat 2, so the newest hundred of chat 1 run
		// from 105 down to 6.
		for (int i = 0; i < 105; i++)
			insert(1, 0, 0, 0L, 1);
		insert(2, 0, 0, 0L, 1);
		ArrayList<String> ids = column(db.GetLastMessages(1L, 0L), "_id");
		assertEquals(100, ids.size());
		assertEquals("105", ids.get(0));
		assertEquals("[3, 2, 1]", column(db.GetLastMessages(1L, 4L), "_id").toString());
	}

	@Test
	public void offlineMessagesAreUnreportedOwnOlderThanFiveSecondsAndAboveId() {
		long old = System.currentTimeMillis() / 1000 - 60;
		insert(1, 0, 0, 0L, old);
		insert(1, 0, 0, 0L, old);
		insert(1, 0, 1, 0L, old);
		insert(1, 3, 0, 0L, old);
		insert(1, 0, 0, 0L, old + 60);
		// Times are in seconds. Row 1 sits at the id bound, row 3 has data2 1, row 4 has user2 3,
		// and row 5 is newer than five seconds, which leaves row 2.
		assertEquals("[2]", column(db.GetOfflineMessages(1L), "_id").toString());
	}

	@Test
	public void conversationListIsReadCountedAndDeletedWithItsMessages() {
		// createIndividualTable runs whatever SQL it is given, here an insert that seeds two
		// conversations.
		db.createIndividualTable("insert into conv_list(_id, user1, msgcount, time) values (1, 4, 7, 10), (2, 5, 1, 20)");
		insert(4, 0, 0, 0L, 1);
		insert(5, 0, 0, 0L, 1);
		assertEquals("[5, 4]", column(db.getConv_list(), "user1").toString());
		assertEquals("[7]", column(db.getMessageCount(4L), "msgcount").toString());
		// Deleting a conversation also removes that chat's messages, while chat 5 keeps its one.
		db.delConv_list(4L);
		assertEquals("[5]", column(db.getConv_list(), "user1").toString());
		assertEquals(0, db.GetLastMessages(4L, 0L).getCount());
		assertEquals(1, db.GetLastMessages(5L, 0L).getCount());
	}

	@Test
	public void recentSmilesCountAgeAndKeepTwentySix() {
		db.addSmile("a");
		// The stored count is not the number of adds: three adds of a read back as 1, and one add
		// of b as 0.
		db.addSmile("a");
		db.addSmile("a");
		db.addSmile("b");
		assertEquals("[a, b]", column(db.getRecentSmiles(), "code").toString());
		assertEquals("[1, 0]", column(db.getRecentSmiles(), "count").toString());
		for (int i = 0; i < 30; i++)
			db.addSmile("s" + i);
		assertEquals(26, db.getRecentSmiles().getCount());
		db.cleanRecentSmiles();
		assertEquals(0, db.getRecentSmiles().getCount());
	}

	@Test
	public void tablesAndDatabaseCanBeDroppedAndMadeAgain() {
		db.saveSetting(1, "a");
		db.deleteTable("settings");
		try {
			db.getSetting(1);
			// An AssertionError is not caught by this catch, so the test fails if the read
			// succeeds.
			throw new AssertionError("settings still there");
		} catch (SQLiteException expected) {
		}
		db.createIndividualTable("create table settings(_id integer, data text not null)");
		assertEquals("", db.getSetting(1));
		// The adapter is closed before the file is deleted. The second delete finds no file, and
		// open again gives @After something to close.
		db.close();
		assertTrue(new DBHelper(context).deleteDatabase(context));
		assertFalse(new DBHelper(context).deleteDatabase(context));
		db.open();
	}
}
