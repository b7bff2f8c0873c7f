/*
 * Browses directories so the user can pick one image file, and returns its absolute path under
 * EXTRA_START_ROOT_PATH. Navigation works as a chain: entering a folder or '..' starts a new
 * instance of this activity for result. Each caller's onActivityResult forwards an OK path and
 * finishes, which unwinds the chain. Tapping a file whose name MyUtil.isEndWithImageExtension
 * accepts ends the chain with that path; other files only show a toast. The Cancel button marks
 * its result so that cancels also unwind, while a back press leaves only the current level.
 */
package jp.melvono.yhdev.photoframewidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import jp.melvono.yhdev.photoframewidget.util.MyUtil;

public class FileNameActivity extends Activity {

	// Intent Extragr Value
	public static final String EXTRA_START_ROOT_PATH = "_filepathname";

	private final String TAG = FileNameActivity.class.getSimpleName();
	/**
	 * Set true only by Cancel; its key differs from the directory picker's.
	 */
	private final String EXTRA_CANCEL_PRESSED = "_nameCancelbuttonpress";

	private String currentPath = "";
	private final String parentDir = "..";

	private ArrayList<FileListItem> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.file_select_activity_layout);
		// Default result, so back presses and early finishes report a cancel with no data.
		setResult(RESULT_CANCELED);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			currentPath = b.getString(FileNameActivity.EXTRA_START_ROOT_PATH);
		}

		// A null or empty start path closes the screen with a toast, as does a path that is not a
		// readable directory.
		if (TextUtils.isEmpty(currentPath)) {
			MyUtil.showToast(getApplicationContext(), R.string.err_not_path);
			finish();
			return;
		}

		File f = new File(currentPath);
		if (!f.isDirectory() || !f.canRead()) {
			MyUtil.showToast(getApplicationContext(), R.string.err_not_dir);
			finish();
			return;
		}

		setTitle(currentPath);
		items = createListItem(f);
		ListView listView = (ListView) findViewById(R.id.dir_select_layout_list);
		FileListAdapter adapter = new FileListAdapter(FileNameActivity.this,
				R.layout.dir_select_row_layout, items);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				FileListItem item = items.get(position);

				if (item.isParent()) {

					String path = getParentPath(currentPath);
					Intent intent = new Intent(getApplicationContext(),
							FileNameActivity.class);

					intent.putExtra(FileNameActivity.EXTRA_START_ROOT_PATH,
							path);

					// REQUEST_SELECT_USERFRAME lets onActivityResult tell nested picker results apart.
					startActivityForResult(intent, PhotoFrameRegisterActivity.REQUEST_SELECT_USERFRAME);
				} else if (item.isDir()) {

					String path = new File(currentPath, item.getName())
							.getAbsolutePath();
					Intent intent = new Intent(getApplicationContext(),
							FileNameActivity.class);
					intent.putExtra(FileNameActivity.EXTRA_START_ROOT_PATH,
							path);

					startActivityForResult(intent, PhotoFrameRegisterActivity.REQUEST_SELECT_USERFRAME);
				} else if (MyUtil.isEndWithImageExtension(item.getName())) {

					// Tapping an image file sends the chosen file's full path back as the result
					// and finishes this level, which starts the unwinding in its callers.
					Intent result = new Intent();
					result.putExtra(FileNameActivity.EXTRA_START_ROOT_PATH,
							new File(currentPath, item.getName())
									.getAbsolutePath());

					FileNameActivity.this.setResult(RESULT_OK, result);

					FileNameActivity.this.finish();

				} else {
					MyUtil.showToast(getApplicationContext(),
							R.string.mes_not_select_image);
				}
			}
		});

		// cancel button Listener
		Button cancelButton = (Button) findViewById(R.id.dir_select_layout_cancel_button);
		cancelButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				Intent result = new Intent();
				result.putExtra(EXTRA_CANCEL_PRESSED, true);

				FileNameActivity.this.setResult(RESULT_CANCELED, result);

				FileNameActivity.this.finish();
			}
		});
	}

	/**
	 * Builds the same rows as the directory picker, but the image flag comes from a lowercase
	 * suffix test instead of MyUtil.
	 */
	private ArrayList<FileListItem> createListItem(File root) {

		ArrayList<FileListItem> items = new ArrayList<FileListItem>();

		if (isExistParent(root)) {
			FileListItem item = new FileListItem();
			item.setName(parentDir);
			item.setDir(true);
			item.setImage(false);
			item.setParent(true);
			items.add(item);
		}

		File[] list = root.listFiles();
		if (list != null && list.length > 0) {
			for (File f : list) {
				FileListItem item = new FileListItem();
				String fileName = f.getName();
				boolean isDirectory = f.isDirectory();
				item.setName(fileName);
				item.setDir(isDirectory);
				item.setImage(false);

				if (!isDirectory) {
					// Matches on the suffix alone, so photo.JPG lowers to photo.jpg and is
					// flagged. The flag only picks the row icon; the tap handler does its own
					// check with MyUtil.isEndWithImageExtension.
					String s = fileName.toLowerCase();
					if (s.endsWith("jpg") || s.endsWith("png")
							|| s.endsWith("gif") || s.endsWith("bmp")
							|| s.endsWith("jpeg")) {
						item.setImage(true);
					} else {
						item.setImage(false);
					}
				}

				items.add(item);
			}
		}

		return items;
	}

	/**
	 * Every path except the root yields segments. For example, /sdcard splits into an empty string
	 * and sdcard, but / gives none, so only the root lacks a '..' entry.
	 */
	private boolean isExistParent(File root) {

		boolean is = false;
		String sep = File.separator;

		String path = root.getAbsolutePath();

		String[] p = path.split(sep);

		if (p != null && p.length >= 1) {
			is = true;
		}
		return is;
	}

	/**
	 * Keeps every segment but the last, so /mnt/sdcard/DCIM becomes /mnt/sdcard. A path with no
	 * parent is returned as it is.
	 */
	private String getParentPath(String path) {

		if (isExistParent(new File(path))) {

			String sep = File.separator;
			String[] s = path.split(sep);

			File f = new File(File.separator);
			for (int i = 0; i < s.length; i++) {
				if (s.length - 1 > i) {
					f = new File(f, s[i]);
				} else {
					break;
				}
			}
			path = f.getAbsolutePath();
		}
		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A child's OK forwards its chosen file path, or this level's directory if none came back,
		// and finishes to keep unwinding.
		if (resultCode == RESULT_OK && requestCode == PhotoFrameRegisterActivity.REQUEST_SELECT_USERFRAME) {

			Intent intent = new Intent();
			String path = data.getStringExtra(EXTRA_START_ROOT_PATH);

			if (!TextUtils.isEmpty(path)) {
				intent.putExtra(EXTRA_START_ROOT_PATH, path);
			} else {
				intent.putExtra(EXTRA_START_ROOT_PATH, currentPath);
			}

			setResult(RESULT_OK, intent);
			finish();
		} else if (resultCode == RESULT_CANCELED && requestCode == PhotoFrameRegisterActivity.REQUEST_SELECT_USERFRAME) {

			Intent intent = new Intent();
			boolean pressed = false;

			if (data != null) {
				pressed = data.getBooleanExtra(EXTRA_CANCEL_PRESSED, false);
			}

			if (pressed) {
				intent.putExtra(EXTRA_CANCEL_PRESSED, true);

				setResult(RESULT_CANCELED, intent);
				finish();
			} else {
				intent.putExtra(EXTRA_CANCEL_PRESSED, false);
			}
		}
	}
}
