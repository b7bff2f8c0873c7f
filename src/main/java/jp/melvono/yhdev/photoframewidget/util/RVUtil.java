/*
 * Builds the RemoteViews tree for one widget. The outer layout is either a stored user frame, read
 * from PhotoFrameDB, or the widget's own layout id. The photo view is either wrapped in a padding
 * layout or placed directly, depending on a per-widget flag. The photo comes from the caller or
 * from PhotoDataDB. A click broadcast carrying the tap settings and mode is attached, and a stored
 * click count in preferences is reset to 0.
 */
package jp.melvono.yhdev.photoframewidget.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import jp.melvono.yhdev.photoframewidget.Global;
import jp.melvono.yhdev.photoframewidget.R;
import jp.melvono.yhdev.photoframewidget.db.AdvanceSettingsDB;
import jp.melvono.yhdev.photoframewidget.db.BaseSettingsDB;
import jp.melvono.yhdev.photoframewidget.db.PhotoDataDB;
import jp.melvono.yhdev.photoframewidget.db.PhotoFrameDB;
import jp.melvono.yhdev.photoframewidget.widget.OtherActionReceiver;

public final class RVUtil {
	private static String TAG = "RVUtil";


	/**
	 * Keys for the extras put on the click intent built below.
	 */
	public static final String KEY_WIDGET_MODE = "_widgetmode";
	public static final String KEY_TAP_ACTION = "_tapaction";
	public static final String KEY_DOUBLE_TAP_ACTION = "_doubletapaction";

	public static RemoteViews build(Context con,final int appWidgetId, final PhotoDataDB photodb, final BaseSettingsDB db, final AdvanceSettingsDB addb, final Bitmap bmp) {
		RemoteViews rv = null;
		RemoteViews rv_padding = null;

		// -1 means no user frame is chosen; the widget's own layout is then used as without one.
		int dbIndex = db.getUseUserFrame(appWidgetId) ? db.getUseUserFrameDBIndex(appWidgetId) : -1;
		if (dbIndex != -1) {
			// The frame DB is opened for each build and closed after it is read.
			PhotoFrameDB fdb = new PhotoFrameDB(con);

			boolean isFrameRelation = fdb.getFrameRelation(dbIndex);
			int tmpID = MyUtil.getFrameRelationLayoutID(isFrameRelation);
			rv = new RemoteViews(con.getPackageName(), tmpID);

			// The containers are cleared so that only the photo view added at the end sits in
			// them.
			rv.removeAllViews(R.id.photo_inner);
			rv.removeAllViews(R.id.photo_inner_userpadding);

			Bitmap photoFrame = fdb.getPhotoFrame(dbIndex);

			//枠画像を設定する
			if (photoFrame != null) {
				rv.setImageViewBitmap(R.id.photo_bg_image,photoFrame);
			}
			fdb.close();
		} else {
			int tmpID = db.getWidgetLayoutId(appWidgetId);
			rv = new RemoteViews(con.getPackageName(), tmpID);
			rv.removeAllViews(R.id.photo_inner);
			rv.removeAllViews(R.id.photo_inner_userpadding);
		}

		//余白を使うかどうか
		boolean use_padding_size = addb.getEnableUserPadding(appWidgetId);
		// The padding layout is built when the returned flag is false; when it is true, the photo
		// goes straight into photo_inner.
		if (!use_padding_size) {
			//余白部分の処理
			int paddingValue = addb.getPaddingValue(appWidgetId);
			int paddingLayoutID = MyUtil.getUserPaddingLayoutID(con,paddingValue);
			rv_padding = new RemoteViews(con.getPackageName(), paddingLayoutID);
		}

		RemoteViews rv_photoinner = new RemoteViews(con.getPackageName(), R.layout.appwidget_photoinner);

		// A bitmap passed in takes priority; null falls back to the photo stored for this widget.
		Bitmap upbmp = bmp;
		if (upbmp == null) {
			upbmp = photodb.getPhoto(appWidgetId);
		}
		//写真枠の中の写真・画像を設定する
		if (upbmp != null) {
			rv_photoinner.setImageViewBitmap(R.id.photo_image,upbmp);
		}
		Intent i_Widegt_Action = new Intent();
		i_Widegt_Action.setClass(con, OtherActionReceiver.class);
		i_Widegt_Action.setAction(Global.ACTION_CLICK);
		i_Widegt_Action.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
		i_Widegt_Action.putExtra(KEY_TAP_ACTION,addb.getActionTapWidget(appWidgetId));
		i_Widegt_Action.putExtra(KEY_DOUBLE_TAP_ACTION,addb.getActionDoubleTapWidget(appWidgetId));
		i_Widegt_Action.putExtra(KEY_WIDGET_MODE,db.getWidgetMode(appWidgetId));

		// Using the widget id as request code gives each widget its own PendingIntent, and
		// FLAG_UPDATE_CURRENT replaces the extras with the current settings.
		PendingIntent clickPendingIntent = PendingIntent.getBroadcast(con, appWidgetId, i_Widegt_Action, PendingIntent.FLAG_UPDATE_CURRENT);
		rv_photoinner.setOnClickPendingIntent(R.id.photo_image, clickPendingIntent);
		// Every build resets the stored click count to 0; commit writes it synchronously.
		con.getSharedPreferences(Global.PREF_CLICK_NAME, Context.MODE_PRIVATE).edit().putInt(Global.PREF_CLICK_VALUE, 0).commit();

		//最終的な装飾枠・テンプレートの生成
		if (!use_padding_size) {
			// Here rv_padding is non-null because it was built under the same condition above.
			rv_padding.addView(R.id.photo_inner_userpadding_root,rv_photoinner);
			rv.addView(R.id.photo_inner_userpadding,rv_padding);
		} else {
			rv.addView(R.id.photo_inner,rv_photoinner);
		}
		return rv;
	}
}
