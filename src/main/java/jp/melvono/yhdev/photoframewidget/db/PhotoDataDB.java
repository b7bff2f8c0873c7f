/*
 * Keeps at most one PNG image per app widget in its own SQLite database, keyed by the widget ID.
 * setPhoto turns a Bitmap into PNG bytes and inserts them, falling back to an update when that ID
 * already has a row. getPhoto reads the bytes back and decodes them, delete removes the row, and
 * getWidgetId lists every stored ID. Each method opens the database through the helper and catches
 * SQLiteException, so database failures come back as false, null or a log line rather than an
 * exception.
 */
package jp.melvono.yhdev.photoframewidget.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 
 * SQLiteDatabaseのDB保存
 * 
 */
public class PhotoDataDB extends SQLiteOpenHelper {
	private final String TAG = "PhotoDataDB";

	private static final String DATABASE_NAME = "data.db";
	private static final int VERSION = 1;
	
	public final String TABLE_PHOTO_DB = "photoDataDB";
	public final String FIELD_APPWIDGET_ID = "appWidgetId";
	public final String FIELD_PHOTO_DATA = "photoData";
	
	// getPhoto() columns.
	private final String[] GETPHOTO_COLUMNS = new String[]{FIELD_PHOTO_DATA};
	
	/*
	 * コンストラクタ
	 */
	public PhotoDataDB(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		/* Create a DB table. */
		final String CREATE_TABLE_SQL =
			"CREATE TABLE " + TABLE_PHOTO_DB + " ("
			+ FIELD_APPWIDGET_ID + " INTEGER PRIMARY KEY,"
			+ FIELD_PHOTO_DATA + " BLOB);";
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any change of version drops the table and recreates it empty, so every stored photo is
		// lost; there is no migration of rows.
		if(oldVersion != VERSION){
			final String DROP_TABLE_SQL =
				"DROP TABLE IF EXISTS " + TABLE_PHOTO_DB;
			db.execSQL(DROP_TABLE_SQL);
			onCreate(db);
		}
	}

	/**
	 * このウィジェットIDで保存された画像データを削除する。
	 * @param appWidgetId
	 */
	public void delete(int appWidgetId){
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Locale.US keeps the %d digits ASCII, and the ID is an int, so the clause needs no
			// quoting or argument binding.
			String whereClause = String.format(Locale.US, FIELD_APPWIDGET_ID + "=%d",
					appWidgetId);
			db.delete(TABLE_PHOTO_DB, whereClause, null);
		} catch (SQLiteException exception) {
			Log.e(TAG, "Could not delete photo from database", exception);
		}
	}

	/* If null is returned, acquisition of ID fails. */
	/**
	 * 保存されているAppWidgetのIDを得る。
	 * @return ID-Array
	 */
	public int[] getWidgetId() {

		int[]  result = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(
                TABLE_PHOTO_DB,
                new String[]{FIELD_APPWIDGET_ID},
                null,
                null,
                null,
                null,
                null);
			// An empty table skips this block and returns null, not a zero-length array, so
			// callers must check for null.
			if ((cursor != null) && (cursor.moveToFirst())) {
				
				result = new int[cursor.getCount()];
				
				int idx = 0;
				// moveToFirst has already placed the cursor on row 0, so with 3 rows idx takes 0,
				// 1 and 2 and reads each row once.
				while(idx < cursor.getCount()){
					result[idx] = cursor.getInt(0);
					cursor.moveToNext();
					idx ++;
				}
            }
        } catch (SQLiteException exception) {
            Log.e(TAG, "Could not load photo from database", exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
	}

	/**
	 * このIDのウィジェットに関連付けされている画像を返す。
	 * @param appWidgetId
	 * @return 画像。無い場合はnull
	 */
	public Bitmap getPhoto(int appWidgetId) {
        Bitmap result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
			String selection = String.format(Locale.US, FIELD_APPWIDGET_ID + "=%d", appWidgetId);
			cursor = db.query(
				TABLE_PHOTO_DB,
				GETPHOTO_COLUMNS,
				selection,
				null,
				null,
				null,
				null);
            // appWidgetId is the primary key, so the query yields at most one row and the first
            // row is the only one.
            if ((cursor != null) && (cursor.moveToFirst())) {
                // Store the values of BLOB type in a byte array.
                byte[] blob = cursor.getBlob(0);
                // Bitmap data (byte array) to Bitmap. (deserialize)
                if (blob != null) {
                    // A null blob leaves the result null, and bytes that do not decode as an image
                    // also give a null Bitmap.
                    result = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                }
            }
        } catch (SQLiteException exception) {
            Log.e(TAG, "Could not load photo from database", exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
	}

	/**
	 * このIDのウィジェットに画像を関連付けてDB保存する。
	 * @param appWidgetId
	 * @param photo
	 * @param quality
	 * @return true on success
	 */
	public boolean setPhoto(int appWidgetId, Bitmap photo, int quality) {
		
		boolean isOk = false;
		/* If Bitmap is null, it is ignored. */
        if (photo != null) {
            try {
				/* Serialize Bitmap. */
                // (Bitmap -> Bitmap data [byte array] -> BLOB)
                ByteArrayOutputStream stream = null;
                byte[] blob = null;
                try {
                    // Convert bitmap data to byte array.
                    int numBytes = photo.getHeight() * photo.getHeight() * 4;
                    stream = new ByteArrayOutputStream(numBytes);
                    // PNG is lossless, so Android ignores the quality value for this format.
                    photo.compress(Bitmap.CompressFormat.PNG, quality, stream);
                    stream.flush();
                    stream.close();
                    blob = stream.toByteArray();

                } catch (IOException exception) {
                    Log.e(TAG, "Could not serialize photo", exception);
					/* Failure on serializing. */
					isOk = false;
                    // A serialization error ends the call early with false, before the database is
                    // touched.
                    return isOk;
                }

                /* Create the values of columns in the table. */
				ContentValues values = new ContentValues();
				values.put(FIELD_APPWIDGET_ID, appWidgetId);
				values.put(FIELD_PHOTO_DATA, blob);
                /* Store the values (or Update). (Overwrite) */
                SQLiteDatabase db = getWritableDatabase();                    
                try {
					// When the ID already has a row, the primary key conflict makes insertOrThrow
					// throw; the fallback then updates only the photo column, e.g. a second save
					// for widget 7 replaces photoData where appWidgetId=7.
					db.insertOrThrow(TABLE_PHOTO_DB, null, values);
                } catch (SQLException exception) {
					values = new ContentValues();
					values.put(FIELD_PHOTO_DATA, blob);
					String whereClause = String.format(Locale.US, FIELD_APPWIDGET_ID + "=%d",
							appWidgetId);
					db.update(TABLE_PHOTO_DB, values, whereClause, null);
				}

                /* Memory release. */
                stream = null;
                blob = null;

                isOk = true;

            } catch (SQLiteException exception) {
                // Reached when getWritableDatabase or update fails; isOk stays false.
                Log.e(TAG, "Could not open database", exception);
            }
		}
		// A null photo skips every step and returns false.
		return isOk;
	}
}
