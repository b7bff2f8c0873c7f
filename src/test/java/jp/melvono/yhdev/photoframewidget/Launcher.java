package jp.melvono.yhdev.photoframewidget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Plays the home screen in tests: places widgets and opens their configuration screen. */
final class Launcher {

	static ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
	}

	static int place(Class<? extends AppWidgetProvider> provider) {
		return widgets().createWidget(provider, R.layout.appwidget_layout_pre);
	}

	static WidgetCongfigureActivity configure(int widgetId, String action) {
		Intent intent = new Intent(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		WidgetCongfigureActivity a = Robolectric.buildActivity(WidgetCongfigureActivity.class, intent)
				.setup().get();
		idle();
		return a;
	}

	/** Lets posted work (spinner selections, AsyncTask results, handler messages) run. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button and waits until the activity finishes (OK saves on a worker thread). */
	static void clickAndWaitFinish(Activity a, int buttonId) throws InterruptedException {
		a.findViewById(buttonId).performClick();
		for (int i = 0; i < 500 && !a.isFinishing(); i++) {
			Thread.sleep(10);
		}
		idle();
		assertTrue(a.isFinishing());
	}

	static View drawn(int widgetId) {
		return widgets().getViewFor(widgetId);
	}
}
