/*
 * Stores setting entries in a single SQLite table and exposes insert, update, query and delete on
 * it as a content provider. onCreate builds the helper and opens one writable database that every
 * other method reuses, so the schema is created or upgraded before any call. Every operation
 * ignores the Uri argument and addresses the same table, and selection strings go straight to
 * SQLite.
 */
package jp.co.ixrivan.ccl.setting_hub.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SettingProvider extends ContentProvider {
    
    public static final String LOG_TAG="SettingHub";
    public static final boolean DEBUG_FLAG=false;
    
    private static final String BASE_URI_STRING="content://jp.co.ixrivan.provider.apps_settings";
    /**
     * This is the base Uri for callers; insert returns it extended with the new row id.
     */
    public static final Uri CONTENT_URI=Uri.parse(BASE_URI_STRING);
    
    public static final String DB_NAME="setting_provider.db";
    /**
     * Any stored database below this version is dropped and recreated on open; see onUpgrade.
     */
    private static final int DB_VERSION=5;
    public static final String TABLE_NAME="M_Setting";
    private class DBHelper extends SQLiteOpenHelper {
		
    	/**
    	 * Besides the named columns, an auto-incrementing id keys each row. The COLUMN_ names are
    	 * compile-time constants, so declaring them further down is fine.
    	 */
    	public static final String SQL_CREATE_TABLES=
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_GROUP + " INTEGER,"
			+ COLUMN_LABEL + " TEXT,"
			+ COLUMN_DESCRIPTION + " TEXT,"
			+ COLUMN_ACTION + " TEXT,"
			+ COLUMN_CATEGORY + " TEXT,"
			+ COLUMN_PACKAGE_NAME + " TEXT,"
			+ COLUMN_CLASS_NAME + " TEXT,"
			+ COLUMN_ORDER + " INTEGER"
			+ " )";
		
		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_TABLES);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any older version loses all stored rows here; they are not migrated. Opening a
			// database already at version 5 changes nothing.
			if(oldVersion<5){
				db.execSQL("DROP TABLE " + TABLE_NAME);
				db.execSQL(SQL_CREATE_TABLES);
			}
		}
	}
    
    public static final String COLUMN_ORDER="order_index";
    public static final String COLUMN_GROUP="apps_group";
    public static final String COLUMN_LABEL="label";
    public static final String COLUMN_DESCRIPTION="description";
    public static final String COLUMN_ACTION="action";
    public static final String COLUMN_CATEGORY="category";
    public static final String COLUMN_PACKAGE_NAME="package_name";
    public static final String COLUMN_CLASS_NAME="class_name";
    
    /**
     * These match the group ids PackageScanner writes into COLUMN_GROUP.
     */
    public static final int GROUP_OTHERS=-1;
	public static final int GROUP_APPLICATION=10;
	public static final int GROUP_TOOL=20;
	public static final int GROUP_WIDGET=25;
	public static final int GROUP_GAME=30;
    
    private DBHelper mDbHelper=null;
    private SQLiteDatabase mDatabase=null;
    
    @Override
	public boolean onCreate() {
		mDbHelper=new DBHelper(this.getContext(), DB_NAME, null, DB_VERSION);
		mDatabase=mDbHelper.getWritableDatabase();
		
		return true;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		mDatabase.beginTransaction();
		// The result is -1 on failure, and the transaction is still marked successful and ended.
		long id=mDatabase.insert(TABLE_NAME, "NULL", values);
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
		
		Uri insertedUri=null;
		if(id!=-1){
			// Example: a new id of 42 gives CONTENT_URI followed by "/42". On failure null is
			// returned.
			insertedUri=Uri.parse(uri.toString()+"/"+ id);
		}
		
		return insertedUri;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		
		mDatabase.beginTransaction();
		// A null selection updates every row. The returned count is what PackageScanner checks to
		// decide whether to insert instead.
		int updated=mDatabase.update(TABLE_NAME, values, selection, selectionArgs);
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
		
		return updated;
	}
	
	@Override
	public String getType(Uri uri) {
		return "text/plain";
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		// Empty strings add no GROUP BY or HAVING clause, so this is a plain filtered select.
		String groupBy="";
		String having="";
		
		return mDatabase.query(TABLE_NAME, projection, selection, selectionArgs, groupBy, having, sortOrder);
		
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		mDatabase.beginTransaction();
		// As with update, a null selection deletes all rows.
		int deletedCount=mDatabase.delete(TABLE_NAME, selection, selectionArgs);
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
		
		return deletedCount;
	}

}
