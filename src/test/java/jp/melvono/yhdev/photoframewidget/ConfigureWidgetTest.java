/*
 * Drives the widget configuration screen from start to finish. Each test places a 2x2 widget and
 * opens the screen for it, then sets the spinners, the padding checkbox and seek bar, and the
 * frame dialog. It then presses OK or Cancel and reads the result back from BaseSettingsDB,
 * AdvanceSettingsDB, PhotoDataDB or the drawn widget. The reopening test works the other way: it
 * fills the databases first, so the screen must load the saved values into its controls. Other
 * test classes reuse select and selected.
 */
package jp.melvono.yhdev.photoframewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import jp.melvono.yhdev.photoframewidget.db.AdvanceSettingsDB;
import jp.melvono.yhdev.photoframewidget.db.BaseSettingsDB;
import jp.melvono.yhdev.photoframewidget.db.PhotoDataDB;
import jp.melvono.yhdev.photoframewidget.widget.PhotoFrameWidget2x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: configuring a placed widget (mode, frame, tap actions, padding), OK and Cancel. */
@RunWith(RobolectricTestRunner.class)
public class ConfigureWidgetTest {

	/**
	 * Sets a spinner's position, then idles so the selection listener runs before the next check;
	 * without the idle, visibility and the OK button state would still show the old mode.
	 */
	static void select(Activity a, int spinnerId, int position) {
		((Spinner) a.findViewById(spinnerId)).setSelection(position);
		Launcher.idle();
	}

	@Test
	public void okSavesTheChoicesAndDrawsTheWidgetFromThem() throws Exception {
		int id = Launcher.place(PhotoFrameWidget2x2.class);
		WidgetCongfigureActivity a = Launcher.configure(id, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		View ok = a.findViewById(R.id.ok_button);
		// OK stays disabled until a photo source mode has been chosen.
		assertFalse(ok.isEnabled());

		select(a, R.id.photo_select_mode_spinner, Global.MODE_PHOTO_SOURCE_SDRAMDOM);
		assertTrue(ok.isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.root_sdcard_random).getVisibility());
		// Interval position 3 is what the assertions below expect to be saved as "1min".
		select(a, R.id.sdcard_random_time_spinner, 3);

		a.findViewById(R.id.photo_frame_select_button).performClick();
		// Item 0 of the frame dialog starts the built-in frame grid; the result is then fed back
		// as if a gold frame had been tapped there.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent frames = shadowOf(a).getNextStartedActivity();
		assertEquals(FrameSelectActivity.class.getName(), frames.getComponent().getClassName());
		shadowOf(a).receiveResult(frames, Activity.RESULT_OK,
				new Intent().putExtra("_framelayoutid", R.layout.appwidget_layout_gold));

		select(a, R.id.action_tap_widget_spinner, Global.ACTION_TAP_WIDGET_UPDATE);
		select(a, R.id.action_dtap_widget_spinner, Global.ACTION_TAP_WIDGET_CONFIG);
		((CheckBox) a.findViewById(R.id.user_padding_checkbox)).setChecked(false);
		assertEquals(View.VISIBLE, a.findViewById(R.id.root_user_padding_custom).getVisibility());
		SeekBar bar = a.findViewById(R.id.user_padding_seekbar);
		bar.setProgress(7);
		// setProgress does not fire onStopTrackingTouch, so the test calls the listener itself;
		// the padding value is taken from this stop callback.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

		Launcher.clickAndWaitFinish(a, R.id.ok_button);

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result intent must carry the same widget id, so the host keeps the widget instead of
		// removing it.
		assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		BaseSettingsDB db = new BaseSettingsDB(RuntimeEnvironment.getApplication());
		assertEquals(Global.MODE_PHOTO_SOURCE_SDRAMDOM, db.getWidgetMode(id));
		assertEquals(R.layout.appwidget_layout_gold, db.getWidgetLayoutId(id));
		assertEquals("1min", db.getSlideshowInterval(id));
		db.close();
		AdvanceSettingsDB addb = new AdvanceSettingsDB(RuntimeEnvironment.getApplication());
		assertEquals(Global.ACTION_TAP_WIDGET_UPDATE, addb.getActionTapWidget(id));
		assertEquals(Global.ACTION_TAP_WIDGET_CONFIG, addb.getActionDoubleTapWidget(id));
		assertFalse(addb.getEnableUserPadding(id));
		assertEquals(7, addb.getPaddingValue(id));
		addb.close();

		// Drawn in the gold frame, with the photo inside the 7 px padding layout.
		View widget = Launcher.drawn(id);
		Bitmap gold = BitmapFactory.decodeResource(a.getResources(), R.drawable.photo_bg_gold);
		assertEquals(gold.getPixel(0, 0),
				((BitmapDrawable) widget.getBackground()).getBitmap().getPixel(0, 0));
		ViewGroup padded = (ViewGroup) widget.findViewById(R.id.photo_inner_userpadding);
		assertEquals(7, padded.getChildAt(0).getPaddingLeft());
		assertEquals(R.id.photo_image, ((ViewGroup) padded.getChildAt(0)).getChildAt(0).getId());
		assertEquals(0, ((ViewGroup) widget.findViewById(R.id.photo_inner)).getChildCount());
	}

	@Test
	public void reopeningShowsTheSavedSettings() {
		Context c = RuntimeEnvironment.getApplication();
		int id = Launcher.place(PhotoFrameWidget2x2.class);
		BaseSettingsDB db = new BaseSettingsDB(c);
		db.setWidgetLayoutId(id, R.layout.appwidget_layout_wood);
		db.setWidgetMode(id, Global.MODE_PHOTO_SOURCE_SINGLE);
		db.setSlideshowInterval(id, "5min");
		db.setShowDirctoryPath(id, "/sdcard/DCIM");
		db.close();
		AdvanceSettingsDB addb = new AdvanceSettingsDB(c);
		addb.setActionTapWidget(id, Global.ACTION_TAP_WIDGET_NO_ACTION);
		addb.setActionDoubleTapWidget(id, Global.ACTION_TAP_WIDGET_UPDATE);
		addb.setEnableUserPadding(id, false);
		addb.setPaddingValue(id, 9);
		addb.close();
		// Stores a 60x30 photo with quality 100 so that the screen has a saved photo to show in
		// its preview.
		new PhotoDataDB(c).setPhoto(id, SinglePhotoTest.photo(60, 30), 100);

		// INTENT_ACTION_UPDATE opens the screen for an existing widget, so every control below is
		// filled from the seeded rows rather than from defaults.
		WidgetCongfigureActivity a = Launcher.configure(id, WidgetCongfigureActivity.INTENT_ACTION_UPDATE);

		assertEquals(Global.MODE_PHOTO_SOURCE_SINGLE, selected(a, R.id.photo_select_mode_spinner));
		assertEquals(View.VISIBLE, a.findViewById(R.id.root_single_photo_select).getVisibility());
		// The interval seeded as "5min" is expected in the folder-mode time spinner, even though
		// the mode is single photo.
		assertEquals("5min", ((Spinner) a.findViewById(R.id.spec_folder_time_spinner)).getSelectedItem());
		assertEquals("/sdcard/DCIM", ((TextView) a.findViewById(R.id.spec_folder_dir_text)).getText().toString());
		assertEquals(Global.ACTION_TAP_WIDGET_NO_ACTION, selected(a, R.id.action_tap_widget_spinner));
		assertEquals(Global.ACTION_TAP_WIDGET_UPDATE, selected(a, R.id.action_dtap_widget_spinner));
		assertFalse(((CheckBox) a.findViewById(R.id.user_padding_checkbox)).isChecked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.root_user_padding_custom).getVisibility());
		assertEquals(9, ((SeekBar) a.findViewById(R.id.user_padding_seekbar)).getProgress());
		// The padding label pairs the seek bar value with " px": 9 gives "9 px".
		assertEquals("9 px", ((TextView) a.findViewById(R.id.user_padding_text)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.parent_photo_select_preview).getVisibility());
		assertNotNull(((ImageView) a.findViewById(R.id.photo_select_preview)).getDrawable());
	}

	static int selected(Activity a, int spinnerId) {
		return ((Spinner) a.findViewById(spinnerId)).getSelectedItemPosition();
	}

	@Test
	@Config(qualifiers = "ar")
	public void okSavesUnderALocaleThatWritesOtherDigits() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		int id = Launcher.place(PhotoFrameWidget2x2.class);
		WidgetCongfigureActivity a = Launcher.configure(id, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		select(a, R.id.photo_select_mode_spinner, Global.MODE_PHOTO_SOURCE_SINGLE);
		SinglePhotoTest.pick(a, new Intent().putExtra("data", SinglePhotoTest.photo(60, 30)));
		select(a, R.id.action_tap_widget_spinner, Global.ACTION_TAP_WIDGET_UPDATE);
		Launcher.clickAndWaitFinish(a, R.id.ok_button);

		assertEquals(Global.MODE_PHOTO_SOURCE_SINGLE, new BaseSettingsDB(c).getWidgetMode(id));
		// The stored photo keeps the picked bitmap's width of 60.
		assertEquals(60, new PhotoDataDB(c).getPhoto(id).getWidth());
		assertEquals(Global.ACTION_TAP_WIDGET_UPDATE, new AdvanceSettingsDB(c).getActionTapWidget(id));
	}

	@Test
	public void cancelSavesNothing() {
		int id = Launcher.place(PhotoFrameWidget2x2.class);
		WidgetCongfigureActivity a = Launcher.configure(id, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		select(a, R.id.photo_select_mode_spinner, Global.MODE_PHOTO_SOURCE_SDRAMDOM);

		a.findViewById(R.id.cancel_button).performClick();

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		// A null widget id list means Cancel wrote no row to the base settings at all, not even
		// for the mode that was chosen before it.
		assertNull(new BaseSettingsDB(RuntimeEnvironment.getApplication()).getWidgetId());
	}
}
