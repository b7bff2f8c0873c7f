/*
 * Tests the two frame pickers behind the configuration screen's frame dialog. Item 0 opens the
 * built-in frame grid, which returns a layout id; item 1 opens the registered frame grid over
 * PhotoFrameDB, which returns row id, path and relation. Grid cells load thumbnails in background
 * tasks, so cell waits for them. The registered grid also deletes frames, one at a time or all at
 * once, each only after a confirm dialog.
 */
package jp.melvono.yhdev.photoframewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.melvono.yhdev.photoframewidget.db.PhotoFrameDB;
import jp.melvono.yhdev.photoframewidget.widget.PhotoFrameWidget2x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J5 and J8: the built-in frame grid and the registered frames, from the frame button. */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {

	static int bitmapColor(View imageView) {
		// Pixel (5, 5) stands for the whole image, since the test images are filled with one
		// colour.
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap().getPixel(5, 5);
	}

	/** Opens the frame dialog's item on the configuration screen; returns the started intent. */
	static Intent chooseFrameFrom(WidgetCongfigureActivity config, int item) {
		config.findViewById(R.id.photo_frame_select_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Returns the intent the chosen dialog item started, for the test to open and later
		// answer.
		return shadowOf(config).getNextStartedActivity();
	}

	/** Draws a grid cell as the grid does and waits for its thumbnail task. */
	static View cell(GridView grid, int position) throws InterruptedException {
		View cell = grid.getAdapter().getView(position, null, grid);
		ViewGroup thumb = cell.findViewById(R.id.frame_select_item_layout);
		// The thumbnail layout gets its single child only when the background task finishes; the
		// wait bar is hidden at the same time.
		Launcher.until(() -> thumb.getChildCount() == 1);
		assertEquals(View.GONE, cell.findViewById(R.id.frame_select_item_waitbar).getVisibility());
		return cell;
	}

	static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the work behind the OK button, such as deletion and list refresh, finish
		// before the checks.
		Launcher.idle();
	}

	@Test
	public void builtInFrameTappedInTheGridFramesTheWidget() throws Exception {
		Launcher.sdcard();
		int id = Launcher.place(PhotoFrameWidget2x2.class);
		WidgetCongfigureActivity config = Launcher.configure(id, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		ConfigureWidgetTest.select(config, R.id.photo_select_mode_spinner, Global.MODE_PHOTO_SOURCE_SDRAMDOM);
		Intent started = chooseFrameFrom(config, 0);
		FrameSelectActivity frames = FolderBrowserTest.open(FrameSelectActivity.class, started);

		GridView grid = frames.findViewById(R.id.frame_grid_view);
		String[] titles = frames.getResources().getStringArray(R.array.photo_frame_array);
		// The grid shows one cell for each title in photo_frame_array.
		assertEquals(titles.length, grid.getAdapter().getCount());
		int snow = Arrays.asList(titles).indexOf("Snow");
		View cell = cell(grid, snow);
		assertEquals("Snow", ((TextView) cell.findViewById(R.id.frame_select_item_text)).getText().toString());
		// The cell thumbnail, the configuration preview and the drawn widget are each compared
		// with pixel (0, 0) of the snow resource.
		int snowColor = BitmapFactory.decodeResource(frames.getResources(), R.drawable.photo_bg_snow).getPixel(0, 0);
		assertEquals(snowColor, bitmapColor(((ViewGroup) cell.findViewById(R.id.frame_select_item_layout)).getChildAt(0)));

		grid.performItemClick(null, snow, snow);
		assertEquals(R.layout.appwidget_layout_snow, shadowOf(frames).getResultIntent().getIntExtra("_framelayoutid", 0));
		FolderBrowserTest.back(config, started, frames);
		View preview = ((ViewGroup) config.findViewById(R.id.photo_frame_pewview_lauout)).getChildAt(0);
		assertEquals(snowColor, ((BitmapDrawable) preview.getBackground()).getBitmap().getPixel(0, 0));
		Launcher.clickAndWaitFinish(config, R.id.ok_button);

		assertEquals(snowColor, ((BitmapDrawable) Launcher.drawn(id).getBackground()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void registeredFramesAreListedPickedAndDeletedOneByOne() throws Exception {
		Application c = RuntimeEnvironment.getApplication();
		File sd = Launcher.sdcard();
		PhotoFrameDB db = new PhotoFrameDB(c);
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < 3; i++) {
			File f = Launcher.image(sd, "f" + i + ".png", colors[i]);
			// Only frame 1 is stored with relation set; its row id and path are the ones expected
			// in the final pick.
			db.insert(f.getPath(), i == 1, "frame" + i, BitmapFactory.decodeFile(f.getPath()), 100);
		}
		// Row ids are read now because deleting below changes the table; the test expects rows[1]
		// to belong to frame1.
		int[] rows = db.getRowId();
		int id = Launcher.place(PhotoFrameWidget2x2.class);
		WidgetCongfigureActivity config = Launcher.configure(id, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		ConfigureWidgetTest.select(config, R.id.photo_select_mode_spinner, Global.MODE_PHOTO_SOURCE_SDRAMDOM);
		Intent started = chooseFrameFrom(config, 1);
		RegisteredFrameSelectActivity list = FolderBrowserTest.open(RegisteredFrameSelectActivity.class, started);
		GridView grid = list.findViewById(R.id.frame_grid_view_regist);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(3, grid.getAdapter().getCount());
		View cell = cell(grid, 0);
		// The cell label joins the title and the stored size with a space: "frame0" and "(40x40)".
		assertEquals("frame0 (40x40)", ((TextView) cell.findViewById(R.id.frame_select_item_text)).getText().toString());

		// A cell recycled for the second frame before the first one's thumbnail is loaded shows
		// the second, whichever task ends last.
		List<Runnable> tasks = new ArrayList<>();
		// The executor collects tasks instead of running them, so the test can choose their
		// finishing order. Setting it back to null afterwards restores normal running for the
		// later steps.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		View recycled = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The recycled cell's frame1 task finishes first and the stale frame0 task last; the cell
		// must still show green.
		tasks.get(1).run();
		tasks.get(0).run();
		Launcher.idle();
		ViewGroup thumb = recycled.findViewById(R.id.frame_select_item_layout);
		assertEquals(Color.GREEN, bitmapColor(thumb.getChildAt(0).findViewById(R.id.photo_bg_image)));

		// A finger held on the first frame and lifted asks first, and only its OK deletes it.
		View first = grid.getChildAt(0);
		float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the tap timeout plus the long press timeout, with 100 ms to spare, makes
		// the grid treat this as a long press rather than a tap.
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100,
				TimeUnit.MILLISECONDS);
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Lifting the finger after a long press does not pick the frame: the screen stays open, a
		// dialog shows, and all 3 rows remain until OK.
		assertFalse(list.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(3, db.getRowId().length);
		confirm();
		assertEquals(2, db.getRowId().length);
		assertEquals(2, grid.getAdapter().getCount());
		// After frame0 is deleted, position 0 holds frame1, so its row id, path and relation come
		// back.
		grid.performItemClick(null, 0, 0);

		Intent result = shadowOf(list).getResultIntent();
		assertEquals(rows[1], result.getIntExtra("_userframedbindex", -1));
		assertEquals(new File(sd, "f1.png").getPath(), result.getStringExtra("_userframepath"));
		assertTrue(result.getBooleanExtra("_userframerelation", false));
		FolderBrowserTest.back(config, started, list);
		Launcher.clickAndWaitFinish(config, R.id.ok_button);
		assertEquals(Color.GREEN, bitmapColor(Launcher.drawn(id).findViewById(R.id.photo_bg_image)));
		db.close();
	}

	@Test
	public void menuDeletesAllFramesAndTheEmptyTextShows() throws Exception {
		Application c = RuntimeEnvironment.getApplication();
		File f = Launcher.image(Launcher.sdcard(), "f.png", Color.RED);
		PhotoFrameDB db = new PhotoFrameDB(c);
		db.insert(f.getPath(), false, "a", BitmapFactory.decodeFile(f.getPath()), 100);
		db.insert(f.getPath(), false, "b", BitmapFactory.decodeFile(f.getPath()), 100);
		RegisteredFrameSelectActivity list = FolderBrowserTest.open(RegisteredFrameSelectActivity.class,
				new Intent(c, RegisteredFrameSelectActivity.class));

		shadowOf(list).clickMenuItem(0);
		confirm();

		// getRowId gives null, not an empty array, once no frame is stored.
		assertNull(db.getRowId());
		assertEquals(View.GONE, list.findViewById(R.id.frame_grid_view_regist).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.nothing_frame_regist_text).getVisibility());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
		// Deleting everything hides the grid and shows the empty text, but the screen stays open
		// with RESULT_CANCELED, so nothing is picked.
		assertFalse(list.isFinishing());
		db.close();
	}
}
