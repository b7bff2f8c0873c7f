/*
 * Lets the user pick an image file, preview it inside a frame layout and store it in PhotoFrameDB.
 * The file picker returns a path that is decoded at the size and colour format saved for
 * registered frames. The resulting bitmap becomes previewBitmap, which the relation checkbox, the
 * correction screen and the register button all act on. previewBitmap is owned here: it is
 * recycled whenever it is replaced, after a registration resets the screen, on cancel and on
 * destroy. The TMP_ fields carry the pending path, relation flag and title between these steps and
 * are cleared by initViews.
 */
package jp.melvono.yhdev.photoframewidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import jp.melvono.yhdev.photoframewidget.db.PhotoFrameDB;
import jp.melvono.yhdev.photoframewidget.util.MyUtil;
import jp.melvono.yhdev.photoframewidget.util.SDCardUtil;

/**
 * アプリに登録したいフレームイメージを登録するためのActivity
 *
 */
public class PhotoFrameRegisterActivity extends Activity {

	/**
	 * DEBUGログ用TAG
	 */
	private final String TAG = "PhotoFrameRegisterActivity";
	
	/**
	 * フレームファイル選択ダイアログのリクエストコード
	 */
	public static final int REQUEST_SELECT_USERFRAME = 111;
	
	/**
	 * Google Analytics
	 */
	private GoogleAnalyticsTracker tracker;

	/**
	 * デフォルトでのフレーム名
	 */
	private final String DEFAULT_FRAME_TITLE_STRING = "No name";
	/**
	 * 一時的なフレームデータ用
	 */
	private String TMP_FILE_PATH = "";
	/**
	 * Chooses which frame layout the preview uses and is stored with the frame; changed only by
	 * the checkbox and reset to false by initViews.
	 */
	private boolean TMP_FRAME_RELATION = false;
	private String TMP_FRAME_TITLE = "";

	/**
	 * プレビュー領域
	 */
	private FrameLayout previewImageFL = null;
	/**
	 * LayoutInflater
	 */
	private LayoutInflater infilater = null;
	/**
	 * プレビュー用BMP
	 */
	private Bitmap previewBitmap = null;
	/**
	 * フレーム名入力欄
	 */
	private EditText frameNameET = null;
	/**
	 * AdView
	 */
	private AdView adview = null;
	/**
	 * SharedPreferencesの画質設定関連
	 */
	private ImageQualityPreference mSP = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.photoframe_register_layout);

		// GoogleAnalyticsTrekcer のインスタンス取得
		tracker = GoogleAnalyticsTracker.getInstance();

		mSP = new ImageQualityPreference(getApplicationContext());

		previewImageFL = (FrameLayout) findViewById(R.id.regist_frame_preview_FL);

		infilater = getLayoutInflater();

		// フレーム名入力用
		frameNameET = (EditText) findViewById(R.id.regist_frame_name_edit);
		// Hides the soft keyboard as soon as the name field loses focus.
		frameNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					// ソフトキーボードを閉じる
					InputMethodManager inputMethodManager = (InputMethodManager) PhotoFrameRegisterActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
							0);
				}
			}
		});

		// ファイルを選択するボタン
		Button selectButton = (Button) findViewById(R.id.regist_frame_selectpath_button);
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						FileNameActivity.class);
				// The picker starts at Global.ROOT_SDCARD and returns the chosen path under the
				// same _filepathname key that onActivityResult reads.
				intent.putExtra(FileNameActivity.EXTRA_START_ROOT_PATH, Global.ROOT_SDCARD);
				startActivityForResult(intent, REQUEST_SELECT_USERFRAME);
			}
		});


		// 背景とイメージの関連をつけるか選択用
		CheckBox relationButton = (CheckBox) findViewById(R.id.regist_frame_relation_checkbox);
		relationButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The preview is rebuilt at once to show the layout for the new flag; before a
				// bitmap is loaded setPreviewImage does nothing.
				TMP_FRAME_RELATION = isChecked;
				setPreviewImage();
			}
		});

		// 登録ボタン
		Button registButton = (Button) findViewById(R.id.regist_button);
		registButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is stored until a file path has been chosen; an empty name falls back to
				// "No name" and the quality is read at click time from the registered-frame
				// settings.
				if (!TextUtils.isEmpty(TMP_FILE_PATH)) {
					PhotoFrameDB db = new PhotoFrameDB(getApplicationContext());

					// フレーム名を取得
					TMP_FRAME_TITLE = frameNameET.getText().toString();
					// 空だった場合はデフォルト名を使う
					if (TextUtils.isEmpty(TMP_FRAME_TITLE))
						TMP_FRAME_TITLE = DEFAULT_FRAME_TITLE_STRING;
					// デフォルト画質を取得
					int quality = mSP.getQualityUserframe();

					// initViews recycles previewBitmap, so the insert has to be done with the
					// bitmap before the screen is reset.
					db.insert(TMP_FILE_PATH, TMP_FRAME_RELATION,
							TMP_FRAME_TITLE, previewBitmap, quality);
					db.close();

					// 画面リセット
					initViews();
					MyUtil.showToast(getApplicationContext(), R.string.mes_registed_frame);
				}
			}
		});

		// キャンセルボタン
		Button canelButton = (Button) findViewById(R.id.cancel_button);
		canelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Releases the preview bitmap before closing; onDestroy calls deleteBitmap again,
				// which does nothing once previewBitmap is null.
				deleteBitmap();
				// Activityを終了
				finish();
			}
		});
		
		// イメージ補正ボタン
		Button imageCoreection = (Button) findViewById(R.id.image_correction_button);
		imageCoreection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (previewBitmap != null) {
					// The bitmap travels inside the Intent, and the corrected one comes back under
					// the same key, handled in onActivityResult for REQUEST_CONTRAST_CHANGE.
					Intent intent = new Intent(getApplicationContext(), ContrastActivity.class);
					// 補正対象のBitmapを渡す
					intent.putExtra(ContrastActivity.EXTRA_CHANGE_CONTRAST_IMAGE, previewBitmap);
					// 起動元値を渡す
					intent.putExtra(ContrastActivity.EXTRA_RUN_FROM_REGISTER_MODE, ContrastActivity.EXTRA_VALUE_REGIST_MODE);
					startActivityForResult(intent, WidgetCongfigureActivity.REQUEST_CONTRAST_CHANGE);
				}
			}
		});

		setupAds();
	}

	/**
	 * 広告関連の処理を行う
	 */
	private void setupAds() {
		// Admob
		final LinearLayout admob_space = (LinearLayout) findViewById(R.id.adspace);
		adview = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		adview.setAdListener(new AdListener() {

			@Override
			public void onDismissScreen(Ad arg0) {
			}

			@Override
			public void onPresentScreen(Ad arg0) {
			}

			@Override
			public void onLeaveApplication(Ad arg0) {
			}

			@Override
			public void onReceiveAd(Ad arg0) {
				// The ad space is made visible only after an ad has been received.
				admob_space.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
				// A failed load is retried with a fresh request only when the view reports it is
				// ready.
				if (adview.isReady()) {
					AdRequest adReq = new AdRequest();
					adview.loadAd( adReq );
				}
			}
		});
		AdRequest request = new AdRequest();
		adview.loadAd(request);
		admob_space.addView(adview);
	}

	@Override
	protected void onDestroy() {
		// AdView
		if (adview != null) {
			// Stops any pending ad load before the view is dropped, then the preview bitmap is
			// released.
			adview.stopLoading();
			adview = null;
		}
		deleteBitmap();

		super.onDestroy();
	}

	/**
	 * 各Viewの初期化を行う
	 */
	private void initViews() {
		// ファイルパステキスト
		TextView filePathText = (TextView) findViewById(R.id.regist_frame_file_path);
		filePathText.setText("");
		// 登録ボタン
		Button registButton = (Button) findViewById(R.id.regist_button);
		registButton.setEnabled(false);
		// Root/user_frameの説明文章
		LinearLayout ll = (LinearLayout) findViewById(R.id.root_user_frame_path_text);
		ll.setVisibility(View.GONE);
		// 関連づけ
		CheckBox relationButton = (CheckBox) findViewById(R.id.regist_frame_relation_checkbox);
		relationButton.setChecked(false);

		TMP_FRAME_TITLE = "";
		TMP_FILE_PATH = "";
		TMP_FRAME_RELATION = false;
		frameNameET.setText("");

		// The preview container is emptied right after recycling so no view keeps showing the
		// recycled bitmap.
		deleteBitmap();

		if (previewImageFL != null) {
			previewImageFL.removeAllViews();
			previewImageFL.setVisibility(View.GONE);
		}
	}
	
	/**
	 * BitmapをセットしつつRecycleもする
	 * @param bmp
	 */
	private void setBitmap(Bitmap bmp) {
		// The old bitmap is recycled first, so callers must pass a different Bitmap object;
		// passing the current previewBitmap would recycle the one being kept.
		deleteBitmap();
		previewBitmap = bmp;
	}

	/**
	 * preivewBitmapが保持しているBitmapをRecycleして、 Bitmapを開放する
	 */
	private void deleteBitmap() {
		if (previewBitmap != null) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
	}

	/**
	 * プレビューイメージをセットする
	 */
	private void setPreviewImage() {
		if (previewBitmap != null && previewImageFL != null) {
			previewImageFL.removeAllViews();
			if (infilater != null) {
				// The layout comes from the relation flag; the picked image becomes the
				// background, and a gray view padded by 3 pixels fills the inner photo area.
				int resourceID = MyUtil.getFrameRelationLayoutID(TMP_FRAME_RELATION);
				View v = infilater.inflate(resourceID, null);
				FrameLayout fl = (FrameLayout) v.findViewById(R.id.photo_inner);
				fl.removeAllViews();
				ImageView bgimage = (ImageView) v
						.findViewById(R.id.photo_bg_image);
				bgimage.setImageBitmap(previewBitmap);

				// 灰色の枠
				ImageView iv = new ImageView(PhotoFrameRegisterActivity.this);
				iv.setBackgroundColor(Color.GRAY);
				iv.setPadding(3, 3, 3, 3);
				fl.addView(iv);
				previewImageFL.addView(v);
				previewImageFL.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Two results are handled: a file path from the picker and a corrected bitmap from the
		// correction screen; cancelled results and other request codes are ignored.
		if (resultCode == RESULT_OK	&& requestCode == REQUEST_SELECT_USERFRAME) {
			if (data != null) {
				String path = data.getStringExtra(FileNameActivity.EXTRA_START_ROOT_PATH);
				if (!TextUtils.isEmpty(path)) {
					TextView filePathText = (TextView) findViewById(R.id.regist_frame_file_path);
					Button registButton = (Button) findViewById(R.id.regist_button);
					LinearLayout ll = (LinearLayout) findViewById(R.id.root_user_frame_path_text);

					// The same stored size serves as width and height; the path, the register
					// button and the note are only updated on success, so a file that fails to
					// decode leaves the earlier path and bitmap together.
					int size = mSP.getSizeUserframe();
					String isargb8 = mSP.getArgbUserframe();
					Bitmap bmp = SDCardUtil.getImageFile(path, size, size, isargb8);
					if (bmp != null) {
						TMP_FILE_PATH = path;
						filePathText.setText(path);
						setBitmap(bmp);
						setPreviewImage();
						registButton.setEnabled(true);
						ll.setVisibility(View.VISIBLE);
					}
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == WidgetCongfigureActivity.REQUEST_CONTRAST_CHANGE) {
			if (data != null) {
				// The corrected bitmap replaces the preview, and setBitmap recycles the previous
				// one.
				Bitmap bmp = data.getParcelableExtra(ContrastActivity.EXTRA_CHANGE_CONTRAST_IMAGE);
				if (bmp != null) {
					setBitmap(bmp);
					setPreviewImage();
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added here.
		super.onCreateOptionsMenu(menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Item id 0 lists every row's id, file path and relation flag from PhotoFrameDB in a long
		// toast; the database is closed before the toast is shown.
		case 0:
			// DBデバッグ用
			PhotoFrameDB db = new PhotoFrameDB(getApplicationContext());

			StringBuilder sb = new StringBuilder();
			final int[] ids = db.getRowId();
			if (ids != null && ids.length > 0) {
				for (int id : ids) {
					String path = db.getFrameFilePath(id);
					boolean b = db.getFrameRelation(id);
					sb.append("ID:").append(id).append(" ");
					sb.append("path:").append(path).append(" ");
					sb.append("re:");
					if (b) sb.append("true");
					else sb.append("false");
					sb.append(" "); sb.append("\n");
				}
			}
			db.close();
			
			MyUtil.showToastL(getApplicationContext(), sb.toString());
			break;
		}
		// Every item is reported as handled, including ids other than 0.
		return true;
	}
}
