/*
 * Tests the folder browser chain that opens from the folder button on the configuration screen.
 * Each folder level is a separate FileListActivity started with "_rootpath". OK or Cancel at a
 * deep level travels back up one activity at a time: back hands each child's result to its parent.
 * The helpers open, tap, icon and back are shared with the other test classes here.
 */
package jp.melvono.yhdev.photoframewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import jp.melvono.yhdev.photoframewidget.widget.PhotoFrameWidget2x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J4: the folder browser, from the configuration screen's folder button. */
@RunWith(RobolectricTestRunner.class)
public class FolderBrowserTest {

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume. The idle afterwards lets posted work, such as
		// filling the list, finish before the test looks at rows.
		T a = Robolectric.buildActivity(type, intent).setup().get();
		Launcher.idle();
		return a;
	}

	/** Taps the row with this name and returns the intent that the tap started. */
	static Intent tap(Activity a, String name) {
		ListView list = a.findViewById(R.id.dir_select_layout_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((FileListItem) list.getAdapter().getItem(i)).getName())) {
				// Clicks the row by its adapter position. The started intent may be null when the
				// tap opens nothing, for example a refused file.
				list.performItemClick(null, i, i);
				return shadowOf(a).getNextStartedActivity();
			}
		}
		// Fails loudly if the name is absent, instead of tapping a wrong row.
		throw new AssertionError("no row " + name);
	}

	static int icon(Activity a, int row) {
		ListView list = a.findViewById(R.id.dir_select_layout_list);
		// Builds the row view afresh, with no recycled view, and reads the resource id its icon
		// was created from.
		ImageView icon = list.getAdapter().getView(row, null, list).findViewById(R.id.dir_select_row_icon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** Hands a finished child's result to its parent, as the host does. */
	static void back(Activity parent, Intent started, Activity child) {
		// Only a finished child has a result, so handing on before finish would pass the wrong
		// code.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void browsesDownAndUpAndReturnsOnlyAFolderWithImages() throws Exception {
		File sd = Launcher.sdcard();
		File trip = new File(sd, "trip");
		Launcher.image(new File(trip, "day1"), "a.png", Color.RED);
		new File(trip, "notes.txt").createNewFile();
		// "empty" has no image anywhere below it; "trip" has none directly, but has one in "day1".
		new File(sd, "empty").mkdirs();
		int id = Launcher.place(PhotoFrameWidget2x2.class);
		WidgetCongfigureActivity config = Launcher.configure(id, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		ConfigureWidgetTest.select(config, R.id.photo_select_mode_spinner, Global.MODE_PHOTO_SOURCE_FOLDER);
		config.findViewById(R.id.spec_folder_dir_button).performClick();
		Intent rootIntent = shadowOf(config).getNextStartedActivity();
		FileListActivity root = open(FileListActivity.class, rootIntent);
		assertEquals(Global.ROOT_SDCARD, root.getTitle().toString());

		// Into "empty": no image under it, so OK is refused; ".." leads back up.
		Intent emptyIntent = tap(root, "empty");
		FileListActivity empty = open(FileListActivity.class, emptyIntent);
		assertEquals("..", ((FileListItem) ((ListView) empty.findViewById(R.id.dir_select_layout_list))
				.getAdapter().getItem(0)).getName());
		empty.findViewById(R.id.dir_select_layout_ok_button).performClick();
		// OK in a folder with no image shows a toast and keeps the screen open.
		assertEquals(empty.getString(R.string.mes_not_have_image_terminal), ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());
		// ".." starts a list rooted at the parent folder, here the sdcard root itself.
		assertEquals(sd.getPath(), tap(empty, "..").getStringExtra("_rootpath"));

		// Into "trip": folder, image-less file and the folder's icons; OK returns it up the chain.
		Intent tripIntent = tap(root, "trip");
		FileListActivity tripList = open(FileListActivity.class, tripIntent);
		// Row 0 is the ".." entry and carries the folder icon. Other rows get the folder icon for
		// folders and the file icon for non-images such as notes.txt.
		assertEquals(R.drawable.icon_folder, icon(tripList, 0));
		ListView rows = tripList.findViewById(R.id.dir_select_layout_list);
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			boolean dir = ((FileListItem) rows.getAdapter().getItem(i)).isDir();
			assertEquals(dir ? R.drawable.icon_folder : R.drawable.icon_file, icon(tripList, i));
		}
		tripList.findViewById(R.id.dir_select_layout_ok_button).performClick();
		back(root, tripIntent, tripList);
		back(config, rootIntent, root);

		// "trip" is accepted although its only image is one level down in "day1", so the check
		// looks below the chosen folder.
		assertEquals(trip.getPath(), ((TextView) config.findViewById(R.id.spec_folder_dir_text)).getText().toString());
	}

	@Test
	public void cancelClosesTheWholeChain() throws Exception {
		File sd = Launcher.sdcard();
		Launcher.image(new File(sd, "a"), "x.jpg", Color.RED);
		Intent rootIntent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FileListActivity.class)
				.putExtra("_rootpath", sd.getPath());
		FileListActivity root = open(FileListActivity.class, rootIntent);
		Intent childIntent = tap(root, "a");
		FileListActivity child = open(FileListActivity.class, childIntent);
		// An image file row gets its own icon, distinct from the file icon.
		assertEquals(R.drawable.icon_image, icon(child, 1));

		child.findViewById(R.id.dir_select_layout_cancel_button).performClick();
		back(root, childIntent, child);

		// The child's Cancel result makes the root finish as well, with RESULT_CANCELED, so the
		// whole chain closes.
		assertTrue(root.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(root).getResultCode());
	}
}
