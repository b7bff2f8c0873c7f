/*
 * Checks the image correction screen from its two callers: the configuration screen in
 * single-photo mode and the frame registration screen. open gives the preview surface a size
 * before any bar moves. corrected reads the bitmap that OK puts in the result under
 * "_extra_change_contrast", which callers then show.
 */
package jp.melvono.yhdev.photoframewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.io.File;

import jp.melvono.yhdev.photoframewidget.util.BitmapUtil;
import jp.melvono.yhdev.photoframewidget.view.ContrastView;
import jp.melvono.yhdev.photoframewidget.widget.PhotoFrameWidget2x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J9: image correction from the single-photo screen and from frame registration. */
@RunWith(RobolectricTestRunner.class)
public class ContrastTest {

	/** Opens the correction screen and plays the window system: its surface gets a size. */
	static ContrastActivity open(Intent started) {
		// Launches the screen through the shared helper, which also checks that the intent targets
		// this activity.
		ContrastActivity a = FolderBrowserTest.open(ContrastActivity.class, started);
		SurfaceView view = (SurfaceView) ((ViewGroup) a.findViewById(R.id.preview_image_frame)).getChildAt(0);
		((ContrastView) view).surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 200, 200);
		return a;
	}

	static void move(Activity a, int bar, int progress) {
		((SeekBar) a.findViewById(bar)).setProgress(progress);
	}

	static Bitmap corrected(Activity a) {
		return shadowOf(a).getResultIntent().getParcelableExtra("_extra_change_contrast");
	}

	@Test
	public void barsChangeThePhotoThatOkReturns() throws Exception {
		int id = Launcher.place(PhotoFrameWidget2x2.class);
		WidgetCongfigureActivity config = Launcher.configure(id, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		ConfigureWidgetTest.select(config, R.id.photo_select_mode_spinner, Global.MODE_PHOTO_SOURCE_SINGLE);
		Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// A flat colour lets one centre pixel stand for the whole corrected image.
		photo.eraseColor(Color.rgb(60, 60, 200));
		SinglePhotoTest.pick(config, new Intent().putExtra("data", photo));
		config.findViewById(R.id.image_correction_button).performClick();
		Intent started = shadowOf(config).getNextStartedActivity();
		ContrastActivity a = open(started);

		// No saturation gives grey; double contrast spreads it from mid grey; then brighter.
		move(a, R.id.satBar, 0);
		move(a, R.id.contrastBar, 100);
		move(a, R.id.brightnessBar, 60);
		a.findViewById(R.id.ok_button).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		int p = corrected(a).getPixel(10, 10);
		// Saturation 0 turns the pixel into its luminance: 0.212671*60 + 0.71516*60 + 0.072169*200
		// = 70.10, truncated to 70.
		int grey = (int) (0.212671f * 60 + 0.71516f * 60 + 0.072169f * 200);
		// The formula treats contrast 100 as a factor of 2 around 127.5 and brightness 60 as
		// +25.5: 2*70 - 127.5 + 25.5 = 38, checked within 2.
		int expected = Math.round(2 * grey - 127.5f + 25.5f);
		assertEquals(expected, Color.red(p), 2);
		// With no saturation all three channels must agree, within 1.
		assertEquals(Color.red(p), Color.green(p), 1);
		assertEquals(Color.red(p), Color.blue(p), 1);
		FolderBrowserTest.back(config, started, a);
		// After the result is handed back, the configuration preview shows exactly the corrected
		// pixel.
		assertEquals(p, FramesTest.bitmapColor(config.findViewById(R.id.photo_select_preview)));
	}

	@Test
	public void fromRegistrationTheCopyTakesTheFrameColourFormatAndCancelReturnsNothing() throws Exception {
		// With the frame format set to RGB_565, the corrected copy made for registration must come
		// back in that format instead of ARGB_8888.
		new ImageQualityPreference(RuntimeEnvironment.getApplication())
				.setArgbUserframe(BitmapUtil.RGB_565);
		File image = Launcher.image(Launcher.sdcard(), "f.png", Color.RED);
		PhotoFrameRegisterActivity register = FolderBrowserTest.open(PhotoFrameRegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhotoFrameRegisterActivity.class));
		register.findViewById(R.id.regist_frame_selectpath_button).performClick();
		shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("_filepathname", image.getPath()));
		register.findViewById(R.id.image_correction_button).performClick();
		Intent started = shadowOf(register).getNextStartedActivity();
		// Registration marks its request with 1111 in "_extra_run_from_mode", which is the value
		// the correction screen receives from this caller.
		assertEquals(1111, started.getIntExtra("_extra_run_from_mode", 0));

		ContrastActivity ok = open(started);
		ok.findViewById(R.id.ok_button).performClick();
		assertEquals(Bitmap.Config.RGB_565, corrected(ok).getConfig());
		FolderBrowserTest.back(register, started, ok);

		register.findViewById(R.id.image_correction_button).performClick();
		ContrastActivity cancel = open(shadowOf(register).getNextStartedActivity());
		cancel.findViewById(R.id.cancel_button).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
		// Cancel leaves no bitmap extra, so the caller has nothing to apply.
		assertFalse(shadowOf(cancel).getResultIntent().hasExtra("_extra_change_contrast"));
	}
}
