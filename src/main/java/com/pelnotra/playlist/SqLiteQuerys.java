/*
 * Opens the dbDataPlayV2.sqlite database in the constructor and keeps one writable handle for
 * every later call. Insert methods copy model objects into ContentValues for the Playlist, Played
 * and Label tables and their OFF copies; deletes and updates match rows by video id or _id, and
 * SELECTSQL runs raw queries. onCreate and onUpgrade are empty, so the tables must already exist
 * in the file when this class opens it. CloseBD ends the shared handle, after which the other
 * methods act on a closed database.
 */
package com.pelnotra.playlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqLiteQuerys extends SQLiteOpenHelper{

	private static final String DB_NAME = "dbDataPlayV2.sqlite";
	private static final int DATABASE_VERSION = 1;
	
	public static final String TB_PLAYLIST = "Playlist";
	public static final String TB_PLAYED = "Played";
	public static final String TB_LABEL = "Label";
	public static final String TB_PLAYLIST_OFF = "PlaylistOFF";
	public static final String TB_LABEL_OFF = "LabelOFF";
	
	public static final String LB_Id = "_id";
	public static final String LB_Name = "Name";
	public static final String LB_TypeId = "TypeId";
	public static final String LB_Image = "Image";
	public static final String LB_Date = "Date";
	
	public static final String CL_Id = "_id";
	public static final String CL_VideoId = "VideoId";
	public static final String CL_Title = "Title";
	public static final String CL_Link = "Link";
	public static final String CL_CatId = "CatId";
	public static final String CL_Icon = "Icon";
	public static final String CL_Active = "Active";
	public static final String CL_Type = "Type";
	public static final String CL_PlayTime = "PlayTime";

	
	/**
	 * Set in the constructor, so each instance opens the database as soon as it is built.
	 */
	private SQLiteDatabase database = null;
	
	public SqLiteQuerys(Context context) {
		super(context,DB_NAME, null, DATABASE_VERSION);
		database = this.getWritableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public void INSERT_PLAYED(Played data){
		ContentValues cv = new ContentValues();
		cv.put(CL_VideoId, data.getVideoId());
		cv.put(CL_Title, data.getTitle());
		cv.put(CL_Link, data.getLink());
		cv.put(CL_Icon, data.getIcon());
		cv.put(CL_Active, data.getActive());
		// insertOrThrow raises an SQLException when the insert fails, such as on a constraint
		// violation, instead of returning -1.
		database.insertOrThrow(TB_PLAYED, null, cv);
	}
	
	public void INSERT_DATA(Playlist data)
	{
		ContentValues cv = new ContentValues();
		cv.put(CL_VideoId, data.getVideoId());
		cv.put(CL_Title, data.getTitle());
		cv.put(CL_Link, data.getLink());
		cv.put(CL_CatId, data.getCatId());
		cv.put(CL_Type, data.getType());
		cv.put(CL_Active, data.getActive());
		cv.put(CL_PlayTime, data.getPlayTime());
		cv.put(CL_Icon, data.getIcon());
		database.insertOrThrow(TB_PLAYLIST, null, cv);
	}
	
	public void INSERT_LABEL(Label data)
	{
		ContentValues cv = new ContentValues();
		cv.put(LB_Name, data.getName());
		cv.put(LB_Image, data.getImage());
		cv.put(LB_Date, data.getDate());
		cv.put(LB_TypeId, data.getTypeId());
		database.insertOrThrow(TB_LABEL, null, cv);
	}
	
	
	//Lable Off
	public void INSERT_DATA_OFF(Playlist data)
	{
		ContentValues cv = new ContentValues();
		cv.put(CL_VideoId, data.getVideoId());
		cv.put(CL_Title, data.getTitle());
		cv.put(CL_Link, data.getLink());
		cv.put(CL_CatId, data.getCatId());
		cv.put(CL_Type, data.getType());
		cv.put(CL_Active, data.getActive());
		cv.put(CL_PlayTime, data.getPlayTime());
		cv.put(CL_Icon, data.getIcon());
		database.insertOrThrow(TB_PLAYLIST_OFF, null, cv);
	}
	
	public void INSERT_LABEL_OFF(Label data)
	{
		ContentValues cv = new ContentValues();
		cv.put(LB_Name, data.getName());
		cv.put(LB_Image, data.getImage());
		cv.put(LB_Date, data.getDate());
		cv.put(LB_TypeId, data.getTypeId());
		database.insertOrThrow(TB_LABEL_OFF, null, cv);
	}
	
	/**
	 * Reads last_insert_rowid() on this same handle, so it reports the row added by the latest
	 * insert made through it; it returns 0 when the cursor has no row.
	 */
	public int getLastAddedRowId(){
	    int id = 0;
	    Cursor cursor = database.rawQuery("select last_insert_rowid()", null);
	    if (cursor != null) {
	        try {
	            if (cursor.moveToFirst()) {
	                id = cursor.getInt(0);
	            }
	        } finally {
	            cursor.close();
	        }
	    }
	    return id;
	}
	
	public void UPDATE_LABEL(Label data, Integer id)
	{
		ContentValues cv = new ContentValues();
		cv.put(LB_Name, data.getName());
		// The id is joined into the where clause, so 7 gives "_id =7" and a null id gives "_id
		// =null", which matches no row; only Name is changed.
		database.update(TB_LABEL, cv, LB_Id +" ="+id,null);
	}
	
	public void DELETE_DATA(String videoid){
		// For a null videoid, String.valueOf gives the text null, so the match is against that
		// text, not against NULL.
		database.delete(TB_PLAYLIST, CL_VideoId+"=?", new String[]{String.valueOf(videoid)});
	}
	
	public void DELETE_DATA_PLAYED(String videoid){
		database.delete(TB_PLAYED, CL_VideoId+"=?", new String[]{String.valueOf(videoid)});
	}
	
	public void DELETE_PLAYED(int id){
		// The id is written as a quoted literal, so 5 gives "_id='5'".
		database.delete(TB_PLAYED, CL_Id+"='" + id + "'", null);
	}
	
	public void DELETE_DATAID(int id){
		database.delete(TB_PLAYLIST, CL_Id+"='" + id + "'", null);
	}

	public void DELETE_LABEL(int id){
		// Unquoted here, so 5 gives "_id = 5"; every matching row is removed.
		database.delete(TB_LABEL, LB_Id+" = " + id, null);
	}
	
//OFF
	public void UPDATE_LABEL_OFF(Label data, Integer id)
	{
		ContentValues cv = new ContentValues();
		cv.put(LB_Name, data.getName());
		// Only the Name column changes; the label's image, date and type stay as stored.
		database.update(TB_LABEL_OFF, cv, LB_Id +" ="+id,null);
	}
	
	public void DELETE_DATA_OFF(String videoid){
		database.delete(TB_PLAYLIST_OFF, CL_VideoId+"=?", new String[]{String.valueOf(videoid)});
	}
	
	public void DELETE_DATAID_OFF(int id){
		database.delete(TB_PLAYLIST_OFF, CL_Id+"='" + id + "'", null);
	}

	public void DELETE_LABEL_OFF(int id){
		database.delete(TB_LABEL_OFF, LB_Id+" = " + id, null);
	}
	

	/**
	 * Runs the given SQL with no bind arguments; the caller owns the returned cursor and must
	 * close it.
	 */
	public Cursor SELECTSQL(String sqlselect){
		return database.rawQuery(sqlselect, null);
	}
	
	public void CloseBD()
	{
		// The isOpen check makes a second call do nothing.
		if(database!=null && database.isOpen()){
			database.close();
		}
	}
}
