package jp.melvono.yhdev.photoframewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;

import java.io.File;

import jp.melvono.yhdev.photoframewidget.widget.PhotoFrameWidget2x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/** J3: slideshow modes arm an alarm; each firing puts a random image of the folder in the widget. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

	static ScheduledAlarm onlyAlarm() {
		Context c = RuntimeEnvironment.getApplication();
		java.util.List<ScheduledAlarm> alarms =
				shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		return alarms.get(0);
	}

	/** Starts SlideShowService as the alarm's PendingIntent does. */
	static void fire(ScheduledAlarm alarm) {
		// The service is built and given one start command directly with that intent; nothing
		// idles afterwards, and the tests read the widget right after.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		Robolectric.buildService(SlideShowService.class, intent).create().startCommand(0, 1);
	}

	static int configureSlideshow(int mode, String folder) throws Exception {
		int id = Launcher.place(PhotoFrameWidget2x2.class);
		WidgetCongfigureActivity a = Launcher.configure(id, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		ConfigureWidgetTest.select(a, R.id.photo_select_mode_spinner, mode);
		if (folder != null) {
			a.findViewById(R.id.spec_folder_dir_button).performClick();
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("_rootpath", folder));
		}
		// Mode 3 keeps its interval in the folder spinner and every other mode in the SD-card
		// spinner; position 0 is the first interval, 10 seconds in the folder test.
		ConfigureWidgetTest.select(a, mode == 3 ? R.id.spec_folder_time_spinner : R.id.sdcard_random_time_spinner, 0);
		Launcher.clickAndWaitFinish(a, R.id.ok_button);
		return id;
	}

	@Test
	public void folderSlideshowShowsOnlyThatFoldersImages() throws Exception {
		File sd = Launcher.sdcard();
		File trip = new File(sd, "trip");
		Launcher.image(trip, "a.png", Color.RED);
		// The subfolder and the upper-case extension must still be picked up, while green c.png
		// lies outside the folder and must never be shown.
		Launcher.image(new File(trip, "day2"), "b.PNG", Color.BLUE);
		Launcher.image(sd, "c.png", Color.GREEN);
		int id = configureSlideshow(Global.MODE_PHOTO_SOURCE_FOLDER, trip.getPath());

		ScheduledAlarm alarm = onlyAlarm();
		assertEquals(10 * 1000, alarm.interval);
		// Six firings of a random choice cannot prove that both images appear, only that nothing
		// from outside the folder does.
		for (int i = 0; i < 6; i++) {
			fire(alarm);
			int shown = Launcher.shownColor(id);
			assertTrue(shown == Color.RED || shown == Color.BLUE);
		}

		// The images are gone: an error, and the widget keeps what it showed.
		int before = Launcher.shownColor(id);
		new File(trip, "a.png").delete();
		new File(trip, "day2/b.PNG").delete();
		fire(alarm);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_cant_getimage),
				ShadowToast.getTextOfLatestToast());
		assertEquals(before, Launcher.shownColor(id));
	}

	@Test
	public void sdCardSlideshowTakesImagesFromTheWholeCard() throws Exception {
		File sd = Launcher.sdcard();
		Launcher.image(new File(sd, "DCIM/x"), "c.png", Color.GREEN);
		int id = configureSlideshow(Global.MODE_PHOTO_SOURCE_SDRAMDOM, null);

		fire(onlyAlarm());

		assertEquals(Color.GREEN, Launcher.shownColor(id));
	}

	@Test
	public void emptyCardGivesAnErrorAndLeavesTheWidget() throws Exception {
		Launcher.sdcard();
		int id = configureSlideshow(Global.MODE_PHOTO_SOURCE_SDRAMDOM, null);

		fire(onlyAlarm());

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_cant_getimage),
				ShadowToast.getTextOfLatestToast());
		assertNull(((ImageView) Launcher.drawn(id).findViewById(R.id.photo_image)).getDrawable());
	}
}
