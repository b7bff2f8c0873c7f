/*
 * Stores decorative frames in a SQLite table, one row per frame, and reads them back by row id.
 * Each row holds a file path, an on/off background flag kept as the integer 0 or 1, a title, a
 * size label such as "(640x480)" and the frame image as PNG bytes. insert encodes the bitmap and
 * writes the whole row at once. Each getter opens the database, reads one column of the row whose
 * rowId matches, and closes the cursor in finally. A missing row or a SQLiteException gives a
 * default value ("", false or null) and only a log entry, so callers cannot tell an absent row
 * from an empty one.
 */
package jp.melvono.yhdev.photoframewidget.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

public class PhotoFrameDB extends SQLiteOpenHelper {

	private final String TAG = "PhotoFrameDB";

	/** データベースのバージョン */
	private static final int VERSION = 5;

	/** データベースのファイル名 */
	private static final String DATABASE_NAME = "frame.db";

	/** データベースのテーブル名 */
	private final String TABLE_PHOTO_DB = "PhotoFrameDB";

	/** 自動生成ID */
	private final String FIELD_ROW_ID = "rowId";

	private final String FIELD_FRAME_FILEPATH = "frameFilePath";

	private final String FIELD_FRAME_RELATION = "frameRelation";

	private final String FIELD_FRAME_TITLE = "frameTitle";

	/** 保存する画像データのカラム名 */
	private final String FIELD_PHOTO_FRAME_DATA = "photoFrameData";

	private final String FIELD_PHOTO_FRAME_SIZE = "photoFrameSize";

	/**
	 * One-column projections, so every getter reads its value at cursor index 0.
	 */
	private final String[] GET_PHOTOFRAME_COLUMNS = { FIELD_PHOTO_FRAME_DATA };

	/**
	 * The background flag is stored as INTEGER, with these two values standing for false and true.
	 */
	private final int FALSE = 0;

	private final int TRUE = 1;


	private final String[] GET_FRAME_FILEPATH_COLUMNS = {FIELD_FRAME_FILEPATH};

	private final String[] GET_FRAME_RELATION_COLUMNS = {FIELD_FRAME_RELATION};

	private final String[] GET_FRAME_TITLE_COLUMNS = {FIELD_FRAME_TITLE};

	private final String[] GET_FRAME_SIZE_COLUMNS = {FIELD_PHOTO_FRAME_SIZE};

	public PhotoFrameDB(final Context context) {
		// Passing VERSION makes the helper call onUpgrade when the file on disk was created by an
		// older version.
		super(context, DATABASE_NAME, null, VERSION);
	}

	//データベースが作成されたときに呼び出される
	@Override
	public void onCreate(final SQLiteDatabase db) {
		StringBuilder str = new StringBuilder();
		str.append("CREATE TABLE ").append(TABLE_PHOTO_DB).append(" (");
		// AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, so an id held by a caller
		// never points at a newer frame.
		str.append(FIELD_ROW_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		str.append(FIELD_FRAME_FILEPATH).append(" TEXT,");
		str.append(FIELD_FRAME_RELATION).append(" INTEGER,");
		str.append(FIELD_FRAME_TITLE).append(" TEXT,");
		// Holds the text label built in insert, not a number, for example "(640x480)".
		str.append(FIELD_PHOTO_FRAME_SIZE).append(" TEXT,");
		str.append(FIELD_PHOTO_FRAME_DATA).append(" BLOB);");
		db.execSQL(str.toString());
	}

	// データベースがアップグレードされたときに呼び出される
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Every upgrade from an older version drops the table and recreates it, so all stored
		// frames are lost.
		if(oldVersion != VERSION){
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTO_DB);
			onCreate(db);
		}
	}

	/**
	 * データベースのレコードを消す
	 * @param rowId 削除するレコードのID
	 */
	public void delete(final int rowId) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// The int is formatted straight into the where clause, so rowId 7 gives "rowId=7";
			// Locale.US keeps the digits ASCII whatever the device locale is.
			String rid = String.format(Locale.US, "%s=%d",FIELD_ROW_ID, rowId);
			// An id with no row deletes nothing and raises no error.
			db.delete(TABLE_PHOTO_DB, rid, null);
		} catch (SQLiteException e) {
			Log.e(TAG, "Could not delete photo from database", e);
		}
	}

	/**
	 * データベースのRowIDを取得する
	 * @return 設定画面のID一覧
	 */
	public int[] getRowId(){
		// Stays null, not an empty array, when the table is empty or the query fails, so callers
		// must check for null.
		int[] rets = null;
		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			c = db.query(TABLE_PHOTO_DB, new String[]{FIELD_ROW_ID}, null, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				int count = c.getCount();
				rets = new int[count];
				for(int i=0;i<count;i++){
					// Ids come in whatever order the query returns them, since no ORDER BY is
					// given.
					rets[i] = c.getInt(0);
					c.moveToNext();
				}
			}
		} catch(SQLiteException e) {
			Log.e(TAG, "Could not load photo from database", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rets;
	}

	/**
	 * 枠・テンプレートファイル名を取得する
	 * @param rowId
	 */
	public String getFrameFilePath(final int rowId){
		String ret = "";

		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
            String rid = String.format(Locale.US, "%s=%d",FIELD_ROW_ID, rowId);
			c = db.query(TABLE_PHOTO_DB, GET_FRAME_FILEPATH_COLUMNS, rid, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				ret = c.getString(0);
			}
		} catch(SQLiteException e) {
			Log.e(TAG, "Could not load photo from database", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

	/**
	 * 枠・テンプレートの画像背景有効無効フラグを取得する
	 * @param rowId
	 * @return 有効:true　無効false
	 */
	public boolean getFrameRelation(final int rowId){
		// A missing row or a failed query leaves this at 0, which reads as false.
		int ret = FALSE;
		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
            String rid = String.format(Locale.US, "%s=%d",FIELD_ROW_ID, rowId);
			c = db.query(TABLE_PHOTO_DB, GET_FRAME_RELATION_COLUMNS, rid, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				ret = c.getInt(0);
			}
		} catch(SQLiteException e) {
			Log.e(TAG, "Could not load photo from database", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// Only a stored 1 counts as true; any other stored integer gives false.
		return ret==TRUE;
	}

	/**
	 * 枠・テンプレートのタイトルを取得する
	 * @param rowId
	 */
	public String getFrameTitle(final int rowId){
		String ret = "";

		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
            String rid = String.format(Locale.US, "%s=%d",FIELD_ROW_ID, rowId);
			c = db.query(TABLE_PHOTO_DB, GET_FRAME_TITLE_COLUMNS, rid, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				ret = c.getString(0);
			}
		} catch(SQLiteException e) {
			Log.e(TAG, "Could not load photo from database", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

	/**
	 * 枠・テンプレートのサイズ文字列を取得する
	 * @param rowId
	 */
	public String getFrameSize(final int rowId){
		String ret = "";

		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
            String rid = String.format(Locale.US, "%s=%d",FIELD_ROW_ID, rowId);
			c = db.query(TABLE_PHOTO_DB, GET_FRAME_SIZE_COLUMNS, rid, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				ret = c.getString(0);
			}
		} catch(SQLiteException e) {
			Log.e(TAG, "Could not load photo from database", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

	/**
	 * 装飾枠を取得する
	 */
	public Bitmap getPhotoFrame(final int rowId) {
		Bitmap bm = null;
		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
            String rid = String.format(Locale.US, "%s=%d",FIELD_ROW_ID, rowId);
			c = db.query(TABLE_PHOTO_DB, GET_PHOTOFRAME_COLUMNS, rid, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				byte[] data = c.getBlob(0);
				if (data != null) {
					// decodeByteArray returns null if the bytes are not a decodable image, so the
					// result can be null even when the row exists.
					bm = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			}
		} catch(SQLiteException e) {
			Log.e(TAG, "Could not load photo from database", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bm;
	}

	/**
	 * Returns true only after insertOrThrow succeeds; an encoding IOException or a SQLiteException
	 * is logged and gives false, and no row is written.
	 */
	public boolean insert(final String framePath, final boolean isRelation,final String frameTitle, final Bitmap frameImage, final int quality) {
		boolean isSuccess = false;
		int relation = TRUE;
		if(!isRelation){
			relation = FALSE;
		}
		try {
			// The initial buffer size is the uncompressed size at 4 bytes per pixel, for example
			// 100x50 gives 20000 bytes; the stream grows if the PNG turns out larger.
			int size = frameImage.getWidth() * frameImage.getHeight() * 4;
			StringBuilder framesize = new StringBuilder();
			framesize.append("(").append(frameImage.getWidth()).append("x").append(frameImage.getHeight()).append(")");
			ByteArrayOutputStream out = new ByteArrayOutputStream(size);
			// PNG is lossless, so Bitmap.compress ignores quality for this format.
			frameImage.compress(Bitmap.CompressFormat.PNG, quality, out);
			out.flush();
			out.close();
            byte[] data = out.toByteArray();
            ContentValues value = new ContentValues();
            value.put(FIELD_FRAME_FILEPATH, framePath);
            value.put(FIELD_FRAME_RELATION, relation);
            value.put(FIELD_FRAME_TITLE, frameTitle);
            value.put(FIELD_PHOTO_FRAME_DATA, data);
            value.put(FIELD_PHOTO_FRAME_SIZE,framesize.toString());
            // The database is opened only after encoding, so an IOException during encoding never
            // touches it.
            SQLiteDatabase db = getWritableDatabase();
            db.insertOrThrow(TABLE_PHOTO_DB, null, value);
            isSuccess = true;
		} catch (SQLiteException e) {
			Log.e(TAG, "Could not open database", e);
		} catch (IOException e) {
			Log.e(TAG, "IOException ", e);
		}
		return isSuccess;
	}
}
