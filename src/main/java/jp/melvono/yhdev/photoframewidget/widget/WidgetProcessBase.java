/*
 * Base app widget provider whose subclasses differ only in getTag and getSheme. onUpdate rebuilds
 * views for the IDs saved in BaseSettingsDB, then broadcasts ACTION_CALLBAACK_AMSET with the IDs
 * and this subclass's scheme. onReceive acts on that broadcast only when the scheme matches, and
 * sets slideshow alarms for widgets in the two slideshow modes. onDeleted, reached directly or
 * from a deletion broadcast, cancels each widget's alarm and removes its rows from three
 * databases.
 */
package jp.melvono.yhdev.photoframewidget.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import jp.melvono.yhdev.photoframewidget.Global;
import jp.melvono.yhdev.photoframewidget.db.AdvanceSettingsDB;
import jp.melvono.yhdev.photoframewidget.db.BaseSettingsDB;
import jp.melvono.yhdev.photoframewidget.db.PhotoDataDB;
import jp.melvono.yhdev.photoframewidget.util.MyUtil;
import jp.melvono.yhdev.photoframewidget.util.RVUtil;

public class WidgetProcessBase extends AppWidgetProvider {

    /**
     * Extra key for the sender's scheme. The callback broadcast names only an action, so each
     * subclass uses this key to pick out its own.
     */
    public static final String EXTRA_DISTINCTION_SCHEME = "_extra_this_scheme";

    protected String getTag() {
        return "WidgetBase";
    }

    protected String getSheme() {
        return "WidgetProcessBase";
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        final PhotoDataDB photodb = new PhotoDataDB(context);
        final BaseSettingsDB db = new BaseSettingsDB(context);
        final AdvanceSettingsDB addb = new AdvanceSettingsDB(context);

        final StringBuffer sb = new StringBuffer();
        sb.append(getTag() + " : ** onUpdated Ids[");

        // With no saved IDs, nothing is redrawn and no callback is sent; reported IDs absent from
        // the saved list are skipped.
        final int[] savedWidgetIds = db.getWidgetId();

        if (savedWidgetIds != null && savedWidgetIds.length > 0) {

            for (int appWidgetId : appWidgetIds) {
                final boolean isExist = containsArray(getTag() + " : isExist id:", savedWidgetIds, appWidgetId);
                if (isExist) {
                    sb.append(appWidgetId + " ");

                    final RemoteViews views = RVUtil.build(context, appWidgetId, photodb, db, addb, null);

                    final AppWidgetManager wm = AppWidgetManager.getInstance(context);
                    wm.updateAppWidget(new int[] { appWidgetId }, views);
                }
            }

            // Sends every reported ID, saved or not; onReceive filters them against the saved list
            // again.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                final Intent intent = new Intent();
                intent.setAction(Global.ACTION_CALLBAACK_AMSET);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                intent.putExtra(EXTRA_DISTINCTION_SCHEME, getSheme());
                context.sendBroadcast(intent);
            }

        }

        // The three databases are opened per call and closed here on both branches.
        photodb.close();
        db.close();
        addb.close();
        sb.append("]");

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        final PhotoDataDB photodb = new PhotoDataDB(context);
        final BaseSettingsDB db = new BaseSettingsDB(context);
        final AdvanceSettingsDB addb = new AdvanceSettingsDB(context);

        final StringBuffer sb = new StringBuffer();
        sb.append(getTag() + " : onDelete Ids[");

        for (int appWidgetId : appWidgetIds) {
            // For each widget, the alarm is cancelled before its rows are deleted from the three
            // databases.
            Global.deleteSlideShowAlarm(context, appWidgetId);

            photodb.delete(appWidgetId);
            db.deleteRow(appWidgetId);
            addb.deleteRow(appWidgetId);

            sb.append(appWidgetId + " ");
        }

        photodb.close();
        db.close();
        addb.close();
        sb.append("]");

        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        if (Global.ACTION_CALLBAACK_AMSET.equals(action)) {

            String scheme = intent.getStringExtra(EXTRA_DISTINCTION_SCHEME);

            // A null, empty or different scheme is ignored, so the 2x2 provider does not reset
            // alarms for IDs sent by the 3x2 one.
            if (!TextUtils.isEmpty(scheme) && getSheme().equals(scheme)) {

                final BaseSettingsDB db = new BaseSettingsDB(context);

                final int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

                final int[] savedids = db.getWidgetId();

                if (savedids != null && savedids.length > 0) {

                    final StringBuffer sb = new StringBuffer();
                    sb.append(getTag() + " : onReceive in amset Ids[");

                    for (int appWidgetId : appWidgetIds) {
                        final boolean isExist = containsArray(getTag() + " : isExist id:", savedids, appWidgetId);
                        if (isExist) {
                            sb.append(appWidgetId + " ");

                            // Only MODE_PHOTO_SOURCE_SDRAMDOM and MODE_PHOTO_SOURCE_FOLDER get an
                            // alarm; other modes are left alone.
                            int mode = db.getWidgetMode(appWidgetId);
                            if (mode == Global.MODE_PHOTO_SOURCE_SDRAMDOM
                                    || mode == Global.MODE_PHOTO_SOURCE_FOLDER) {

                                // スライドショーモードで常にアラームをセット
                                MyUtil.updateSlideshowAlarm(getTag(), context, db, appWidgetId, mode);
                            }
                        }
                    }

                    sb.append("]");
                }

                db.close();
            }

        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {

            // The deletion broadcast is handled here from a single ID extra instead of going to
            // the base dispatch; 0 means no ID, and nothing is deleted.
            int widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            if (widgetID != 0) {
                onDeleted(context, new int[] { widgetID });
            }

        } else {
            // Every other action goes to AppWidgetProvider, which dispatches update, enable and
            // disable broadcasts to the overrides above.
            super.onReceive(context, intent);
        }
    }

    /**
     * Linear scan that returns true at the first match and false for an empty array.
     */
    protected boolean containsArray(String TAG, int[] ids, int id) {
        boolean isExist = false;

        for (int savedid : ids) {
            if (savedid == id) {
                isExist = true;
                break;
            }
        }

        return isExist;
    }

}
