/*
 * Checks how the configure activity starts. For a widget placed with the shadow AppWidgetManager,
 * it stays open with the controls of both sheets, shows the widget id in its title and keeps OK
 * disabled until a mode is chosen. Without EXTRA_APPWIDGET_ID it finishes at once.
 */
package jp.melvono.yhdev.photoframewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.Spinner;

import jp.melvono.yhdev.photoframewidget.widget.PhotoFrameWidget2x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetCongfigureActivityTest {

	@Test
	public void opensForPlacedWidgetWithBothSheets() {
		int id = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
				.createWidget(PhotoFrameWidget2x2.class, R.layout.appwidget_layout_pre);
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);

		Activity a = Robolectric.buildActivity(WidgetCongfigureActivity.class, intent).setup().get();

		assertFalse(a.isFinishing());
		assertTrue(a.getTitle().toString().endsWith("(WidgetID:" + id + ")"));
		Spinner mode = a.findViewById(R.id.photo_select_mode_spinner);
		// The mode spinner offers four photo sources, and the tap action spinner three choices.
		assertEquals(4, mode.getCount());
		assertNotNull(a.findViewById(R.id.photo_frame_select_button));
		assertEquals(3, ((Spinner) a.findViewById(R.id.action_tap_widget_spinner)).getCount());
		assertNotNull(a.findViewById(R.id.user_padding_seekbar));
		// No mode chosen yet: OK stays disabled.
		assertFalse(a.findViewById(R.id.ok_button).isEnabled());
	}

	@Test
	public void finishesWithoutWidgetId() {
		// The configure action without a widget id extra leaves the activity no widget to set up.
		Activity a = Robolectric.buildActivity(WidgetCongfigureActivity.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();

		assertTrue(a.isFinishing());
	}
}
