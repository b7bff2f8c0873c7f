/*
 * Refreshes one home-screen widget with an image each time the service is started with that
 * widget's ID. It reads the widget's mode from BaseSettingsDB and asks ImagePathLoader for an
 * image path for that mode. It then loads the bitmap at the size and colour format from
 * ImageQualityPreference. RVUtil.build assembles RemoteViews from the photo, base and advanced
 * settings databases, and the result is pushed through AppWidgetManager. If no path is found or
 * the image fails to load, a toast is shown and the widget is left untouched.
 */
package jp.melvono.yhdev.photoframewidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import jp.melvono.yhdev.photoframewidget.db.AdvanceSettingsDB;
import jp.melvono.yhdev.photoframewidget.db.BaseSettingsDB;
import jp.melvono.yhdev.photoframewidget.db.PhotoDataDB;
import jp.melvono.yhdev.photoframewidget.util.MyUtil;
import jp.melvono.yhdev.photoframewidget.util.RVUtil;
import jp.melvono.yhdev.photoframewidget.util.SDCardUtil;

public class SlideShowService extends Service {

	private final String TAG = "SlideShowService";
	
	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound, so binding returns null.
		return null;
	}

    @Override
    public void onStart(Intent intent, int startId) {
		// Without an intent there is no widget ID to act on.
		if (intent == null) {
			return;
		}

		// ウィジェットID
		int widgetID = 0;

		Bundle extras = intent.getExtras();
		if (extras != null) {
			widgetID = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// widgetID starts at 0, which equals INVALID_APPWIDGET_ID, so a missing extras bundle
		// and a missing key both end here.
		if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
			return;
		}

		// DBの取得
		final BaseSettingsDB db = new BaseSettingsDB(getApplicationContext());


		// DBからモードの取得
		final int mode = db.getWidgetMode(widgetID);
		// ウィジェットモードに応じたファイルパス
		final String path = ImagePathLoader.getPath(getApplicationContext(), widgetID, mode);

		// 画像パスが取得できなかった場合
		if (TextUtils.isEmpty(path)) {
			MyUtil.showToast(getApplicationContext(),
					R.string.err_cant_getimage);
			// Each early return closes the base settings database, the only one opened so far.
			db.close();
			return;
		}

		// 値設定を読み込み
		final ImageQualityPreference qualityPrefs = new ImageQualityPreference(getApplicationContext());

		// 画像のロード
		final Bitmap bitmap = SDCardUtil.getImageFileForSlideshow(path, qualityPrefs.getSizeSlideshow(),
				qualityPrefs.getArgbSlideshow());
		if (bitmap == null) {
			MyUtil.showToast(getApplicationContext(),
					R.string.err_cant_getimage);
			db.close();
			return;
		}

		// The photo and advanced settings databases open only after the bitmap has loaded, so the
		// early returns never need to close them.
		final PhotoDataDB photodb = new PhotoDataDB(getApplicationContext());

		// 詳細設定用DBの取得
		final AdvanceSettingsDB advanceDb = new AdvanceSettingsDB(getApplicationContext());

		// RemoteView生成
		final RemoteViews remoteViews = RVUtil.build(getApplicationContext(),
				widgetID, photodb, db, advanceDb, bitmap);

		final AppWidgetManager widgetManager = AppWidgetManager
				.getInstance(getApplicationContext());
		widgetManager
				.updateAppWidget(new int[] { widgetID }, remoteViews);

		// All three databases stay open until RVUtil.build has read from them and the widget has
		// been updated.
		photodb.close();
		db.close();
		advanceDb.close();
    }
}
