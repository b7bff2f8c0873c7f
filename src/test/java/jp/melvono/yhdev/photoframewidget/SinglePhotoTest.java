/*
 * Checks single-photo mode of the configure activity: OK is refused until a photo is chosen, and a
 * chosen photo is rotated, stored in PhotoDataDB and drawn in the widget. pick drives the picker
 * and crop steps in the order the activity starts them. The tests feed three kinds of crop result:
 * a bitmap in the "data" extra, a file Uri, and an empty result that leaves the photo in the
 * gallery's temp file. Stored sizes are checked against the default single size, 320.
 */
package jp.melvono.yhdev.photoframewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import jp.melvono.yhdev.photoframewidget.db.BaseSettingsDB;
import jp.melvono.yhdev.photoframewidget.db.PhotoDataDB;
import jp.melvono.yhdev.photoframewidget.util.SDCardUtil;
import jp.melvono.yhdev.photoframewidget.widget.PhotoFrameWidget2x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** J2: single-photo mode, the photo coming back from the picker's crop step. */
@RunWith(RobolectricTestRunner.class)
public class SinglePhotoTest {

	/**
	 * A solid colour makes any pixel a valid check after the photo is rotated, scaled or
	 * re-encoded.
	 */
	static Bitmap photo(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 40, 40));
		return b;
	}

	/** Picks a photo as a user does: picker, then (no gallery crop app here) the crop intent. */
	static void pick(WidgetCongfigureActivity a, Intent cropResult) {
		a.findViewById(R.id.photo_crop_select_button).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		// When the activity opens a chooser around ACTION_PICK, that step is answered with a media
		// Uri, and the crop step it starts next becomes the intent to answer; otherwise the first
		// started intent gets the crop result.
		if (Intent.ACTION_CHOOSER.equals(picker.getAction())
				&& Intent.ACTION_PICK.equals(((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction())) {
			shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/1")));
			picker = shadowOf(a).getNextStartedActivity();
		}
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, cropResult);
	}

	@Test
	public void croppedBitmapIsRotatedStoredAndShownInTheWidget() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		int id = Launcher.place(PhotoFrameWidget2x2.class);
		WidgetCongfigureActivity a = Launcher.configure(id, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		ConfigureWidgetTest.select(a, R.id.photo_select_mode_spinner, Global.MODE_PHOTO_SOURCE_SINGLE);

		// OK before any photo is chosen shows a toast, keeps the activity open and writes no
		// settings row, so getWidgetId stays null.
		a.findViewById(R.id.ok_button).performClick();
		assertEquals(c.getString(R.string.mes_not_select_image), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertNull(new BaseSettingsDB(c).getWidgetId());

		pick(a, new Intent().putExtra("data", photo(200, 100)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.parent_photo_select_preview).getVisibility());
		// One left turn and two right turns leave a net quarter turn, so the 200x100 crop is
		// stored as 100x200; both sides are under 320, so nothing is shrunk.
		a.findViewById(R.id.image_rotate_left_button).performClick();
		a.findViewById(R.id.image_rotate_right_button).performClick();
		a.findViewById(R.id.image_rotate_right_button).performClick();

		Launcher.clickAndWaitFinish(a, R.id.ok_button);

		Bitmap stored = new PhotoDataDB(c).getPhoto(id);
		assertEquals(100, stored.getWidth());
		assertEquals(200, stored.getHeight());
		ImageView shown = Launcher.drawn(id).findViewById(R.id.photo_image);
		Bitmap drawn = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		assertEquals(100, drawn.getWidth());
		// Pixel (50, 100) is the centre of the 100x200 bitmap drawn in the widget.
		assertEquals(Color.rgb(200, 40, 40), drawn.getPixel(50, 100));
	}

	/** Sets up a new widget from a crop that comes back as a file Uri; returns the stored photo. */
	static Bitmap storedFromCropUri(int width, int height) throws Exception {
		// The crop is written as a PNG in the cache directory and returned as a file Uri with no
		// "data" extra, so the activity has to decode the file itself.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int id = Launcher.place(PhotoFrameWidget2x2.class);
		WidgetCongfigureActivity a = Launcher.configure(id, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		ConfigureWidgetTest.select(a, R.id.photo_select_mode_spinner, Global.MODE_PHOTO_SOURCE_SINGLE);

		pick(a, new Intent().setData(Uri.fromFile(file)));
		Launcher.clickAndWaitFinish(a, R.id.ok_button);
		return new PhotoDataDB(RuntimeEnvironment.getApplication()).getPhoto(id);
	}

	@Test
	public void cropUriIsReadAndShrunkToTheSingleSize() throws Exception {
		// Default single size 320: the shorter side is brought to 320.
		Bitmap stored = storedFromCropUri(800, 400);
		// 800x400 has a shorter side of 400; scaling by 320/400 = 0.8 gives 640x320.
		assertEquals(640, stored.getWidth());
		assertEquals(320, stored.getHeight());

		// A long thin photo over the limit, its shorter side under 320, is not enlarged.
		stored = storedFromCropUri(1100, 100);
		// 1100x100 comes back at its own size, with neither side changed.
		assertEquals(1100, stored.getWidth());
		assertEquals(100, stored.getHeight());
	}

	@Test
	public void galleryCropFileAtTheSingleSizeIsKept() throws Exception {
		// External storage is emptied and set mounted, so the temp file that the gallery crop uses
		// can be written below.
		Launcher.sdcard();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context c = RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(c.getPackageManager());
		PackageInfo gallery = new PackageInfo();
		gallery.packageName = "com.android.gallery";
		gallery.applicationInfo = new ApplicationInfo();
		gallery.applicationInfo.packageName = gallery.packageName;
		// A package with a CropImage activity that answers ACTION_GET_CONTENT for content Uris
		// plays the gallery; the assert below shows that the activity sends its crop step there
		// once it is installed.
		pm.installPackage(gallery);
		ComponentName cropImage = new ComponentName(gallery.packageName, "com.android.camera.CropImage");
		pm.addActivityIfNotPresent(cropImage);
		IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
		filter.addDataScheme("content");
		pm.addIntentFilterForActivity(cropImage, filter);
		int id = Launcher.place(PhotoFrameWidget2x2.class);
		WidgetCongfigureActivity a = Launcher.configure(id, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		ConfigureWidgetTest.select(a, R.id.photo_select_mode_spinner, Global.MODE_PHOTO_SOURCE_SINGLE);

		// The first started intent is answered straight away with a content Uri; the next one is
		// the crop request.
		a.findViewById(R.id.photo_crop_select_button).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(gallery.packageName, crop.getComponent().getPackageName());
		// The gallery writes its crop to the temp file, here already at the single size 320.
		try (FileOutputStream out = new FileOutputStream(SDCardUtil.TEMP_SINGLE_IMAGE_PATH)) {
			photo(320, 320).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The crop result carries neither data nor extras, so the stored photo can only come from
		// the temp file written just before.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Launcher.clickAndWaitFinish(a, R.id.ok_button);

		Bitmap stored = new PhotoDataDB(c).getPhoto(id);
		// A 320x320 crop already at the single size is stored at 320, and its centre keeps the
		// photo's colour.
		assertEquals(320, stored.getWidth());
		assertEquals(Color.rgb(200, 40, 40), stored.getPixel(160, 160));
	}
}

