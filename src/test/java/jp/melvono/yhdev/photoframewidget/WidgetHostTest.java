/*
 * Checks the host's broadcasts to the providers. Settings are written straight into the settings
 * database to represent a configured widget. The update broadcast must then draw its frame and
 * re-arm its slideshow alarm, while an unconfigured widget keeps the placeholder layout. The amset
 * broadcast must re-arm only in the provider it names, and deleting a widget must cancel its alarm
 * and remove its rows from all three databases.
 */
package jp.melvono.yhdev.photoframewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import jp.melvono.yhdev.photoframewidget.db.AdvanceSettingsDB;
import jp.melvono.yhdev.photoframewidget.db.BaseSettingsDB;
import jp.melvono.yhdev.photoframewidget.db.PhotoDataDB;
import jp.melvono.yhdev.photoframewidget.widget.PhotoFrameWidget2x2;
import jp.melvono.yhdev.photoframewidget.widget.PhotoFrameWidget3x2;
import jp.melvono.yhdev.photoframewidget.widget.WidgetProcessBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J12: the host's updates and deletions. */
@RunWith(RobolectricTestRunner.class)
public class WidgetHostTest {

	/**
	 * Counts every scheduled alarm of the app, so each assert covers all widgets at once.
	 */
	static int alarms() {
		Application c = RuntimeEnvironment.getApplication();
		return shadowOf((AlarmManager) c.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms().size();
	}

	@Test
	public void updateRedrawsConfiguredWidgetsAndReArmsTheirAlarms() throws Exception {
		Application c = RuntimeEnvironment.getApplication();
		Launcher.sdcard();
		int configured = Launcher.place(PhotoFrameWidget2x2.class);
		int unconfigured = Launcher.place(PhotoFrameWidget2x2.class);
		BaseSettingsDB db = new BaseSettingsDB(c);
		db.setWidgetLayoutId(configured, R.layout.appwidget_layout_wood);
		db.setWidgetMode(configured, Global.MODE_PHOTO_SOURCE_SDRAMDOM);
		db.setSlideshowInterval(configured, "30sec");
		db.close();

		Launcher.update(PhotoFrameWidget2x2.class, configured, unconfigured);

		// Only the top-left pixel of the background is compared with the wood drawable.
		assertEquals(BitmapFactory.decodeResource(c.getResources(), R.drawable.photo_bg_wood).getPixel(0, 0),
				((BitmapDrawable) Launcher.drawn(configured).getBackground()).getBitmap().getPixel(0, 0));
		assertNotNull(Launcher.drawn(unconfigured).findViewById(R.id.pre_text));
		assertEquals(1, alarms());
		// The "30sec" stored for the configured widget becomes a 30000 ms interval.
		assertEquals(30 * 1000, SlideshowTest.onlyAlarm().interval);

		// The amset broadcast names the provider it came from: only that one re-arms.
		Global.deleteSlideShowAlarm(c, configured);
		Intent amset = new Intent(Global.ACTION_CALLBAACK_AMSET)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { configured })
				.putExtra(WidgetProcessBase.EXTRA_DISTINCTION_SCHEME, "PhotoFrameWidget2x2");
		// Both providers get the same broadcast: the 3x2 provider ignores it because the scheme
		// names PhotoFrameWidget2x2, and the 2x2 provider arms again the alarm deleted above.
		new PhotoFrameWidget3x2().onReceive(c, amset);
		assertEquals(0, alarms());
		new PhotoFrameWidget2x2().onReceive(c, amset);
		assertEquals(1, alarms());
	}

	@Test
	public void deletingAWidgetCancelsItsAlarmAndRemovesItsRows() throws Exception {
		Application c = RuntimeEnvironment.getApplication();
		Launcher.sdcard();
		int id = SlideshowTest.configureSlideshow(Global.MODE_PHOTO_SOURCE_SDRAMDOM, null);
		// A photo row is added so that the deletion has a row to remove from PhotoDataDB too.
		new PhotoDataDB(c).setPhoto(id, SinglePhotoTest.photo(10, 10), 100);
		assertEquals(1, alarms());

		c.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setClass(c, PhotoFrameWidget2x2.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		Launcher.idle();

		assertEquals(0, alarms());
		assertNull(new BaseSettingsDB(c).getWidgetId());
		assertNull(new AdvanceSettingsDB(c).getWidgetId());
		assertNull(new PhotoDataDB(c).getWidgetId());
		assertNull(Global.getSlideshowFilepath(c, id));
	}
}
