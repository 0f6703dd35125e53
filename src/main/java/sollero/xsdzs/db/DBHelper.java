/*
 * Opens or creates the SQLite database newera.db at version 1, with two tables, download and
 * history, that share one 21-column layout and have no primary key.
 */
package sollero.xsdzs.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	private final static int DATABASE_VERSION = 1;
	private final static String DATABASE_NAME = "newera.db";	
	public DBHelper(Context context ) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}	

	@Override
	public void onCreate(SQLiteDatabase db) {
		// DBManager's positional INSERT placeholders rely on this column order. Neither table has
		// a key, so the same id can appear in more than one row.
		db.execSQL("CREATE TABLE IF NOT EXISTS download" +
				"(id INTEGER, special_id INTEGER, title VARCHAR, file_path VARCHAR, file_ext VARCHAR, file_size INTEGER, down_num INTEGER, point INTEGER, play_num INTEGER, img_url VARCHAR, intro TEXT, remarks TEXT, diggs INTEGER, is_dig INTEGER, comments INTEGER, description TEXT, special_title VARCHAR, user_name VARCHAR, user_avatar VARCHAR, downloadState INTEGER, downloadUrl VARCHAR )");
		db.execSQL("CREATE TABLE IF NOT EXISTS history" +
				"(id INTEGER, special_id INTEGER, title VARCHAR, file_path VARCHAR, file_ext VARCHAR, file_size INTEGER, down_num INTEGER, point INTEGER, play_num INTEGER, img_url VARCHAR, intro TEXT, remarks TEXT, diggs INTEGER, is_dig INTEGER, comments INTEGER, description TEXT, special_title VARCHAR, user_name VARCHAR, user_avatar VARCHAR, downloadState INTEGER, downloadUrl VARCHAR )");		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This runs on any version rise, whatever oldVersion is. It alters only download, so
		// history keeps its 21 columns.
		db.execSQL("ALTER TABLE download ADD COLUMN other STRING");
	}

}
