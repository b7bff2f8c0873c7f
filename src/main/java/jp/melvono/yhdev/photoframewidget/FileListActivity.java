/*
 * Browses directories so the user can pick one that holds images, and returns its path under
 * EXTRA_START_ROOT_PATH. Each screen lists one readable directory. Moving into a subfolder or up
 * to the parent starts a new instance of this activity for result, so a chain of instances builds
 * up. When any instance returns OK, each caller's onActivityResult passes the path on and
 * finishes, collapsing the chain back to the first caller. The Cancel button marks its result so
 * that cancels also collapse the chain, while a plain back press closes only the current level.
 */
package jp.melvono.yhdev.photoframewidget;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import jp.melvono.yhdev.photoframewidget.util.MyUtil;
import jp.melvono.yhdev.photoframewidget.util.SDCardUtil;

public class FileListActivity extends Activity {

	// Intent Extragr Value
	public static final String EXTRA_START_ROOT_PATH = "_rootpath";

	private final String TAG = FileListActivity.class.getSimpleName();
	/**
	 * Extra set true only by the Cancel button. A cancel without it, such as a back press, leaves
	 * the parent level open.
	 */
	private final String EXTRA_CANCEL_PRESSED = "_cancelbuttonpress";

	/**
	 * Directory shown on this screen. It starts from the intent extra and is the path that OK
	 * returns.
	 */
	private String currentPath = "";
	private final String parentDir = "..";

	/**
	 * Entries backing the list; positions from the click listener index straight into it.
	 */
	private ArrayList<FileListItem> items;
	private volatile boolean isThreadStop = false;
	private static Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dir_select_activity_layout);
		// Default result, so a back press or an early finish reports a cancel with no data.
		setResult(RESULT_CANCELED);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			currentPath = b.getString(FileListActivity.EXTRA_START_ROOT_PATH);
		}

		// A missing extra leaves currentPath null or empty; either case closes the screen with a
		// toast.
		if (TextUtils.isEmpty(currentPath)) {
			MyUtil.showToast(getApplicationContext(), R.string.err_not_path);
			finish();
			return;
		}

		File f = new File(currentPath);
		// Only a readable directory is listed; anything else shows the error and closes.
		if (!f.isDirectory() || !f.canRead()) {
			MyUtil.showToast(getApplicationContext(), R.string.err_not_dir);
			finish();
			return;
		}

		setTitle(currentPath);
		items = createListItem(f);
		ListView listView = (ListView) findViewById(R.id.dir_select_layout_list);
		FileListAdapter adapter = new FileListAdapter(FileListActivity.this,
				R.layout.dir_select_row_layout, items);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				FileListItem item = items.get(position);

				if (item.isParent()) {

					String path = getParentPath(currentPath);
					Intent intent = new Intent(getApplicationContext(),
							FileListActivity.class);
					intent.putExtra(FileListActivity.EXTRA_START_ROOT_PATH,
							path);

					// REQUEST_SELECT_DIRCTORY is matched in onActivityResult to forward the child's
					// choice or cancel.
					startActivityForResult(intent, WidgetCongfigureActivity.REQUEST_SELECT_DIRCTORY);
				} else if (item.isDir()) {

					// A child path is built from the current directory and the entry name, e.g.
					// /sdcard plus DCIM gives /sdcard/DCIM.
					String path = new File(currentPath, item.getName())
							.getAbsolutePath();
					Intent intent = new Intent(getApplicationContext(),
							FileListActivity.class);
					intent.putExtra(FileListActivity.EXTRA_START_ROOT_PATH,
							path);

					startActivityForResult(intent, WidgetCongfigureActivity.REQUEST_SELECT_DIRCTORY);
				} else {
					MyUtil.showToast(getApplicationContext(),
							R.string.mes_not_dir);
				}
			}
		});

		// OK button Listener
		Button okButton = (Button) findViewById(R.id.dir_select_layout_ok_button);
		okButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {

				int cnt = 0;
				// Counts the rows of the cursor SDCardUtil.getImageFilePath returns for this
				// directory, and a null cursor counts as zero. The path is returned only when the
				// count is above zero; otherwise a toast keeps the user here.
				Cursor c = SDCardUtil.getImageFilePath(
						getContentResolver(), currentPath);

				if(c != null){
					cnt = c.getCount();
					c.close();
				}
				
				if(cnt > 0){

					Intent result = new Intent();
					result.putExtra(FileListActivity.EXTRA_START_ROOT_PATH,
							currentPath);

					FileListActivity.this.setResult(RESULT_OK, result);

					FileListActivity.this.finish();
				}else{
					MyUtil.showToast(getApplicationContext(),R.string.mes_not_have_image_terminal);
				}
			}
		});

		// cancel button Listener
		Button cancelButton = (Button) findViewById(R.id.dir_select_layout_cancel_button);
		cancelButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				Intent result = new Intent();
				result.putExtra(EXTRA_CANCEL_PRESSED, true);

				FileListActivity.this.setResult(RESULT_CANCELED, result);

				FileListActivity.this.finish();
			}
		});

	}

	

	/**
	 * Builds the rows for root: a '..' entry first when isExistParent allows it, then one row per
	 * child in listFiles order. Files get the image flag when MyUtil.isEndWithImageExtension
	 * accepts their name. A null or empty listing yields only the '..' entry.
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
				item.setParent(false);

				if (!isDirectory) {

					if (MyUtil.isEndWithImageExtension(fileName)) {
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
	 * Splitting an absolute path on the separator gives at least one segment for every path except
	 * the root. For example, /sdcard splits into an empty string and sdcard, while / splits into
	 * no segments, so the root gets no '..' entry.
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
	 * Rebuilds the path from the root through every segment but the last, e.g. /mnt/sdcard/DCIM
	 * gives /mnt/sdcard. When isExistParent is false, the path comes back unchanged.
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

		// A child's OK forwards its chosen path, or this level's path if the child sent none, and
		// finishes so the chain keeps unwinding.
		if (resultCode == RESULT_OK && requestCode == WidgetCongfigureActivity.REQUEST_SELECT_DIRCTORY) {

			Intent intent = new Intent();
			String path = data.getStringExtra(EXTRA_START_ROOT_PATH);

			if (!TextUtils.isEmpty(path)) {
				intent.putExtra(EXTRA_START_ROOT_PATH, path);
			} else {
				intent.putExtra(EXTRA_START_ROOT_PATH, currentPath);
			}

			setResult(RESULT_OK, intent);
			finish();
		} else if (resultCode == RESULT_CANCELED && requestCode == WidgetCongfigureActivity.REQUEST_SELECT_DIRCTORY) {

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

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
}
