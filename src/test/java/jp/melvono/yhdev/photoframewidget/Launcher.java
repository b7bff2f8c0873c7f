package jp.melvono.yhdev.photoframewidget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import jp.melvono.yhdev.photoframewidget.host.MediaStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;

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

	/** The host's update broadcast to a provider (onUpdate). */
	static void update(Class<? extends AppWidgetProvider> provider, int... ids) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
						.setClass(RuntimeEnvironment.getApplication(), provider)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		idle();
	}

	/** Lets posted work (spinner selections, AsyncTask results, handler messages) run. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (work of AsyncTasks comes back there). */
	static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Presses a button and waits until the activity finishes (OK saves on a worker thread). */
	static void clickAndWaitFinish(Activity a, int buttonId) throws InterruptedException {
		a.findViewById(buttonId).performClick();
		until(a::isFinishing);
		idle();
	}

	/** External storage as the app sees it, emptied, with the media store stand-in over it. */
	static File sdcard() throws IOException {
		File root = new File(Global.ROOT_SDCARD);
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		if (root.exists()) {
			try (Stream<Path> all = Files.walk(root.toPath())) {
				all.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		root.mkdirs();
		MediaStoreStandIn.register();
		return root;
	}

	/** Writes a small PNG of one colour. */
	static File image(File dir, String name, int color) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Colour in the middle of the photo that the widget shows. */
	static int shownColor(int widgetId) {
		ImageView photo = drawn(widgetId).findViewById(R.id.photo_image);
		Bitmap b = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static View drawn(int widgetId) {
		return widgets().getViewFor(widgetId);
	}
}
