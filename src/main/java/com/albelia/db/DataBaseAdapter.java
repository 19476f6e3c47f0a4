/*
 * Wraps the DBHelper database with reads and writes for settings, chat messages, the conversation
 * list and a ranked list of recently used smiles. open() must run first, because it creates the
 * helper and the writable database that every other method uses. Methods that return a Cursor
 * leave it open for the caller to close. saveSetting and addSmile first look for an existing row,
 * then update it or insert a new one.
 */
package com.albelia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseAdapter {
	private DBHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;
	


	public DataBaseAdapter(Context context) {
		this.context = context;						  
	}

	public DataBaseAdapter open() throws SQLException {
		// Each call creates a new helper. getWritableDatabase runs DBHelper.onCreate when the
		// database is first created and throws if the database cannot be opened.
		dbHelper = new DBHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}
	
	/* !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!  Table Settings  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! */

	/* DELETE TABLE IN DATABASE */
	public void deleteTable(String tablename) {
		database.execSQL("drop table if exists " + tablename + ";");
	}
	
	public void createIndividualTable(String strCreate) {
		database.execSQL(strCreate);
	}
	
	/* SAVE SETTING */
	public void saveSetting(Integer _id, String data) {
		String q;
		Cursor cur;
		// settings has no unique key on _id, so this lookup is what keeps one row per _id: a match
		// updates data, and no match inserts a new row.
		q = "SELECT * FROM settings WHERE _id = " + _id + " limit 1";
		cur = database.rawQuery(q, null);
		if(cur.moveToNext()) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("data", data);
			database.update("settings", initialValues, "_id = " + _id, null);	
		} else {
			ContentValues initialValues = new ContentValues();
			initialValues.put("_id", _id);
			initialValues.put("data", data);
			database.insert("settings", null, initialValues);
		}
		cur.close();
	}
	/* GET SETTING */
	public String getSetting(Integer _id) {
		String val;
		String q;
		Cursor cur;
		q = "SELECT * FROM settings WHERE _id = " + _id + " limit 1";
		cur = database.rawQuery(q, null);
		// An empty string is returned when no row has this _id.
		val = "";
		while (cur.moveToNext()) {
			val = cur.getString(cur.getColumnIndexOrThrow("data"));
		}
		cur.close();
		return val;
	}

	/* !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!  Table Chat  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! */
	public Cursor getMessageCount(Long user1) {
		Cursor cur;
		String q;
		// Yields zero or one row with the msgcount of that user's conv_list entry.
		q = "SELECT msgcount FROM conv_list WHERE user1 = '"+user1+"' limit 1";
		cur = database.rawQuery(q, null);
		return cur;
	}
	
	/* CREATE CHAT DATA */
	public Long insertMessage(Long user1, Long user2, String data3, Integer data1, Integer data2, Long _id2, int wcg, Long time) {
		boolean addtodb = true;
		Cursor cur;
		String q;
		ContentValues initialValues = new ContentValues();
		initialValues.put("_id2", _id2);
		initialValues.put("user1", user1);
		initialValues.put("user2", user2);
		initialValues.put("data3", data3);
		initialValues.put("data1", data1);
		initialValues.put("data2", data2);
		initialValues.put("wcg", wcg);
		initialValues.put("time", time);
		// An _id2 of 10 or less skips the duplicate check and always inserts. A larger _id2 is
		// inserted only if no row has it yet, so a second call with _id2 = 42 adds nothing.
		if(_id2 > 10) {
			q = "SELECT _id FROM conversations WHERE _id2 = '"+_id2+"' limit 1";
			cur = database.rawQuery(q, null);
			if (cur.getCount() > 0) {
				addtodb = false;
			}
			cur.close();
		}
		if(addtodb) {
			database.insert("conversations", null, initialValues);
		}
		// Returns the highest _id in the table. That is the new row only when the insert ran; when
		// it was skipped, this is the newest existing row's _id.
		String query = "SELECT MAX(_id) AS max_id FROM conversations";
		Long thisResult = 0L;
		cur = database.rawQuery(query, null);
		if (cur.moveToFirst()) {
			   do {
				   thisResult =  cur.getLong(0); 
	          } while (cur.moveToNext());
		}
		cur.close();
		return thisResult;
	}
	
	/* UPDATE MESSAGE */
	public void updateMessageText(Long _id, String data3) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("data3", data3);
		database.update("conversations", initialValues, "_id =" + _id, null);
	}
	public void updateMessageReport(Long _id, Integer data2) {
		// data2 is the column GetOfflineMessages requires to be 0, so a non-zero value drops the
		// row from that query.
		ContentValues initialValues = new ContentValues();
		initialValues.put("data2", data2);
		database.update("conversations", initialValues, "_id =" + _id, null);
	}
	
	/* GET CONVERSATION LIST */
	public Cursor getConv_list() {
		Cursor cur;
		String q = "SELECT * FROM conv_list order by time DESC limit 100";
		cur = database.rawQuery(q, null);
		return cur;
	}
	
	/* DEL CONVERSATION  */
	public void delConv_list(Long user1) {
		// Removes the list entry and every stored message whose user1 matches.
		database.delete("conv_list", "user1 = ?",  new String[] {String.valueOf(user1)});
		database.delete("conversations", "user1 = ?",  new String[] {String.valueOf(user1)});	
	}
	
	
	
	/* GET LAST MESSAGES OF A CONVERSATION, OLDER THAN id IF GIVEN */
	public Cursor GetLastMessages(Long user1, Long id) {
		String subQuery = "";
		// An id of 0 or less gives the newest 100 messages. A positive id pages back, so id = 500
		// returns up to 100 rows with _id below 500, newest first.
		if(id>0) {
			subQuery = "AND _id < "+id+" ";
		}
		Cursor cur;
		String q = "SELECT * FROM conversations WHERE user1 = '"+user1+"' "+subQuery+" ORDER BY _id DESC limit 100";
		cur = database.rawQuery(q, null);
		return cur;
	}
	
	
	
	/* GET OFFLINE MESSAGES NEWER THAN _id AND OLDER THAN 5 SECONDS */
	public Cursor GetOfflineMessages(Long _id) {
		// The cut-off is in seconds, so time is compared as Unix seconds: at now = 1000, only rows
		// with time below 995 qualify.
		long cntTime = (System.currentTimeMillis()/1000)-5;
		Cursor cur;
		// Ascending _id order lets the caller pass the last returned _id back in to read the next
		// batch.
		String q = "SELECT _id, user1, data1, data2, data3, wcg FROM conversations WHERE data2 = 0 AND user2 = 0 AND _id > "+_id+" AND time < "+cntTime+" ORDER BY _id ASC limit 100";
		cur = database.rawQuery(q, null);
		return cur;
	}
	

	
	/* ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ HISTORY FUNCTION ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ */
	/* SHOW ALL FROM TABLE */
	public Cursor GetAllRows() {
		Cursor cur = null;
		String q = "SELECT * FROM scan_history ORDER BY time DESC limit 100";
		try {
			cur = database.rawQuery(q, null);
		} catch (SQLException sqlEx) {
		}
		// Null when the query throws SQLException.
		return cur;
	}
	
	/**
	 * Records one use of a smile code, then runs a decay pass over all codes.
	 */
	public void addSmile(String sCode) {
		ContentValues smileAddValues = new ContentValues();
		Cursor cur;
		String q = "SELECT _id, count FROM recent_smiles WHERE code = ?  limit 1";
		cur = database.rawQuery(q, new String[] {sCode});
		if(cur.moveToNext()) {
			Integer count =  cur.getInt(cur.getColumnIndexOrThrow("count"));
			// Adding 2 here and subtracting 1 in the pass below gives a net +1 per use for a code
			// ranked within the first 26.
			count = count + 2;
			smileAddValues.put("count", count);
			smileAddValues.put("time", System.currentTimeMillis() / 1000);
			database.update("recent_smiles", smileAddValues, "_id='" + cur.getLong(cur.getColumnIndexOrThrow("_id")) + "'", null);
		} else {
			// A new code starts at 0, which the decay pass leaves unchanged.
			smileAddValues.put("count", 0);
			smileAddValues.put("time", System.currentTimeMillis() / 1000);
			smileAddValues.put("code", sCode);
			database.insert("recent_smiles", null, smileAddValues);
		}
		cur.close();
		
		/* age the counters of the most used smiles and drop the rest */
		ContentValues smileRecountValues = new ContentValues();
		q = "SELECT _id, count FROM recent_smiles ORDER BY count DESC";
		cur = database.rawQuery(q, null);
		Integer sCount, i=0;
		while(cur.moveToNext()) {
			// i starts at 0, so i <= 25 keeps the 26 highest counts and lowers each positive one
			// by 1; every later row is deleted, so 30 codes lose their 4 lowest.
			if(i <= 25) {
				sCount =  cur.getInt(cur.getColumnIndexOrThrow("count"));
				if(sCount > 0) {
					sCount = sCount - 1;
					smileRecountValues.put("count", sCount);
					database.update("recent_smiles", smileRecountValues, "_id='" + cur.getLong(cur.getColumnIndexOrThrow("_id")) + "'", null);
				}
			} else {
				database.delete("recent_smiles", "_id = ?",  new String[] {cur.getString(cur.getColumnIndexOrThrow("_id"))});
			}
			i++;
		}

		cur.close();
	}
	
	/* GET RECENT SMILES */
	public Cursor getRecentSmiles() {
		Cursor cur;
		String q = "SELECT * FROM recent_smiles ORDER BY count DESC";
		cur = database.rawQuery(q, null);
		return cur;
	}
	
	/* CLEAN RECENT SMILES */
	public void cleanRecentSmiles() {
		database.delete("recent_smiles", null, null);
	}	

	/***
	 * CREATE AN EMPTY CONTENT VALUES
	 */
	public ContentValues createContentValues(  String category, String summary, String description) {
		ContentValues values = new ContentValues();
		return values;
	}
}
