/*
 * Checks what a single and a double tap on the widget's photo start. widget writes the mode and
 * both tap actions straight into the settings databases and sends the host's update, which draws
 * the widget with its click handling. tap clicks the drawn photo view, then waits until the click
 * counter in shared preferences is back at 0, taken as the gesture having been handled. Each test
 * then reads the next started service and activity of the application.
 */
package jp.melvono.yhdev.photoframewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import jp.melvono.yhdev.photoframewidget.db.AdvanceSettingsDB;
import jp.melvono.yhdev.photoframewidget.db.BaseSettingsDB;
import jp.melvono.yhdev.photoframewidget.widget.PhotoFrameWidget2x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J11: one tap or a double tap on the widget runs the chosen action. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTapTest {

	/** Saves a widget's mode and actions, then has the host update it. */
	static int widget(int mode, int tap, int doubleTap) {
		Application c = RuntimeEnvironment.getApplication();
		int id = Launcher.place(PhotoFrameWidget2x2.class);
		BaseSettingsDB db = new BaseSettingsDB(c);
		db.setWidgetLayoutId(id, R.layout.appwidget_layout_none);
		db.setWidgetMode(id, mode);
		db.setSlideshowInterval(id, "1min");
		AdvanceSettingsDB addb = new AdvanceSettingsDB(c);
		addb.setActionTapWidget(id, tap);
		addb.setActionDoubleTapWidget(id, doubleTap);
		addb.setEnableUserPadding(id, true);
		Launcher.update(PhotoFrameWidget2x2.class, id);
		return id;
	}

	/** Taps the widget's photo the given number of times, then waits until the gesture is handled. */
	static void tap(int id, int times) throws InterruptedException {
		View photo = Launcher.drawn(id).findViewById(R.id.photo_image);
		for (int i = 0; i < times; i++) {
			photo.performClick();
			Launcher.idle();
		}
		SharedPreferences clicks = RuntimeEnvironment.getApplication()
				.getSharedPreferences(Global.PREF_CLICK_NAME, Context.MODE_PRIVATE);
		// Using -1 as the default keeps a missing counter from passing as 0.
		Launcher.until(() -> clicks.getInt(Global.PREF_CLICK_VALUE, -1) == 0);
	}

	@Test
	public void tapAndDoubleTapRunTheirActions() throws Exception {
		Application c = RuntimeEnvironment.getApplication();
		int id = widget(Global.MODE_PHOTO_SOURCE_SDRAMDOM, Global.ACTION_TAP_WIDGET_UPDATE,
				Global.ACTION_TAP_WIDGET_CONFIG);

		tap(id, 1);
		// One tap with the update action starts SlideShowService for this widget and no activity.
		Intent service = shadowOf(c).getNextStartedService();
		assertEquals(SlideShowService.class.getName(), service.getComponent().getClassName());
		assertEquals(id, service.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertNull(shadowOf(c).getNextStartedActivity());

		tap(id, 2);
		// Two taps in a row count as the double tap and open the configure activity in update mode
		// for the same widget.
		Intent config = shadowOf(c).getNextStartedActivity();
		assertEquals(WidgetCongfigureActivity.class.getName(), config.getComponent().getClassName());
		assertEquals(WidgetCongfigureActivity.INTENT_ACTION_UPDATE, config.getAction());
		assertEquals(id, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertNull(shadowOf(c).getNextStartedService());
	}

	@Test
	public void nextPhotoOnlyInSlideshowModesAndNoActionDoesNothing() throws Exception {
		Application c = RuntimeEnvironment.getApplication();
		int id = widget(Global.MODE_PHOTO_SOURCE_SINGLE, Global.ACTION_TAP_WIDGET_UPDATE,
				Global.ACTION_TAP_WIDGET_NO_ACTION);

		// In single-photo mode the update tap starts no service, and the double tap set to no
		// action starts nothing either.
		tap(id, 1);
		tap(id, 2);

		assertNull(shadowOf(c).getNextStartedService());
		assertNull(shadowOf(c).getNextStartedActivity());
	}
}
