/*
 * Creates and opens a SQLite database holding five tables: settings, conversations, conv_list,
 * gc_users and recent_smiles. Every create statement uses "if not exists", so onCreate can run on
 * a database that already has some of these tables and only adds the missing ones.
 */
package com.albelia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "EMOJIDB";
	private static final int DATABASE_VERSION = 1;
	
	private static final String Table1 = "create table if not exists settings(_id integer, data text not null);";
	private static final String Table2 = "create table if not exists conversations(_id integer primary key autoincrement, _id2 integer null,user1 integer not null,user2 integer null,data1 integer null,data2 integer null,data3 text null,wcg integer null,data4 text null,rid integer mull,time integer not null);";
	private static final String Table4 = "create table if not exists conv_list(_id integer, user1 integer null,msg text null,data1 integer null,data2 integer null,typing integer null,report integer null,msgcount integer null,time integer not null);";
	private static final String Table5 = "create table if not exists gc_users(_id integer, gid integer null,cid integer null,pid String null,time integer null);";
	private static final String Table6 = "create table if not exists recent_smiles(_id integer primary key autoincrement, code String not null,count integer null,time integer null);";
	
	
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Table1);
		db.execSQL(Table2); 
		db.execSQL(Table4);
		db.execSQL(Table5);
		db.execSQL(Table6);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reruns the create statements rather than migrating: tables that already exist keep their
		// old columns and rows, and only absent tables are added.
		onCreate(db);
	}
	
	public boolean deleteDatabase(Context context) {
	    // Deletes the database file by its name through the Context and returns whether the file
	    // was removed.
	    return context.deleteDatabase(DATABASE_NAME);
	}

}
