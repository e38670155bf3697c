/*
 * Stores memos in a local SQLite table keyed by an autoincrement id, with an indexed image file
 * name and text content. fillData builds MemoDTO objects from rows, and fillMemoDTO fills a memo
 * in place when MemoDTO lazily loads its content. addMemo, updateMemoContent and deleteMemo write
 * memos back. Rows are matched by id for lookup and delete, but by file name for content fills and
 * updates.
 */
package com.jalnono.androidinst.libs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnono.androidinst.dto.MemoDTO;

import java.util.ArrayList;

public class S3MySQLHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "InstMemoDB";
	/**
	 * Raising this version makes onUpgrade drop and recreate the table, discarding every stored
	 * memo.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String TABLE_MEMOS = "memos";
	private static final String KEY_ID = "id";
	private static final String KEY_FILENAME = "filename";
	private static final String KEY_CONTENT = "content";
	private static final String[] COLUMNS =  {KEY_ID,KEY_FILENAME,KEY_CONTENT};
	
	public S3MySQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		// Column order matters: fillData and fillMemoDTO read select * results by position, 0 for
		// id, 1 for filename and 2 for content.
		String CREATE_TABLE =
				"CREATE TABLE memos ( " +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"filename varchar(500), " +
						"content TEXT," +
						"cretime timestamp DEFAULT CURRENT_TIMESTAMP  " +
						")";

		db.execSQL(CREATE_TABLE);
		// The index backs the file name lookups in fillMemoDTO and updateMemoContent.
		db.execSQL("create index search_filename on memos(filename)");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// No data is migrated; on upgrade the table is rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS memos");
		onCreate(db);
	}

	/**
	 * Wipes all memos on demand, using the same drop-and-recreate as an upgrade.
	 */
	public void reset()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS memos");
		onCreate(db);
		
	}
	
	public void addMemo(MemoDTO memo){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_FILENAME, memo.getImageAbsoluteDirectory());
		// getContent may first query this database by file name if the memo has not been filled,
		// so an existing row's content for the same file is copied into the new row.
		values.put(KEY_CONTENT, memo.getContent());
		
		// insert returns -1 on failure, and in that case the memo keeps its previous id.
		long rtValue = db.insert(TABLE_MEMOS,null,values);
		db.close();
		if(rtValue >= 0){
			memo.setId((int)rtValue);	
		}
	}
	
	public void deleteMemo(MemoDTO memo){
		long imageIdx = memo.getId();
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_MEMOS, KEY_ID+" = "+imageIdx,null);
	}
	/**
	 * The DTO's content changes before the write, so it holds newContent even when no row matches.
	 * The return value is the number of rows with that file name that were updated.
	 */
	public int updateMemoContent(MemoDTO memo, String newContent){
		memo.setContent(newContent);
		ContentValues args = new ContentValues();
		args.put(KEY_CONTENT, newContent);
		
		SQLiteDatabase db = this.getWritableDatabase();
		int rtValue = db.update(TABLE_MEMOS,args,KEY_FILENAME + "=?", new String [] { memo.getImageAbsoluteDirectory()});
		
		
		return rtValue;
	}
	
	
	MemoDTO fillData(Cursor cursor){
		// setContent marks the new memo filled, so it will not query the database again.
		MemoDTO memo = new MemoDTO(this,"");
		memo.setId(Integer.parseInt(cursor.getString(0)));
		memo.setImageAbsoluteDirectory(cursor.getString(1));
		memo.setContent(cursor.getString(2));
		
		
		return memo;
	}
	public void fillMemoDTO(MemoDTO memo)
	{
		String query = 
				"select * from memos where " + 
			KEY_FILENAME + "=?";
		Cursor cursor = 
				this.getReadableDatabase().rawQuery(query,new String[]{String.valueOf(memo.getImageAbsoluteDirectory())});
		// With no matching row the memo is left unchanged.
		if(!cursor.moveToFirst()){
			cursor.close();
		}
		else{
			memo.setId(Integer.parseInt(cursor.getString(0)));
			memo.setContent(cursor.getString(2));
			
			cursor.close();
		}
	}
	public MemoDTO getMemo(long memo_id){
		MemoDTO rt = null;
		String query = 
				"select * from memos where " + 
			KEY_ID+"="+Long.toString(memo_id);
		Cursor cursor = 
				this.getReadableDatabase().rawQuery(query,null);
		if(!cursor.moveToFirst()){
			cursor.close();
		}
		else{
			rt = fillData(cursor);
			
			cursor.close();
		}
		return rt;
		
	}
	
	/**
	 * Matches content that contains search anywhere; % and _ in search act as LIKE wildcards, so
	 * "a_c" also matches "abc".
	 */
	public ArrayList<MemoDTO> getMemo(String search){
		
		ArrayList<MemoDTO> rt = new ArrayList<MemoDTO>();
		
		// 1. build the query
		String query = 
				"select * from memos where " + 
		KEY_CONTENT + " like ?";

		Cursor cursor = 
				this.getReadableDatabase().rawQuery(query,new String[]{"%" + search + "%"});
		// No match returns null rather than an empty list, so callers must check for null.
		if(!cursor.moveToFirst()){
			cursor.close();
			rt = null;
		}
		else{
			do{
                rt.add(fillData(cursor));
			}while(cursor.moveToNext());
			cursor.close();
		}
		return rt;
		
		
	}
	
	
}
