/*
 * Shared constants and static helpers for the widget: tap-action codes, photo-source modes, intent
 * action strings and small SharedPreferences wrappers. Slideshow folder paths are kept per widget
 * in a private "slideshow" preferences file. The trim choice and the main-processing flag live in
 * the default preferences. setSlideShowAlarm first rebuilds the widget's image cursor through
 * ImagePathLoader and then schedules a repeating alarm that starts SlideShowService.
 * deleteSlideShowAlarm releases the cursor and cancels that alarm.
 */
package jp.melvono.yhdev.photoframewidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

public final class Global {
	public final static boolean DEBUG = false;
	
	/**
	 * Evaluated once, when Global is first loaded, and reused for the life of the process.
	 */
	public final static String ROOT_SDCARD = Environment.getExternalStorageDirectory().toString();
	public final static String PREF_CLICK_NAME = "common";
	public final static String PREF_CLICK_VALUE = "_click";
	/** クリックアクション：設定画面を開く */
	public final static int ACTION_TAP_WIDGET_CONFIG = 0;
	/** クリックアクション：何もしない */
	public final static int ACTION_TAP_WIDGET_NO_ACTION = 1;
	/** クリックアクション：壁紙を更新する */
	public final static int ACTION_TAP_WIDGET_UPDATE = 2;

	/** 写真選択モード：指定しない（デフォルト） */
	public final static int MODE_PHOTO_SOURCE_NONE = 0;
	
	/** 写真選択モード：単体写真を指定する */
	public final static int MODE_PHOTO_SOURCE_SINGLE = 1;
	
	/** 写真選択モード：SDカードからランダムに取得してスライドショーモードで表示する */
	public final static int MODE_PHOTO_SOURCE_SDRAMDOM = 2;

	/** 写真選択モード：選択したフォルダからランダムに取得してスライドショーモードで表示する */
	public final static int MODE_PHOTO_SOURCE_FOLDER = 3;

	/** アラームから起動されたことを受け取るアクション文字列 */
	public final static String ACTION_CALLBAACK_AMSET = "jp.melvono.yhdev.photoframewidget.amset.action";
	/** ウィジェットのタップから起動されたことを受け取るアクション文字列 */
	public final static String ACTION_CLICK = "jp.melvono.yhdev.photoframewidget.click";
	
	/** Google Analytics の設定ID */
	public final static String ANALYTICS_ID = "UA-XXXXXXXX-X";
	
	/** 画像切り抜き機能：Pick を使う機能キー */
	public static final int TRIM_USE_PICK = 0;
	/** 画像切り抜き機能：getContent を使う機能キー */
	public static final int TRIM_USE_GETCONTENT = 1;

	/** デフォルトのフレーム選択時に設定するレイアウトID */
	public static final int DEFAULT_FRAME_LAYOUT = R.layout.appwidget_layout_none;
	
	/**
	 * デフォルトの切り抜き機能を設定する
	 * @param con
	 * @param value Global.TRIM_USE_XXXX を指定する。
	 */
	public static void setDefaultPreferenceTrim(Context con, int value){
		// commit() writes synchronously on the calling thread; its boolean result is not checked
		// here.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		SharedPreferences.Editor e = sp.edit();
		e.putInt("_trim", value);
		e.commit();
	}

	/**
	 * デフォルトの切り抜き機能を取得する
	 * @param con
	 * @return Global.TRIM_USE_XXXX
	 */
	public static int getDefaultPreferenceTrim(Context con){
		// Returns TRIM_USE_PICK until a value has been stored.
		return PreferenceManager.getDefaultSharedPreferences(con).getInt("_trim", TRIM_USE_PICK);
	}
	
	/**
	 * スライドショーのパスを設定する
	 * @param con
	 * @param path
	 * @param widgetID
	 */
	public static void setSlideshowFilepath(Context con, String path, int widgetID){
		SharedPreferences sp = con.getSharedPreferences("slideshow", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// The key is built from the widget id, so widget 12 stores its folder under "12_slide" and
		// each widget keeps its own entry.
		e.putString(widgetID + "_slide", path);
		e.commit();
	}
	
	/**
	 * スライドショーのパスを取得する
	 * @param con
	 * @param widgetID
	 * @return
	 */
	public static String getSlideshowFilepath(Context con, int widgetID){
		SharedPreferences sp = con.getSharedPreferences("slideshow", Context.MODE_PRIVATE);
		// Returns null when no path has been stored for this widget, or after
		// removeSlideshowFilepath.
		return sp.getString(widgetID + "_slide", null);
	}

	/**
	 * スライドショーのパスを削除する
	 * @param con
	 * @param widgetID
	 */
	public static void removeSlideshowFilepath(Context con, int widgetID){
		SharedPreferences sp = con.getSharedPreferences("slideshow", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.remove(widgetID + "_slide");
		e.commit();
	}

	/**
	 * メインプロセスが処理中かどうかを設定する
	 * @param con
	 * @param value
	 */
	public synchronized static void setMainProcessing(Context con, boolean value){
		// static synchronized locks Global.class, so this setter and its getter cannot interleave
		// with each other within one process.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("_process_main", value);
		e.commit();
	}
	
	/**
	 * メインプロセスが処理中かどうかを取得する
	 * @param con
	 */
	public synchronized static boolean getMainProcessing(Context con){
		return PreferenceManager.getDefaultSharedPreferences(con).
				getBoolean("_process_main", false);
	}
	
	/**
	 * スライドショーのアラームを設定する
	 * @param con
	 * @param widgetId
	 * @param time
	 * @param showDirctory 
	 */
	public static void setSlideShowAlarm(Context con, int widgetId, long time, String showDirctory){
		// 壁紙を更新するアラームを設定
		Intent intent = new Intent(con, SlideShowService.class);
		// The extra carries the target widget id for SlideShowService.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// 強制更新
		ImagePathLoader.setPath(con, widgetId, con.getContentResolver(), showDirctory);
		
		// The widget id is used as the request code, so each widget gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT updates the extras of an existing one. setRepeating with the same
		// PendingIntent replaces the earlier alarm, so a second call for a widget reschedules it
		// rather than adding another.
		PendingIntent pi = PendingIntent.getService(con, widgetId, intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)con.getSystemService(Context.ALARM_SERVICE);
		// RTC alarms do not wake a sleeping device. The first run is 10 ms from now, then one
		// every `time` ms; a time of 60000 runs the slideshow service once a minute.
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 10, 
				time, pi);
	}
	
	/**
	 * スライドショーのアラームを削除する
	 * @param con
	 * @param widgetId
	 */
	public static void deleteSlideShowAlarm(Context con, int widgetId){
		// 設定したアラームを解除する
		Intent intent = new Intent(con, SlideShowService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// 対象DBカーソルを解除
		ImagePathLoader.removePaths(con, widgetId);
		// This must match setSlideShowAlarm's request code and target service for cancel() to find
		// the alarm; extras take no part in that match.
		PendingIntent pi = PendingIntent.getService(con, widgetId, intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)con.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}
}
