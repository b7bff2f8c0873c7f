/*
 * The start. The app is hosted code, and its host here is Robolectric: this plays the home
 * screen's part. It registers the media store stand-in, places one 2x2 and one 3x2 widget, opens
 * the configuration screen of each as a launcher does (APPWIDGET_CONFIGURE with the widget's id),
 * and saves a PNG of each configuration screen and of each placed widget's drawn views under
 * target/start/, printing their paths. Run it with: mvn -B test -Dtest=PhotoFrameStart
 * (the normal test run leaves it out). See README.md.
 */
package jp.melvono.yhdev.photoframewidget.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.melvono.yhdev.photoframewidget.R;
import jp.melvono.yhdev.photoframewidget.WidgetCongfigureActivity;
import jp.melvono.yhdev.photoframewidget.widget.PhotoFrameWidget2x2;
import jp.melvono.yhdev.photoframewidget.widget.PhotoFrameWidget3x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class PhotoFrameStart {

	private final ShadowAppWidgetManager launcher =
			shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));

	@Test
	public void start() throws IOException {
		MediaStoreStandIn.register();
		// Sizes in px of the providers' minWidth x minHeight (dp) on this mdpi screen.
		place(PhotoFrameWidget2x2.class, "2x2", 146, 146);
		place(PhotoFrameWidget3x2.class, "3x2", 220, 146);
	}

	private void place(Class<? extends AppWidgetProvider> provider, String name, int width, int height)
			throws IOException {
		int id = launcher.createWidget(provider, R.layout.appwidget_layout_pre);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClass(RuntimeEnvironment.getApplication(), WidgetCongfigureActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		Activity screen = Robolectric.buildActivity(WidgetCongfigureActivity.class, configure).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric's TabActivity keeps its TabHost apart from the layout, so both sheets show:
		// hide the second as a TabHost showing its first tab does.
		screen.findViewById(R.id.widget_advance_setting_sheet).setVisibility(View.GONE);
		View decor = screen.getWindow().getDecorView();
		save(decor, decor.getWidth(), decor.getHeight(), "configure-" + name + ".png");
		save(launcher.getViewFor(id), width, height, "widget-" + name + ".png");
	}

	private static void save(View view, int width, int height, String name) throws IOException {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/start", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getAbsolutePath());
	}
}
