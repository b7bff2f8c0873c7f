/*
 * Lets the user pick a registered frame from the rows in PhotoFrameDB, shown in a grid. Tapping a
 * frame returns its row ID, file path and relation flag to the caller. A long press deletes one
 * frame, and the options menu deletes every frame. onCreate loads every row into uList, which the
 * adapter and all handlers share, and shows either the grid or the empty-state text. The result
 * stays RESULT_CANCELED unless a frame is tapped, and each handler opens and closes its own
 * PhotoFrameDB.
 */
package jp.melvono.yhdev.photoframewidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.melvono.yhdev.photoframewidget.db.PhotoFrameDB;
import jp.melvono.yhdev.photoframewidget.util.MyUtil;

public class RegisteredFrameSelectActivity extends Activity {

	/**
	 * フレームレイアウトID
	 */
	public static final String EXTRA_FRAME_LAYOUT_ID = "_framelayoutid";

	/**
	 * ユーザーフレームデータベースの行ID
	 */
	public static final String EXTRA_USER_FRAME_DB_INDEX = "_userframedbindex";

	/**
	 * ユーザーフレームのファイルパス
	 */
	public static final String EXTRA_USER_FRAME_PATH = "_userframepath";

	/**
	 * フレームと写真のピッタリ度を示すフラグ
	 */
	public static final String EXTRA_USER_FRAME_RELATION = "_userframerelation";

	private final String TAG = "RegisteredFrameSelectActivity";

	private GridView gridUserView = null;
	private TextView tv = null;

	/** フレームリスト */
	private ArrayList<UserFrameSelectItem> uList = new ArrayList<UserFrameSelectItem>();

	/** Row IDs in the order of uList; read again after each deletion to stay in step with it. */
	private int[] ids = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registered_frame_select_activity_layout);

		// 返却値の初期化
		setResult(RESULT_CANCELED);

		// View
		gridUserView = (GridView) findViewById(R.id.frame_grid_view_regist);
		tv = (TextView) findViewById(R.id.nothing_frame_regist_text);

		// ユーザーフレームデータベースの取得
		PhotoFrameDB frameDB = new PhotoFrameDB(getApplicationContext());

		// ユーザーフレームアイテムのセットアップ
		boolean hasItems = setupUserFrameGridView(frameDB);

		// アイテムがある場合の処理
		if (hasItems) {
			gridUserView.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.VISIBLE);
		}

		// The database is needed here only to read rows during setup; the delete handlers open
		// their own instance.
		frameDB.close();
	}

	/**
	 * Removes the entry at position from uList and gives the grid a new adapter over the same
	 * list. When the last entry goes, the grid is hidden and the empty-state text shown.
	 */
	private void deleteItems(int position) {
		if (uList != null && uList.size() >= position) {
			// 要素の削除
			uList.remove(position);

			UserFrameSelectAdapter uAdapter = new UserFrameSelectAdapter(this,
					R.layout.user_frame_list_item_layout, uList);

			gridUserView.setAdapter(uAdapter);

			if (uList.size() <= 0) {
				gridUserView.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Replaces uList with a new empty list instead of clearing it, sets a new adapter on it and
	 * switches to the empty-state text. Runs after every row has been deleted from the database.
	 */
	private void deleteAllItems() {
		if (uList != null) {
			// 要素の削除
			uList = new ArrayList<UserFrameSelectItem>();

			UserFrameSelectAdapter uAdapter = new UserFrameSelectAdapter(this,
					R.layout.user_frame_list_item_layout, uList);

			gridUserView.setAdapter(uAdapter);
			gridUserView.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * ユーザーフレームグリッドビューのセットアップ
	 * 
	 * @param frameDB
	 *            ユーザーフレームデータベース
	 * @return　アイテムがある場合：true / アイテムがない場合：false
	 */
	private boolean setupUserFrameGridView(PhotoFrameDB frameDB) {
		// ids is filled in the same order as the items added to uList below, and both handlers use
		// a grid position as an index into both arrays.
		ids = frameDB.getRowId();
		if (ids != null && ids.length > 0) {
			for (final int id : ids) {
				// Each row becomes one item of file path, relation flag, title and size, read with
				// four separate lookups by row ID.
				uList.add(new UserFrameSelectItem(frameDB.getFrameFilePath(id),
						frameDB.getFrameRelation(id), frameDB
								.getFrameTitle(id), frameDB.getFrameSize(id)));
			}

			UserFrameSelectAdapter uAdapter = new UserFrameSelectAdapter(this,
					R.layout.user_frame_list_item_layout, uList);

			gridUserView.setAdapter(uAdapter);
			gridUserView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					UserFrameSelectItem item = uList.get(position);

					Intent intent = new Intent();

					// The layout ID is -1, while the database row ID, file path and relation flag
					// identify the chosen user frame.
					intent.putExtra(EXTRA_FRAME_LAYOUT_ID, -1);

					intent
							.putExtra(EXTRA_USER_FRAME_DB_INDEX,
									ids[position]);
					intent.putExtra(EXTRA_USER_FRAME_PATH, item.getPath());
					intent.putExtra(EXTRA_USER_FRAME_RELATION, item
							.isRelation());

					// The result must be set before finish() so the caller receives it.
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			gridUserView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							final AlertDialog.Builder builder = new AlertDialog.Builder(
									RegisteredFrameSelectActivity.this);
							builder.setTitle(R.string.dialog_title_confirm);
							builder.setMessage(R.string.dialog_message_delete_frame);
							builder.setPositiveButton(R.string.button_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											/** Obtains the DataBase */
											final PhotoFrameDB frameDB = new PhotoFrameDB(
													getApplicationContext());

											// The row is deleted from the database first, then
											// from the list and grid.
											frameDB.delete(ids[position]);
											ids = frameDB.getRowId();

											deleteItems(position);

											frameDB.close();

											MyUtil
													.showToast(
															getApplicationContext(),
															R.string.mes_delete_frame);

											dialog.dismiss();
										}
									});

							builder.setNegativeButton(R.string.button_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.show();

							// Handled: the grid must not also run its item click on release.
							return true;
						}
					});
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Setting
		menu
				.add(0, 0, 0, R.string.menu_title_delete_frame)
				.setIcon(
						android.R.drawable.ic_menu_delete);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// 登録されているフレームを消す処理
		case 0: {
			final AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(R.string.dialog_title_confirm);
			b.setMessage(R.string.dialog_message_delete_all_frames);
			b.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							/** Obtains the DataBase */
							final PhotoFrameDB frameDB = new PhotoFrameDB(
									getApplicationContext());

							// Row IDs are read again from the database, not taken from the
							// on-screen list, so every stored frame is deleted.
							final int[] rowIds = frameDB.getRowId();
							if (rowIds != null && rowIds.length > 0) {
								for (final int id : rowIds) {
									frameDB.delete(id);
								}
							}

							frameDB.close();

							// The on-screen list is emptied only after the database rows are gone.
							deleteAllItems();

							MyUtil
									.showToast(
											getApplicationContext(),
											R.string.mes_delete_all_frames);

							dialog.dismiss();
						}
					});

			b.setNegativeButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			b.show();
			break;
		}

		}

		// Returns true for any item, marking it handled.
		return true;
	}
}
