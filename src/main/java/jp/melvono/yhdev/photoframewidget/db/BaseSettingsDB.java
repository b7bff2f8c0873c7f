package jp.melvono.yhdev.photoframewidget.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

import jp.melvono.yhdev.photoframewidget.R;

/**
 * Stores one row of settings per AppWidget ID. Each setter fills one column, so the columns it
 * leaves alone stay NULL on a new row and read back as 0 (INTEGER) or null (TEXT).
 */
public class BaseSettingsDB extends SQLiteOpenHelper {
	private final String TAG = "BaseSettingsDB";

	private static final String DATABASE_NAME = "base.db";
	/**
	 * Any change of this number makes onUpgrade drop the table, so every stored widget setting is
	 * lost.
	 */
	private static final int    VERSION = 4;
	private final String TABLE_PHOTO_DB             = "BaseSettingsDB";
	private final String FIELD_APPWIDGET_ID         = "appWidgetId";
	private final String FIELD_WIDGET_LAYOUT_ID     = "widgetLayoutId";
	private final String FIELD_WIDGET_MODE          = "widgetMode";
	private final String FIELD_SHOW_DIRCTORY        = "showDirctoryPath";
	private final String FIELD_SLIDESHOW_INTERVAL   = "slideshowInterval";
	private final String FIELD_USE_USERFRAME        = "useuserframe";
	private final String FIELD_USE_USERFRAME_DBINDEX="useuserframedbindex";

	/**
	 * Booleans are stored as these integers, because the INTEGER column has no boolean type.
	 */
	private final int    FALSE = 0;
	private final int    TRUE  = 1;

	// getWidgetLayoutId() columns.
	private final String[] GETLAYOUT_COLUMNS = new String[]{FIELD_WIDGET_LAYOUT_ID};
	// getWidgetMode() columns.
	private final String[] GETMODE_COLUMNS = new String[]{FIELD_WIDGET_MODE};
	// getShowDirctoryPath() columns.
	private final String[] GETPATH_COLUMNS = new String[]{FIELD_SHOW_DIRCTORY};
	// getSlideshowInterval() columns.
	private final String[] GETINTERVAL_COLUMNS = new String[]{FIELD_SLIDESHOW_INTERVAL};
	// getUseUserFrame() columns.
	private final String[] GET_USERFRAME_COLUMNS = new String[]{FIELD_USE_USERFRAME};
	// getUseUserFrameDBIndex() columns.
	private final String[] GET_USERFRAME_DB_INDEX_COLUMNS = new String[]{FIELD_USE_USERFRAME_DBINDEX};

	/**
	 * Constructor
	 * @param context Context
	 */
	public BaseSettingsDB(Context context) {

		// The cursor factory is null, so SQLite's default cursor is used.
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		/* Create a DB table. */
		final String CREATE_TABLE_SQL =
			"CREATE TABLE " + TABLE_PHOTO_DB + " ("         +
			FIELD_APPWIDGET_ID         + " INTEGER PRIMARY KEY," +
			FIELD_WIDGET_LAYOUT_ID     + " INTEGER,"         +
			FIELD_WIDGET_MODE          + " INTEGER,"         +
			FIELD_SHOW_DIRCTORY        + " TEXT,"            +
			FIELD_SLIDESHOW_INTERVAL   + " TEXT,"            +
			FIELD_USE_USERFRAME        + " INTEGER,"         +
			FIELD_USE_USERFRAME_DBINDEX+ " INTEGER);" ;

		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This is not a migration: from any older version the table is dropped and built again
		// empty.
		if (oldVersion != VERSION) {
			final String DROP_TABLE_SQL =
				"DROP TABLE IF EXISTS " + TABLE_PHOTO_DB;
			db.execSQL(DROP_TABLE_SQL);
			onCreate(db);
		}
	}

    /**
     * Deletes the row of the given widget from the DB.
     *
     * @param appWidgetId AppWidget ID
     */
    public void deleteRow(int appWidgetId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
			// The ID goes into the SQL text through %d, so only a decimal integer can appear
			// there.
			String whereClause = String.format(Locale.US, FIELD_APPWIDGET_ID + "=%d",
											   appWidgetId);
            db.delete(TABLE_PHOTO_DB, whereClause, null);
        } catch (SQLiteException exception) {
            Log.e(TAG, "Could not delete photo from database");
        }
    }

    /**
     * Gets the IDs of all AppWidgets stored in the DB.
     *
     * @return ID-Array
     */
    /* If null is returned, acquisition of ID fails. */
    public int[] getWidgetId() {

		// Stays null when the table is empty or the query fails, so callers must tell null apart
		// from a filled array.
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
            if ((cursor != null) && (cursor.moveToFirst())) {

				// The array has one slot per row, e.g. three widgets give a length of 3, and
				// moveToNext fills them in table order.
				result = new int[cursor.getCount()];

				int idx = 0;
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
	 * Gets the layout ID of the widget.
	 *
	 * @param appWidgetId AppWidget ID
	 * @return WidgetLayoutId
	 */
	public int getWidgetLayoutId(int appWidgetId) {
		/* If R.layout.appwidget_layout_none is returned, Layout ID acquisition fails. */
        int result    = R.layout.appwidget_layout_none;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            String q = String.format(Locale.US, FIELD_APPWIDGET_ID + "=%d",
									 appWidgetId);
			cursor = db.query(
				TABLE_PHOTO_DB,
				GETLAYOUT_COLUMNS,
				q,
				null,
				null,
				null,
				null);
			if ((cursor != null) && (cursor.moveToFirst())) {
                // A row that has no layout value yet holds NULL, and getInt usually turns that
                // into 0, not the appwidget_layout_none default.
                result = cursor.getInt(0);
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
     * Sets the layout ID of the widget.
     *
     * @param appWidgetId AppWidget ID
	 * @param layoutId layout ID of the AppWidget
     * @return true on success
     */
    public boolean setWidgetLayoutId(int appWidgetId, int layoutId) {

		// The write is an upsert. The insert runs first and throws if the primary key already
		// exists, and then the update changes just this column on that row.
		boolean isOk = false;
        try {
            /* Create the values of columns in the table. */
            ContentValues values = new ContentValues();
            values.put(FIELD_APPWIDGET_ID, appWidgetId);
            values.put(FIELD_WIDGET_LAYOUT_ID, layoutId);
            /* Store the values (or Update). (Overwrite) */
            SQLiteDatabase db = getWritableDatabase();
            try {
                // A new row gets only the ID and this column, and the other settings stay NULL
                // until their own setters run.
                db.insertOrThrow(TABLE_PHOTO_DB, null, values);
            } catch (SQLException exception) {
                // The values are built again without the ID, so the update does not touch the key
                // of the existing row.
                values = new ContentValues();
                values.put(FIELD_WIDGET_LAYOUT_ID, layoutId);
                String q = String.format(Locale.US, FIELD_APPWIDGET_ID + "=%d",
										 appWidgetId);
                db.update(TABLE_PHOTO_DB, values, q, null);
            }
            // This is also reached when the update changes no rows, so true does not prove the
            // value was stored.
            isOk = true;
		} catch (SQLiteException exception) {
            Log.e(TAG, "Could not open database", exception);
		}
		return isOk;
	}

	/**
	 * Gets the display mode of the widget.
	 *
	 * @param appWidgetId AppWidget ID
     * @return widget mode
	 */
	public int getWidgetMode(int appWidgetId) {
		/* If 0 is returned, mode acquisition fails. */
        int result    = 0;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            String q = String.format(Locale.US, FIELD_APPWIDGET_ID + "=%d",
									 appWidgetId);
			cursor = db.query(
				TABLE_PHOTO_DB,
				GETMODE_COLUMNS,
				q,
				null,
				null,
				null,
				null);
			if ((cursor != null) && (cursor.moveToFirst())) {
                // Both a missing row and a NULL column give 0 here, the same as the failure value.
                result = cursor.getInt(0);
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
	 * Sets the display mode of the widget.
     *
     * @param appWidgetId AppWidget ID
	 * @param mode widget mode to set
     * @return true on success
	 */
	public boolean setWidgetMode(int appWidgetId, int mode) {

        boolean isOk = false;
        try {
            /* Create the values of columns in the table. */
            ContentValues values = new ContentValues();
            values.put(FIELD_APPWIDGET_ID, appWidgetId);
            values.put(FIELD_WIDGET_MODE, mode);
            /* Store the values (or Update). (Overwrite) */
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.insertOrThrow(TABLE_PHOTO_DB, null, values);
            } catch (SQLException exception) {
                values = new ContentValues();
                values.put(FIELD_WIDGET_MODE, mode);
                String q = String.format(Locale.US, FIELD_APPWIDGET_ID + "=%d",
										 appWidgetId);
                db.update(TABLE_PHOTO_DB, values, q, null);
            }
            isOk = true;
        } catch (SQLiteException exception) {
            Log.e(TAG, "Could not open database", exception);
        }
        return isOk;
	}

	/**
	 * Gets the directory path set for the widget.
	 *
	 * @param appWidgetId AppWidget ID
	 * @return DirctoryPath
	 */
	public String getShowDirctoryPath(int appWidgetId) {
		/* If "" is returned, path acquisition fails. */
        String result = "";
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            String q = String.format(Locale.US, FIELD_APPWIDGET_ID + "=%d",
									 appWidgetId);
			cursor = db.query(
				TABLE_PHOTO_DB,
				GETPATH_COLUMNS,
				q,
				null,
				null,
				null,
				null);
			if ((cursor != null) && (cursor.moveToFirst())){
                // If the row exists but the path was never set, this returns null and not "".
                // Callers must check for both.
                result = cursor.getString(0);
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
     * Sets the directory path of the widget.
     *
     * @param appWidgetId AppWidget ID
	 * @param path DirctoryPath
     * @return true on success
	 */
	public boolean setShowDirctoryPath(int appWidgetId, String path) {

        boolean isOk = false;
        try {
            /* Create the values of columns in the table. */
            ContentValues values = new ContentValues();
            values.put(FIELD_APPWIDGET_ID, appWidgetId);
            values.put(FIELD_SHOW_DIRCTORY, path);
            /* Store the values (or Update). (Overwrite) */
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.insertOrThrow(
                    TABLE_PHOTO_DB, null, values);
            } catch (SQLException exception) {
                values = new ContentValues();
                values.put(FIELD_SHOW_DIRCTORY, path);
                String q = String.format(Locale.US, FIELD_APPWIDGET_ID + "=%d",
										 appWidgetId);
                db.update(TABLE_PHOTO_DB, values, q, null);
            }
            isOk = true;
        } catch (SQLiteException exception) {
            Log.e(TAG, "Could not open database", exception);
        }
        return isOk;
	}

	/**
	 * Gets the slideshow interval code set for the widget.
	 *
	 * @param appWidgetId AppWidget ID
	 * @return IntervalCode
	 */
	public String getSlideshowInterval(int appWidgetId) {
		/* If "" is returned, interval acquisition fails. */
        String result = "";
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            String q = String.format(Locale.US, FIELD_APPWIDGET_ID + "=%d",
									 appWidgetId);
			cursor = db.query(
				TABLE_PHOTO_DB,
				GETINTERVAL_COLUMNS,
				q,
				null,
				null,
				null,
				null);
			if ((cursor != null) && (cursor.moveToFirst())){
                // Like the path, this is null for a row whose interval was never set. The code is
                // kept as text and is not checked.
                result = cursor.getString(0);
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
	 * Sets the slideshow interval code.
	 *
	 * @param appWidgetId AppWidget ID
	 * @param interval Interval Code
	 * @return true on success
	 */
	public boolean setSlideshowInterval(int appWidgetId, String interval) {
        boolean isOk = false;
        try {
            /* Create the values of columns in the table. */
            ContentValues values = new ContentValues();
            values.put(FIELD_APPWIDGET_ID, appWidgetId);
            values.put(FIELD_SLIDESHOW_INTERVAL, interval);
            /* Store the values (or Update). (Overwrite) */
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.insertOrThrow(TABLE_PHOTO_DB, null, values);
            } catch (SQLException exception) {
                values = new ContentValues();
                values.put(FIELD_SLIDESHOW_INTERVAL, interval);
                String q = String.format(Locale.US, FIELD_APPWIDGET_ID + "=%d",
										 appWidgetId);
                db.update(TABLE_PHOTO_DB, values, q, null);
            }
            isOk = true;
        } catch (SQLiteException exception) {
            Log.e(TAG, "Could not open database", exception);
        }
		return isOk;
	}

	/** 
	 * Whether the widget uses a user frame.
	 * 
	 * @param appWidgetId AppWidget ID
	 * @return true - used. false - not used.
	 */
	public boolean getUseUserFrame(int appWidgetId) {

        boolean result = false;
        Cursor cursor  = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            String q = String.format(Locale.US, FIELD_APPWIDGET_ID + "=%d",
									 appWidgetId);
			cursor = db.query(
				TABLE_PHOTO_DB,
				GET_USERFRAME_COLUMNS,
				q,
				null,
				null,
				null,
				null);

			if ((cursor != null) && (cursor.moveToFirst())) {
				int flag = cursor.getInt(0);
				// Only the exact value TRUE counts as used, so NULL, 0 or any other number reads
				// as false.
				if(flag == TRUE){
                    result = true;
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
	 * Sets whether the widget uses a user frame.
	 * 
	 * @param appWidgetId AppWidget ID
	 * @param isUserFrame
	 * @return true on success
	 */
	public boolean setUseUserFrame( int appWidgetId, boolean isUserFrame ) {

        boolean isOk = false;
        try {

	        // The boolean is mapped to 1/0 so that getUseUserFrame can compare it with TRUE.
	        int flag = FALSE;
	        if(isUserFrame){
	        	flag = TRUE;
	        }

            /* Create the values of columns in the table. */
            ContentValues values = new ContentValues();
            values.put(FIELD_APPWIDGET_ID, appWidgetId);
            values.put(FIELD_USE_USERFRAME, flag);
            /* Store the values (or Update). (Overwrite) */
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.insertOrThrow(TABLE_PHOTO_DB, null, values);
            } catch (SQLException exception) {
                values = new ContentValues();
                values.put(FIELD_USE_USERFRAME, flag);
                String q = String.format(Locale.US, FIELD_APPWIDGET_ID + "=%d",
										 appWidgetId);
                db.update(TABLE_PHOTO_DB, values, q, null);
            }
            isOk = true;
        } catch (SQLiteException exception) {
            Log.e(TAG, "Could not open database", exception);
        }
		return isOk;
	}

	/** 
	 * Returns the DB index of the user frame set for the widget.
	 * 
	 * @param appWidgetId AppWidget ID
	 * @return DB index of the user frame, or -1
	 */
	public int getUseUserFrameDBIndex(int appWidgetId) {

        // -1 only covers a missing row or an error. A row whose index was never set usually
        // returns 0 from getInt.
        int result    = -1;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            String q = String.format(Locale.US, FIELD_APPWIDGET_ID + "=%d",
									 appWidgetId);
			cursor = db.query(
				TABLE_PHOTO_DB,
				GET_USERFRAME_DB_INDEX_COLUMNS,
				q,
				null,
				null,
				null,
				null);

			if ((cursor != null) && (cursor.moveToFirst())) {
				result = cursor.getInt(0);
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
	 * Sets the DB index of the user frame for the widget.
	 * 
	 * @param appWidgetId AppWidget ID
	 * @param index DB index
	 * @return true on success
	 */
	public boolean setUseUserFrameDBIndex(int appWidgetId, int index) {

        boolean isOk = false;
        try {
            /* Create the values of columns in the table. */
            ContentValues values = new ContentValues();
            values.put(FIELD_APPWIDGET_ID, appWidgetId);
            // The index is stored as given and is not checked against the other DB it points to.
            values.put(FIELD_USE_USERFRAME_DBINDEX, index);
            /* Store the values (or Update). (Overwrite) */
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.insertOrThrow(TABLE_PHOTO_DB, null, values);
            } catch (SQLException exception) {
                values = new ContentValues();
                values.put(FIELD_USE_USERFRAME_DBINDEX, index);
                String q = String.format(Locale.US, FIELD_APPWIDGET_ID + "=%d",
										 appWidgetId);
                db.update(TABLE_PHOTO_DB, values, q, null);
            }
            isOk = true;
        } catch (SQLiteException exception) {
            Log.e(TAG, "Could not open database", exception);
        }
		return isOk;
	}
}
