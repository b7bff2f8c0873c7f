/*
 * Checks the image quality screen that the configure activity opens from menu item 5, and the help
 * dialog of menu item 4. The first test seeds ImageQualityPreference and follows the intent the
 * menu starts into ImageQualitySettingActivity. It checks the position each spinner opens at,
 * changes all seven, and reads the new values back from the same preference object before OK is
 * pressed. It then returns to the still-open configure activity and picks a single photo, so the
 * stored width shows that the next pick uses the saved size.
 */
package jp.melvono.yhdev.photoframewidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import jp.melvono.yhdev.photoframewidget.db.PhotoDataDB;
import jp.melvono.yhdev.photoframewidget.util.BitmapUtil;
import jp.melvono.yhdev.photoframewidget.widget.PhotoFrameWidget2x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J10: the image quality screen (menu item 5) and the quality help (menu item 4). */
@RunWith(RobolectricTestRunner.class)
public class QualitySettingsTest {

	@Test
	public void spinnersShowAndStoreTheSettingsThatTheNextPickUses() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ImageQualityPreference prefs = new ImageQualityPreference(c);
		// Seeds three values the screen must open on: 480 at position 3 of the single size list,
		// 100 at position 0 of the frame quality list, and ARGB_8888 at position 0 of the
		// slideshow colour list.
		prefs.setSizeSingle(480);
		prefs.setQualityUserframe(100);
		prefs.setArgbSlideshow(BitmapUtil.ARGB_8888);
		int id = Launcher.place(PhotoFrameWidget2x2.class);
		WidgetCongfigureActivity config = Launcher.configure(id, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);

		shadowOf(config).clickMenuItem(5);
		Intent started = shadowOf(config).getNextStartedActivity();
		assertEquals(ImageQualitySettingActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric records the started intent without launching it, so the quality activity is
		// built from that intent and idled to let its spinner setup run.
		ImageQualitySettingActivity q = Robolectric.buildActivity(ImageQualitySettingActivity.class, started)
				.setup().get();
		Launcher.idle();

		assertEquals(3, ConfigureWidgetTest.selected(q, R.id.single_size_spinner));
		assertEquals(1, ConfigureWidgetTest.selected(q, R.id.single_quality_spinner));
		assertEquals(2, ConfigureWidgetTest.selected(q, R.id.slideshow_size_spinner));
		assertEquals(0, ConfigureWidgetTest.selected(q, R.id.slideshow_color_spinner));
		assertEquals(2, ConfigureWidgetTest.selected(q, R.id.regist_frame_size_spinner));
		assertEquals(1, ConfigureWidgetTest.selected(q, R.id.regist_frame_color_spinner));
		assertEquals(0, ConfigureWidgetTest.selected(q, R.id.regist_frame_quality_spinner));

		ConfigureWidgetTest.select(q, R.id.single_size_spinner, 0);
		ConfigureWidgetTest.select(q, R.id.single_quality_spinner, 4);
		ConfigureWidgetTest.select(q, R.id.slideshow_size_spinner, 5);
		ConfigureWidgetTest.select(q, R.id.slideshow_color_spinner, 2);
		ConfigureWidgetTest.select(q, R.id.regist_frame_size_spinner, 1);
		ConfigureWidgetTest.select(q, R.id.regist_frame_color_spinner, 0);
		ConfigureWidgetTest.select(q, R.id.regist_frame_quality_spinner, 3);
		// Each chosen position maps to a value: single size position 0 gives 160, quality position
		// 4 gives 70, slideshow size position 5 gives 800, and colour position 2 gives RGB_565.
		assertEquals(160, prefs.getSizeSingle());
		assertEquals(70, prefs.getQualitySingle());
		assertEquals(800, prefs.getSizeSlideshow());
		assertEquals(BitmapUtil.RGB_565, prefs.getArgbSlideshow());
		assertEquals(240, prefs.getSizeUserframe());
		assertEquals(BitmapUtil.ARGB_8888, prefs.getArgbUserframe());
		assertEquals(80, prefs.getQualityUserframe());
		q.findViewById(R.id.ok_button).performClick();
		assertEquals(true, q.isFinishing());

		ConfigureWidgetTest.select(config, R.id.photo_select_mode_spinner, Global.MODE_PHOTO_SOURCE_SINGLE);
		SinglePhotoTest.pick(config, new Intent().putExtra("data", SinglePhotoTest.photo(400, 400)));
		Launcher.clickAndWaitFinish(config, R.id.ok_button);
		// The 400x400 crop is stored 160 wide, the size chosen above, not the 480 seeded at the
		// start.
		assertEquals(160, new PhotoDataDB(c).getPhoto(id).getWidth());
	}

	@Test
	public void menuItem4ShowsTheQualityHelp() {
		int id = Launcher.place(PhotoFrameWidget2x2.class);
		WidgetCongfigureActivity config = Launcher.configure(id, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);

		shadowOf(config).clickMenuItem(4);

		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(config.getString(R.string.dialog_message_about_ajustquality),
				shadowOf(help).getMessage().toString());
	}
}
