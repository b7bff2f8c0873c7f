/*
 * Walks through registering a user frame: menu item 3 on the configuration screen opens the
 * registration screen, whose path button opens a FileNameActivity chain, and the picked path comes
 * back in "_filepathname". The preview then shows the frame image inside a widget template. The
 * relation checkbox decides whether that image lies over or under the photo. Pressing register
 * stores title, size, path and relation in PhotoFrameDB and clears the form.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;

import jp.melvono.yhdev.photoframewidget.db.PhotoFrameDB;
import jp.melvono.yhdev.photoframewidget.widget.PhotoFrameWidget2x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J7 and J6: picking an image file and registering it as a frame (menu item 3). */
@RunWith(RobolectricTestRunner.class)
public class FrameRegisterTest {

	/** Index of the frame image in the previewed template: last over the photo, first under it. */
	static int frameImageIndex(PhotoFrameRegisterActivity r) {
		// The preview holds one template, the first child of the preview layout. Its frame image
		// must show the picked blue file before its position is read.
		ViewGroup template = (ViewGroup) ((ViewGroup) r.findViewById(R.id.regist_frame_preview_FL)).getChildAt(0);
		assertEquals(Color.BLUE, FramesTest.bitmapColor(template.findViewById(R.id.photo_bg_image)));
		return template.indexOfChild(template.findViewById(R.id.photo_bg_image));
	}

	@Test
	public void pickedImageIsPreviewedAndRegistered() throws Exception {
		File sd = Launcher.sdcard();
		File frame = Launcher.image(new File(sd, "frames"), "blue.png", Color.BLUE);
		// A non-image file next to the frame checks that picking it is refused.
		new File(sd, "frames/readme.txt").createNewFile();
		int id = Launcher.place(PhotoFrameWidget2x2.class);
		WidgetCongfigureActivity config = Launcher.configure(id, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		shadowOf(config).clickMenuItem(3);
		PhotoFrameRegisterActivity register = FolderBrowserTest.open(PhotoFrameRegisterActivity.class,
				shadowOf(config).getNextStartedActivity());

		register.findViewById(R.id.regist_frame_selectpath_button).performClick();
		Intent rootIntent = shadowOf(register).getNextStartedActivity();
		FileNameActivity root = FolderBrowserTest.open(FileNameActivity.class, rootIntent);
		Intent childIntent = FolderBrowserTest.tap(root, "frames");
		FileNameActivity child = FolderBrowserTest.open(FileNameActivity.class, childIntent);
		FolderBrowserTest.tap(child, "readme.txt");
		assertEquals(child.getString(R.string.mes_not_select_image), ShadowToast.getTextOfLatestToast());
		// A non-image pick shows a toast and leaves the file screen open; only an image returns a
		// path.
		assertFalse(child.isFinishing());
		FolderBrowserTest.tap(child, "blue.png");
		assertEquals(frame.getPath(), shadowOf(child).getResultIntent().getStringExtra("_filepathname"));
		FolderBrowserTest.back(root, childIntent, child);
		FolderBrowserTest.back(register, rootIntent, root);

		assertEquals(frame.getPath(), ((TextView) register.findViewById(R.id.regist_frame_file_path)).getText().toString());
		assertEquals(View.VISIBLE, register.findViewById(R.id.regist_frame_preview_FL).getVisibility());
		// Without relation the frame image lies above at least one view, so its index is above 0;
		// with relation it moves to index 0.
		assertTrue(frameImageIndex(register) > 0);
		((CheckBox) register.findViewById(R.id.regist_frame_relation_checkbox)).setChecked(true);
		assertEquals(0, frameImageIndex(register));

		// A second pick that does not decode leaves the first path with its bitmap.
		File broken = new File(sd, "frames/broken.png");
		// An empty file cannot be decoded as an image.
		broken.createNewFile();
		register.findViewById(R.id.regist_frame_selectpath_button).performClick();
		shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("_filepathname", broken.getPath()));
		assertEquals(frame.getPath(), ((TextView) register.findViewById(R.id.regist_frame_file_path)).getText().toString());

		register.findViewById(R.id.regist_button).performClick();

		assertEquals(register.getString(R.string.mes_registed_frame), ShadowToast.getTextOfLatestToast());
		PhotoFrameDB db = new PhotoFrameDB(register);
		int row = db.getRowId()[0];
		// With no title entered the row is stored as "No name", and the size is stored as text
		// built from the 40x40 bitmap.
		assertEquals("No name", db.getFrameTitle(row));
		assertEquals("(40x40)", db.getFrameSize(row));
		assertEquals(frame.getPath(), db.getFrameFilePath(row));
		assertTrue(db.getFrameRelation(row));
		db.close();
		assertEquals("", ((TextView) register.findViewById(R.id.regist_frame_file_path)).getText().toString());
		assertFalse(register.findViewById(R.id.regist_button).isEnabled());
		// After registering, the form is reset: empty path, disabled button, hidden preview.
		assertEquals(View.GONE, register.findViewById(R.id.regist_frame_preview_FL).getVisibility());
	}
}
