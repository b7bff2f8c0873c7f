/*
 * Tells single taps from double taps on a widget. Each click broadcast adds one to a counter in
 * shared preferences. The click that brings the counter to 1 starts a thread that waits 300 ms and
 * then messages a Handler. The Handler reads the count, runs the double-tap action if it exceeds 1
 * and the single-tap action otherwise, then resets it to 0. runAction either opens the
 * configuration activity or, in the two slideshow modes, starts SlideShowService for the widget.
 */
package jp.melvono.yhdev.photoframewidget.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import jp.melvono.yhdev.photoframewidget.Global;
import jp.melvono.yhdev.photoframewidget.SlideShowService;
import jp.melvono.yhdev.photoframewidget.WidgetCongfigureActivity;
import jp.melvono.yhdev.photoframewidget.util.RVUtil;

public class OtherActionReceiver extends BroadcastReceiver {

    private final String TAG = "OtherActionReceiver";

    /**
     * Length of the double-tap window in milliseconds.
     */
    private final int DELAY_DOUBLE_TAP = 300;

    @Override
    public void onReceive(final Context con, final Intent intent) {

        final String action = intent.getAction();

        if (Global.ACTION_CLICK.equals(action)) {

            // An ID of 0 is treated as missing, and the click is dropped.
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            if (appWidgetId == 0) {
                return;
            }

            int clickCnt = con.getSharedPreferences(Global.PREF_CLICK_NAME, Context.MODE_PRIVATE).getInt(Global.PREF_CLICK_VALUE, 0);

            // commit writes synchronously, so the delayed handler sees this click.
            con.getSharedPreferences(Global.PREF_CLICK_NAME, Context.MODE_PRIVATE).edit().putInt(Global.PREF_CLICK_VALUE, ++clickCnt)
                    .commit();

            // Created with no looper argument, so it binds to the thread running onReceive; the
            // action runs there, not on the timer thread.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    final int clickCnt = con.getSharedPreferences(Global.PREF_CLICK_NAME, Context.MODE_PRIVATE).getInt(Global.PREF_CLICK_VALUE, 0);

                    // Tap settings and mode come from the first click's intent; extras from later
                    // clicks in the window are never read.
                    final int tapMode = intent.getIntExtra(RVUtil.KEY_TAP_ACTION, Global.ACTION_TAP_WIDGET_NO_ACTION);

                    final int tapDoubleMode = intent.getIntExtra(RVUtil.KEY_DOUBLE_TAP_ACTION, Global.ACTION_TAP_WIDGET_NO_ACTION);

                    final int widgetMode = intent.getIntExtra(RVUtil.KEY_WIDGET_MODE, Global.MODE_PHOTO_SOURCE_NONE);

                    if (clickCnt > 1) {
                        runAction(con, tapDoubleMode, appWidgetId, widgetMode);
                    } else {
                        runAction(con, tapMode, appWidgetId, widgetMode);
                    }

                    // Resetting to 0 lets the next tap open a new window.
                    con.getSharedPreferences(Global.PREF_CLICK_NAME, Context.MODE_PRIVATE).edit().putInt(Global.PREF_CLICK_VALUE, 0)
                            .commit();
                }
            };

            // 2タップ以上のときは何もしない。
            if (clickCnt == 1) {
                // Example: two clicks within 300 ms move the count to 1 and then 2. Only the first
                // click starts this thread, and the handler then sees 2 and runs the double-tap
                // action.
                final Thread thread = new Thread() {
                    public void run() {
                        synchronized (this) {
                            try {
                                // Nothing notifies this monitor, so wait simply pauses for the
                                // window; an interrupt skips sending the message.
                                wait(DELAY_DOUBLE_TAP);
                                handler.sendEmptyMessage(0);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                };

                thread.start();

            }

        }
    }

    /**
     * Tap modes other than config and update do nothing.
     */
    private void runAction(final Context con, final int tapMode, final int appWidgetId, final int widgetMode) {

        if (tapMode == Global.ACTION_TAP_WIDGET_CONFIG) {

            // 設定画面を立ち上げる
            Intent settingsIntent = new Intent(con.getApplicationContext(), WidgetCongfigureActivity.class);
            settingsIntent.setAction(WidgetCongfigureActivity.INTENT_ACTION_UPDATE);
            settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // NEW_TASK is needed to start an activity from a non-activity context.
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            con.startActivity(settingsIntent);

        } else if (tapMode == Global.ACTION_TAP_WIDGET_UPDATE) {

            // スライドショーモードのときのみ
            if (widgetMode == Global.MODE_PHOTO_SOURCE_SDRAMDOM
                    || widgetMode == Global.MODE_PHOTO_SOURCE_FOLDER) {

                // 次の写真に移動させる
                // ここではSlideShowServiceを立ち上げてそこで更新させる

                Intent serviceIntent = new Intent(con, SlideShowService.class);
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // The service gets the widget ID so it updates only that widget.
                con.startService(serviceIntent);

            }

        }

    }

}
