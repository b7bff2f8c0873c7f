/*
 * Static helpers for the widget's settings screens and layouts. They show toasts, turn stored
 * setting values into spinner positions or layout resource ids by matching them against
 * string-array resources, parse interval strings such as "5min" into milliseconds, and schedule or
 * cancel the slideshow alarm according to the photo source mode. When nothing matches, most
 * lookups return a fixed default instead of failing.
 */
package jp.melvono.yhdev.photoframewidget.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import jp.melvono.yhdev.photoframewidget.Global;
import jp.melvono.yhdev.photoframewidget.R;
import jp.melvono.yhdev.photoframewidget.db.BaseSettingsDB;

public class MyUtil {

	private static final String TAG = "MyUtil";

	public static void showToast(final Context con, final String msg) {
		Toast t =	Toast.makeText(con, msg, Toast.LENGTH_SHORT);
		t.show();
	}

	public static void showToastL(final Context con, final String msg) {
		Toast t =	Toast.makeText(con, msg, Toast.LENGTH_LONG);
		t.show();
	}
	/**
	 * This overload takes a string resource id rather than the text itself.
	 */
	public static void showToast(final Context con, final int msg) {
		Toast t =	Toast.makeText(con, msg, Toast.LENGTH_SHORT);
		t.show();
	}

	public static void showToastL(final Context con, final int msg) {
		Toast t =	Toast.makeText(con, msg, Toast.LENGTH_LONG);
		t.show();
	}

	/**
	 * Spinnerのサイズ指定のインデックスを取得する
	 * @param use_size
	 */
	public static int getIndexSizeSpinner(final Context con,final int use_size) {
		// Position 2 is returned when no entry matches use_size.
		int ret =  2;
		String[] sizeAry =con.getResources().getStringArray(R.array.photo_size_array);
		int len = sizeAry.length;

		for (int i = 0; i < len; i++) {
			// Each entry must look like "WxH" with a leading integer, for example "480x480"
			// compares 480 with use_size; an entry without a numeric prefix makes parseInt throw.
			int tmp = Integer.parseInt(sizeAry[i].split("x")[0]);
			if (use_size == tmp) {
				ret = i;
				break;
			}
		}

		return ret;
	}

	//画像の品質設定
	/**
	 * Spinner画像の品質指定のインデックスを取得する
	 * @param use_qua
	 */
	public static int getIndexQualitySpinner(final Context con, final int use_qua) {
		// Position 2 is the fallback, and every entry must be a plain integer string, or parseInt
		// throws.
		int ret = 2;
		String[] quaAry = con.getResources().getStringArray(R.array.image_quality_array);

		int len = quaAry.length;
		for (int i = 0; i < len; i++) {
			int tmp = Integer.parseInt(quaAry[i]);
			if (use_qua == tmp) {
				ret = i;
				break;
			}
		}

		return ret;
	}

	/**
	 * 写真枠のレイアウトＩＤを取得する
	 * @param con
	 * @param photoFrame
	 */
	public static int getPhotoFrameLayout(final Context con, final String photoFrame) {
		// A null or empty frame name selects the layout with no frame.
		int ret = R.layout.appwidget_layout_none;
		Resources res = con.getResources();
		if (!TextUtils.isEmpty(photoFrame)) {

			String[] frames = res.getStringArray(R.array.photo_frame_array);
			String[] layouts = res.getStringArray(R.array.appwidget_layoutids_array);
			// An unmatched name falls through to index 0, so it gets the first layout in the
			// array.
			int index = 0;
			int size = frames.length;
			for (int i = 0; i < size; i++) {
				if (photoFrame.equals(frames[i])) {
					index = i;
					break;

				}
			}
			// The two arrays are paired by index, and the layout name is resolved to an id at run
			// time; getIdentifier returns 0 if no layout has that name.
			ret = res.getIdentifier(layouts[index],"layout",con.getPackageName());
		}
		return ret;
	}

	/**
	 * ウィジェットアップデート間隔(Spinner)のインデックスを取得する
	 * @param interval
	 */
	public static int getSelectionWidgetIntervalSpinner(final Context con, final String interval) {
		// Position 6 is used when interval is empty or matches no entry.
		int ret = 6;
		if (!TextUtils.isEmpty(interval)) {
			String[] intervals = con.getResources().getStringArray(R.array.widget_update_time_array);
			int size = intervals.length;
			for (int i = 0; i < size; i++) {
				if (interval.equals(intervals[i])) {
					ret = i;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * ユーザー指定の余白レイアウトのIDを取得する
	 * @param con
	 */
	public static int getUserPaddingLayoutID(final Context con, final int value) {
		int ret = R.layout.appwidget_userpadding20;

		// Values above 20 are clamped to the 20 padding layout; values 0 to 20 index the name
		// array, so it needs at least 21 entries.
		if (value > 20) {
			ret = R.layout.appwidget_userpadding20;
		} else {
			Resources res = con.getResources();
			String[] sizingLayouts =  res.getStringArray(R.array.user_padding_layout_array);
			ret =  res.getIdentifier(sizingLayouts[value],"layout",con.getPackageName());
		}
		return ret;
	}

	/**
	 * アラームの更新を行う
	 * @param con
	 * @param db
	 */
	public static void updateSlideshowAlarm(String TAG, final Context con, final BaseSettingsDB db, int widgetId, int mode) {
		// Only the two slideshow modes schedule an alarm: random SD mode uses the card root as its
		// path, folder mode uses the stored folder. Single mode and every other mode cancel the
		// alarm.
		if (mode == Global.MODE_PHOTO_SOURCE_SDRAMDOM) {
			//スライドショーモードが有効のときのみ変更を行う。
			String strInterval = db.getSlideshowInterval(widgetId);
			Global.setSlideShowAlarm(con, widgetId, convertTimeStringToMsec(strInterval), Global.ROOT_SDCARD);
		} else if (mode == Global.MODE_PHOTO_SOURCE_FOLDER) {
			//スライドショーモードが有効のときのみ変更を行う。
			String strInterval = db.getSlideshowInterval(widgetId);
			String showPath = db.getShowDirctoryPath(widgetId);
			Global.setSlideShowAlarm(con, widgetId, convertTimeStringToMsec(strInterval), showPath);
		} else if (mode == Global.MODE_PHOTO_SOURCE_SINGLE) {
			Global.deleteSlideShowAlarm(con, widgetId);
		} else {
			Global.deleteSlideShowAlarm(con, widgetId);
		}
		return;
	}

	/**
	 * 設定ファイルの時間差の情報からミリ秒を取得する。
	 * @param time
	 */
	public static long convertTimeStringToMsec(String time) {
		// A string ending in none of the three suffixes gives the default of 5 minutes, 300000 ms.
		long result = 5 * 60 * 1000;
		int mills = 1000;
		if (time.endsWith("sec")) {
			// The text before the suffix is parsed, so "30sec" gives 30000 ms, "10min" gives
			// 600000 ms and "1hour" gives 3600000 ms.
			String str = time.substring(0,time.indexOf("sec"));
			int num = Integer.parseInt(str);
			result = num * mills;
		} else if (time.endsWith("min")) {
			String str = time.substring(0,time.indexOf("min"));
			int num = Integer.parseInt(str);
			result = num * 60 * mills;

		} else if (time.endsWith("hour")) {
			String str = time.substring(0,time.indexOf("hour"));
			int num = Integer.parseInt(str);
			result = num * 60 * 60 * mills;
		}
		return result;
	}

	/**
	 * ユーザー指定の枠画像・テンプレートのレイアウトＩＤを取得する
	 * @param isRelation 有効:true
	 */
	public static int getFrameRelationLayoutID(boolean isRelation) {
		// 無効
		int id = R.layout.tmplate_appwidget_foreground_frame;
		if (isRelation) {
			//有効
			id = R.layout.tmplate_appwidget_foreground_image;
		}
		return id;
	}

	/**
	 * The check ignores case, so "IMG.JPG" matches; five extensions are accepted.
	 */
	public static boolean isEndWithImageExtension(String str) {
		String s = str.toLowerCase();

		if (s.endsWith(".jpg")) {
			return true;
		} else if (s.endsWith(".png")) {
			return true;
		} else if (s.endsWith(".gif")) {
			return true;
		} else if (s.endsWith(".bmp")) {
			return true;
		} else if (s.endsWith(".jpeg")) {
			return true;
		}
		return false;
	}
}
