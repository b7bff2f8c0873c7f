/*
 * Stores settings for each photo frame home-screen widget in a local SQLite table with one row per
 * widget id, holding a tap action, a double-tap action, a padding on/off flag and a padding value.
 * Each getter runs a one-column query for one id and returns a fixed default when no row is found
 * or the database fails. Each setter first tries to insert a new row and, if the insert throws,
 * updates only its own column in the existing row. deleteRow removes a widget's row, and
 * getWidgetId lists every id that has a row.
 */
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

import jp.melvono.yhdev.photoframewidget.Global;

public class AdvanceSettingsDB extends SQLiteOpenHelper {
	private final String TAG = "AdvanceSettingsDB";
	private static final String DATABASE_NAME = "advanced.db";
	private final String TABLE_PHOTO_DB = "AdvanceSettingsDB";
	private final String FIELD_APPWIDGET_ID = "appWidgetId";
	private final String FIELD_ACTION_WIDGET = "actionWidget";
	private final String FIELD_ACTION_DOUBLE_WIDGET = "actionDoubleWidget";
	private final String FIELD_ENABLE_USER_PADDING = "enablePadding";
	private final String FIELD_PADDING_VALUE = "paddingValue";

	/**
	 * Booleans are stored as these integers because the column is INTEGER, and only 1 reads back
	 * as true.
	 */
	private final int FALSE = 0;
	private final int TRUE = 1;

	/**
	 * Raising this number makes the framework call onUpgrade on existing installs, which wipes the
	 * table here.
	 */
	private static final int VERSION = 2;

	/**
	 * These projections are passed to query, so each cursor has exactly one column and getInt(0)
	 * reads it.
	 */
	private final String[] GETACTIONWIDGET_COLUMNS = new String[] { FIELD_ACTION_WIDGET };
	private final String[] GETACTIONDOUBLEWIDGET_COLUMNS = new String[] { FIELD_ACTION_DOUBLE_WIDGET };
	private final String[] GET_ENABLE_PADDING_COLUMNS = new String[] { FIELD_ENABLE_USER_PADDING };
	private final String[] GET_PADDING_VAKUE_COLUMNS = new String[] { FIELD_PADDING_VALUE };

	public AdvanceSettingsDB(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// appWidgetId is the INTEGER PRIMARY KEY, so a second insert for the same id violates the
		// key, and the setters rely on that failure to switch to an update. The other columns
		// allow NULL and stay unset until their own setter runs.
		db.execSQL("CREATE TABLE "
				+ TABLE_PHOTO_DB
				+ " ("
				+ FIELD_APPWIDGET_ID
				+ " INTEGER PRIMARY KEY,"
				+ FIELD_ACTION_WIDGET
				+ " INTEGER,"
				+ FIELD_ACTION_DOUBLE_WIDGET
				+ " INTEGER,"
				+ FIELD_ENABLE_USER_PADDING
				+ " INTEGER,"
				+ FIELD_PADDING_VALUE
				+ " INTEGER" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any stored version other than the current one drops the table and recreates it empty, so
		// all saved widget settings are lost rather than migrated.
		if (oldVersion != VERSION) {
			db.execSQL("DROP TABLE IF EXISTS AdvanceSettingsDB");
			onCreate(db);
		}
	}

	/**
	 * Deleting an id that has no row is not an error, because delete just affects zero rows.
	 */
	public void deleteRow(int appWidgetId) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Locale.US keeps %d formatting the id with ASCII digits whatever the device locale,
			// so SQLite parses the where clause as a number; for example, an id of -5 becomes
			// appWidgetId=-5.
			String whereClause = String.format(Locale.US, "%s=%d", FIELD_APPWIDGET_ID,
					appWidgetId);
			db.delete(TABLE_PHOTO_DB, whereClause, null);

		} catch (SQLiteException e) {
			Log.e(TAG, "Could not delete photo from database", e);
		}
	}

	public int[] getWidgetId() {
		Cursor c = null;
		// This stays null when the table is empty or the query fails, so callers get null, not an
		// empty array.
		int[] ret = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			c = db.query(TABLE_PHOTO_DB, new String[] { FIELD_APPWIDGET_ID },
					null, null, null, null, null);
			// When moveToFirst returns false there are no rows; otherwise the loop walks getCount
			// rows once, so three stored widgets give an array of length three holding their ids.
			if (c != null && c.moveToFirst()) {
				int len = c.getCount();
				ret = new int[len];
				for (int i = 0; i < len; i++) {
					ret[i] = c.getInt(0);
					c.moveToNext();
				}
			}

		} catch (SQLiteException e) {
			Log.e(TAG, "Could not load photo from database", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

	public int getActionTapWidget(int appWidgetId) {
		Cursor c = null;
		// With no row, or on a database error, the tap action opens the settings.
		int ret = Global.ACTION_TAP_WIDGET_CONFIG;
		try {
			SQLiteDatabase db = getReadableDatabase();
			String selection = String.format(Locale.US, "%s=%d", FIELD_APPWIDGET_ID,
					appWidgetId);
			c = db.query(TABLE_PHOTO_DB, GETACTIONWIDGET_COLUMNS, selection,
					null, null, null, null);
			if (c != null && c.moveToFirst()) {
				ret = c.getInt(0);
			}

		} catch (SQLiteException e) {
			Log.e(TAG, "Could not load photo from database", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

	public boolean setActionTapWidget(int appWidgetId, int action) {
		boolean ret = false;
		try {
			ContentValues value = new ContentValues();
			value.put(FIELD_APPWIDGET_ID, appWidgetId);
			value.put(FIELD_ACTION_WIDGET, action);
			SQLiteDatabase db = getWritableDatabase();
			try {
				// The inner catch takes SQLException, which SQLiteException extends, so any insert
				// failure, not just a duplicate key, falls through to the update.
				db.insertOrThrow(TABLE_PHOTO_DB, null, value);
			} catch (SQLException e) {
				// Row already exists: update only this column
				value = new ContentValues();
				value.put(FIELD_ACTION_WIDGET, action);
				String where = String.format(Locale.US, "%s=%d", FIELD_APPWIDGET_ID, appWidgetId);
				db.update(TABLE_PHOTO_DB, value, where, null);
			}
			// Reaching here returns true even if the update matched no row, since its row count is
			// not checked. False comes only from a SQLiteException outside the inner try, such as
			// failing to open the database or an error thrown by the update.
			ret = true;
		} catch (SQLiteException e) {
			Log.e(TAG, "Could not open database", e);
		}
		return ret;
	}

	public int getActionDoubleTapWidget(int appWidgetId) {
		Cursor c = null;
		// The double-tap action defaults to no action, unlike the tap. The default applies
		// only when no row exists for this widget. A row created by another setter already exists,
		// so this default does not apply to it.
		int ret = Global.ACTION_TAP_WIDGET_NO_ACTION;
		try {
			SQLiteDatabase db = getReadableDatabase();
			String selection = String.format(Locale.US, "%s=%d", FIELD_APPWIDGET_ID,
					appWidgetId);
			c = db.query(TABLE_PHOTO_DB, GETACTIONDOUBLEWIDGET_COLUMNS,
					selection, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				ret = c.getInt(0);
			}

		} catch (SQLiteException e) {
			Log.e(TAG, "Could not load photo from database", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

	/**
	 * This uses the same insert-then-update pattern as setActionTapWidget, writing the double-tap
	 * column.
	 */
	public boolean setActionDoubleTapWidget(int appWidgetId, int action) {
		boolean ret = false;
		try {
			ContentValues value = new ContentValues();
			value.put(FIELD_APPWIDGET_ID, appWidgetId);
			value.put(FIELD_ACTION_DOUBLE_WIDGET, action);
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.insertOrThrow(TABLE_PHOTO_DB, null, value);
			} catch (SQLException e) {
				// Row already exists: update only this column
				value = new ContentValues();
				value.put(FIELD_ACTION_DOUBLE_WIDGET, action);
				String where = String.format(Locale.US, "%s=%d", FIELD_APPWIDGET_ID, appWidgetId);
				db.update(TABLE_PHOTO_DB, value, where, null);
			}
			ret = true;
		} catch (SQLiteException e) {
			Log.e(TAG, "Could not open database", e);
		}
		return ret;
	}

	/**
	 * Reads the padding flag; a missing row or a database error gives false.
	 */
	public boolean getEnableUserPadding(int appWidgetId) {
		Cursor c = null;
		int ret = FALSE;
		try {
			SQLiteDatabase db = getReadableDatabase();
			String selection = String.format(Locale.US, "%s=%d", FIELD_APPWIDGET_ID,
					appWidgetId);
			c = db.query(TABLE_PHOTO_DB, GET_ENABLE_PADDING_COLUMNS, selection,
					null, null, null, null);
			if (c != null && c.moveToFirst()) {
				ret = c.getInt(0);
			}

		} catch (SQLiteException e) {
			Log.e(TAG, "Could not load photo from database", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Comparing with TRUE rather than testing for non-zero means any stored value other than 1
		// yields false.
		return ret == TRUE;
	}

	public boolean setEnableUserPadding(int appWidgetId, boolean enable) {
		boolean ret = false;
		// The boolean is converted to 1 or 0 before the shared insert-then-update write.
		int value = FALSE;
		if(enable) value=TRUE;

		try {
			ContentValues values = new ContentValues();
			values.put(FIELD_APPWIDGET_ID, appWidgetId);
			values.put(FIELD_ENABLE_USER_PADDING, value);
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.insertOrThrow(TABLE_PHOTO_DB, null, values);
			} catch (SQLException e) {
				// Row already exists: update only this column
				values = new ContentValues();
				values.put(FIELD_ENABLE_USER_PADDING, value);
				String where = String.format(Locale.US, "%s=%d", FIELD_APPWIDGET_ID, appWidgetId);
				db.update(TABLE_PHOTO_DB, values, where, null);
			}
			ret = true;
		} catch (SQLiteException e) {
			Log.e(TAG, "Could not open database", e);
		}
		return ret;
	}

	public int getPaddingValue(int appWidgetId) {
		Cursor c = null;
		// The padding is 0 when the widget has no row or the query fails.
		int ret = 0;
		try {
			SQLiteDatabase db = getReadableDatabase();
			String selection = String.format(Locale.US, "%s=%d", FIELD_APPWIDGET_ID,
					appWidgetId);
			c = db.query(TABLE_PHOTO_DB, GET_PADDING_VAKUE_COLUMNS, selection,
					null, null, null, null);
			if (c != null && c.moveToFirst()) {
				ret = c.getInt(0);
			}

		} catch (SQLiteException e) {
			Log.e(TAG, "Could not load photo from database", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

	/**
	 * Stores val unchanged with no range check; the padding flag is a separate column, so setting
	 * a value does not enable padding.
	 */
	public boolean setPaddingValue(int appWidgetId, int val) {
		boolean ret = false;

		try {
			ContentValues value = new ContentValues();
			value.put(FIELD_APPWIDGET_ID, appWidgetId);
			value.put(FIELD_PADDING_VALUE, val);
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.insertOrThrow(TABLE_PHOTO_DB, null, value);
			} catch (SQLException e) {
				// Row already exists: update only this column
				value = new ContentValues();
				value.put(FIELD_PADDING_VALUE, val);
				String where = String.format(Locale.US, "%s=%d", FIELD_APPWIDGET_ID, appWidgetId);
				db.update(TABLE_PHOTO_DB, value, where, null);
			}
			ret = true;
		} catch (SQLiteException e) {
			Log.e(TAG, "Could not open database", e);
		}
		return ret;
	}

}
