/*
 * Wraps the writable database from DBHelper and moves VoiceModel records between objects and the
 * download and history tables. The constructor opens one connection and keeps it in db, which
 * every method shares until closeDB closes it. Inserts bind all 21 fields by position. Reads build
 * one VoiceModel per row by column name. Updates, deletes and counts match rows by id, so they
 * affect every row that shares that id.
 */
package sollero.xsdzs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sollero.xsdzs.model.VoiceModel;

import java.util.ArrayList;
import java.util.List;

public class DBManager {   
	private DBHelper helper;   
	private SQLiteDatabase db;    

	public DBManager(Context context) {    
		helper = new DBHelper(context);    
		//因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);    
		//所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里     
		db = helper.getWritableDatabase();   
	}    
	//添加音频记录  
	public void add(VoiceModel Voice) {    
		// The insert runs inside a transaction. If execSQL throws, setTransactionSuccessful is
		// skipped and endTransaction in the finally block rolls the insert back.
		db.beginTransaction();	//开始事务   
		try {     
			// The 21 placeholders bind in order to the table's columns, so this array must follow
			// the CREATE TABLE column order in DBHelper. Nothing here checks for an existing id;
			// getCount can tell whether one is already stored.
			db.execSQL("INSERT INTO download VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",        
					new Object[]{Voice.id, Voice.special_id, Voice.title, Voice.file_path, Voice.file_ext, Voice.file_size,
					Voice.down_num, Voice.point, Voice.play_num, Voice.img_url, Voice.intro, Voice.remarks, Voice.diggs,
					Voice.is_dig, Voice.comments, Voice.description, Voice.special_title, Voice.user_name, Voice.user_avatar,
					Voice.downloadState, Voice.downloadUrl});      
			db.setTransactionSuccessful();	//设置事务标志为成功，当结束事务时就会提交事务    
		} finally {     
			db.endTransaction();	//结束事务   
		}    
	}   
	
	//添加音频记录  到历史
	public void addHistory(VoiceModel Voice) {    
		db.beginTransaction();	//开始事务   
		try {     
			// This uses the same positional binding as add, but into history. Adding the same item
			// twice gives it a second row.
			db.execSQL("INSERT INTO history VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",        
					new Object[]{Voice.id, Voice.special_id, Voice.title, Voice.file_path, Voice.file_ext, Voice.file_size,
					Voice.down_num, Voice.point, Voice.play_num, Voice.img_url, Voice.intro, Voice.remarks, Voice.diggs,
					Voice.is_dig, Voice.comments, Voice.description, Voice.special_title, Voice.user_name, Voice.user_avatar,
					Voice.downloadState, Voice.downloadUrl});      
			db.setTransactionSuccessful();	//设置事务标志为成功，当结束事务时就会提交事务    
		} finally {     
			db.endTransaction();	//结束事务   
		}    
	}     
	
	//添加音频记录  
	public void add(List<VoiceModel> Voices) {    
		// All items share one transaction, so a single failed insert rolls back the whole list. An
		// empty list commits nothing.
		db.beginTransaction();	//开始事务   
		try {     
			for (VoiceModel Voice : Voices) {      
				db.execSQL("INSERT INTO download VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",        
						new Object[]{Voice.id, Voice.special_id, Voice.title, Voice.file_path, Voice.file_ext, Voice.file_size,
						Voice.down_num, Voice.point, Voice.play_num, Voice.img_url, Voice.intro, Voice.remarks, Voice.diggs,
						Voice.is_dig, Voice.comments, Voice.description, Voice.special_title, Voice.user_name, Voice.user_avatar,
						Voice.downloadState, Voice.downloadUrl});       
			}      
			db.setTransactionSuccessful();	//设置事务标志为成功，当结束事务时就会提交事务    
		} finally {     
			db.endTransaction();	//结束事务   
		}    
	}    
	
	//更新下载状态
	public void updateDownloadState(VoiceModel Voice) {    
		// Only downloadState and downloadUrl change; the other columns keep their stored values.
		ContentValues cv = new ContentValues();    
		cv.put("downloadState", Voice.downloadState);
		cv.put("downloadUrl", Voice.downloadUrl);
		// This matches by id only, so every download row with that id gets the new values. If no
		// row matches, nothing changes and no error is raised.
		db.update("download", cv, "id = ?", new String[]{String.valueOf(Voice.getId())});   
	}   
	
	//删除下载记录  
	public void deleteOldVoice(VoiceModel Voice) {    
		// Removes every download row with this id and leaves history rows untouched.
		db.delete("download", "id = ?", new String[]{String.valueOf(Voice.getId())});   
	}   

	//查询下载的  
	public List<VoiceModel> query() {    
		ArrayList<VoiceModel> Voices = new ArrayList<VoiceModel>();    
		// Walks the whole download table and turns each row into a new VoiceModel. An empty table
		// yields an empty list.
		Cursor c = queryTheCursor();		
		while (c.moveToNext()) {     
			VoiceModel Voice = new VoiceModel();     
			// getColumnIndex looks columns up by name, so renaming a column in DBHelper needs the
			// same change here and in queryHistory.
			Voice.id = c.getInt(c.getColumnIndex("id"));     
			Voice.special_id = c.getInt(c.getColumnIndex("special_id"));
			Voice.title = c.getString(c.getColumnIndex("title"));		
			Voice.file_path = c.getString(c.getColumnIndex("file_path"));
			Voice.file_ext = c.getString(c.getColumnIndex("file_ext"));
			Voice.file_size = c.getInt(c.getColumnIndex("file_size"));
			Voice.down_num = c.getInt(c.getColumnIndex("down_num"));
			Voice.point = c.getInt(c.getColumnIndex("point"));			
			Voice.play_num = c.getInt(c.getColumnIndex("play_num"));		
			Voice.img_url = c.getString(c.getColumnIndex("img_url"));		
			Voice.intro = c.getString(c.getColumnIndex("intro"));
			Voice.remarks = c.getString(c.getColumnIndex("remarks"));
			Voice.diggs = c.getInt(c.getColumnIndex("diggs"));
			Voice.is_dig = c.getInt(c.getColumnIndex("is_dig"));
			Voice.comments = c.getInt(c.getColumnIndex("comments"));		
			Voice.description = c.getString(c.getColumnIndex("description"));		
			Voice.special_title = c.getString(c.getColumnIndex("special_title"));
			Voice.user_name = c.getString(c.getColumnIndex("user_name"));
			Voice.user_avatar = c.getString(c.getColumnIndex("user_avatar"));
			Voice.downloadState = c.getInt(c.getColumnIndex("downloadState"));
			Voice.downloadUrl = c.getString(c.getColumnIndex("downloadUrl"));
			Voices.add(Voice);  
		}    
		// This method opened the cursor, so it closes it here.
		c.close();    
		return Voices;   
	}  
	
	//查询历史
	public List<VoiceModel> queryHistory() {    
		ArrayList<VoiceModel> Voices = new ArrayList<VoiceModel>();    
		// Uses the same row-to-object mapping as query, but reads history.
		Cursor c = queryTheCursorHistory();		
		while (c.moveToNext()) {     
			VoiceModel Voice = new VoiceModel();     
			Voice.id = c.getInt(c.getColumnIndex("id"));     
			Voice.special_id = c.getInt(c.getColumnIndex("special_id"));
			Voice.title = c.getString(c.getColumnIndex("title"));		
			Voice.file_path = c.getString(c.getColumnIndex("file_path"));
			Voice.file_ext = c.getString(c.getColumnIndex("file_ext"));
			Voice.file_size = c.getInt(c.getColumnIndex("file_size"));
			Voice.down_num = c.getInt(c.getColumnIndex("down_num"));
			Voice.point = c.getInt(c.getColumnIndex("point"));			
			Voice.play_num = c.getInt(c.getColumnIndex("play_num"));		
			Voice.img_url = c.getString(c.getColumnIndex("img_url"));		
			Voice.intro = c.getString(c.getColumnIndex("intro"));
			Voice.remarks = c.getString(c.getColumnIndex("remarks"));
			Voice.diggs = c.getInt(c.getColumnIndex("diggs"));
			Voice.is_dig = c.getInt(c.getColumnIndex("is_dig"));
			Voice.comments = c.getInt(c.getColumnIndex("comments"));		
			Voice.description = c.getString(c.getColumnIndex("description"));		
			Voice.special_title = c.getString(c.getColumnIndex("special_title"));
			Voice.user_name = c.getString(c.getColumnIndex("user_name"));
			Voice.user_avatar = c.getString(c.getColumnIndex("user_avatar"));
			Voice.downloadState = c.getInt(c.getColumnIndex("downloadState"));
			Voice.downloadUrl = c.getString(c.getColumnIndex("downloadUrl"));
			Voices.add(Voice);  
		}    
		c.close();    
		return Voices;   
	}  
	
	/**
	 * Returns an open cursor over every download row. The caller owns it and must close it.
	 */
	public Cursor queryTheCursor() {    
		Cursor c = db.rawQuery("SELECT * FROM download", null);    
		return c;   
	} 
	
	/**
	 * Returns an open cursor over every history row, which the caller must close.
	 */
	public Cursor queryTheCursorHistory() {    
		Cursor c = db.rawQuery("SELECT * FROM history", null);    
		return c;   
	} 	
	
	
	//查询某条目在下载表中的记录数
	public Long getCount(int id) {   
		// count(*) always yields exactly one row, so moveToFirst lands on it. getLong(0) is 0 when
		// no row has this id; for example, two rows with id 7 give 2.
		Cursor cursor = db.rawQuery("select count(*)from download where id=?", new String[]{String.valueOf(id)});    
		cursor.moveToFirst();   
		Long count = cursor.getLong(0);   
		cursor.close();   
		return count;
	}
	
	/**
	 * Counts history rows with this id, in the same way as getCount.
	 */
	public Long getCountHistory(int id) {   
		Cursor cursor = db.rawQuery("select count(*)from history where id=?", new String[]{String.valueOf(id)});    
		cursor.moveToFirst();   
		Long count = cursor.getLong(0);   
		cursor.close();   
		return count;
	}	

	/**
	 * Closes the shared connection that every method above depends on.
	 */
	public void closeDB() {    
		db.close();   
	}  
}
