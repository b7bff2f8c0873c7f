/*
 * Shows a dialog-style screen of spinners that edit the stored image settings for three uses:
 * single-frame mode, slideshow mode and registered frames. On creation each spinner is set to the
 * position of the value read from one ImageQualityPreference. Each spinner then gets a listener
 * that writes the newly chosen value straight back to that preference object and reports it to
 * Google Analytics as a SetValue event. Changes take effect as soon as an item is picked, so the
 * OK button only closes the screen and never saves or reverts anything.
 */
package jp.melvono.yhdev.photoframewidget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import jp.melvono.yhdev.photoframewidget.util.BitmapUtil;
import jp.melvono.yhdev.photoframewidget.util.MyUtil;

/**
 * 写真イメージの画質設定
 */
public class ImageQualitySettingActivity extends Activity {

	/**
	 * GoogleAnalyticsTracker
	 */
	GoogleAnalyticsTracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set first because setupImageQualityLayout and the OK button lookup
		// find their views in it.
		setContentView(R.layout.widget_configure_layout_quality);

		// GoogleAnalyticsTrekcer のインスタンス取得
		tracker = GoogleAnalyticsTracker.getInstance();

		// 画質設定
		setupImageQualityLayout();

		// OKボタン
		Button okButton = (Button) findViewById(R.id.ok_button);
		// ボタンのクリックリスナを登録
		okButton.setOnClickListener(new View.OnClickListener() {
			// Closing is all OK does; each setting was already written by its spinner's listener.
			@Override
			public void onClick(View v) {
				// Activityを終了 （このActivityはDialogとして表示する画面なので終了させます。）
				finish();
			}
		});
	}

	/**
	 * 画質関連の設定初期化を行う
	 */
	private void setupImageQualityLayout() {

		// SharedPreferences関連
		final ImageQualityPreference mSP = new ImageQualityPreference(
				getApplicationContext());

		// -------------
		// 通常のシングルフレームモードのサイズ項目
		// 現在の設定値のインデックスを取得
		Spinner singleSizeSpinner = (Spinner) findViewById(R.id.single_size_spinner);
		// MyUtil.getIndexSizeSpinner turns the stored size into a position in the size spinner's
		// item list; the same helper serves the slideshow and frame size spinners below.
		int selectionSingleSize = MyUtil.getIndexSizeSpinner(
				getApplicationContext(), mSP.getSizeSingle());
		singleSizeSpinner.setSelection(selectionSingleSize);
		// 選択された項目のイベントリスナを登録
		singleSizeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 選択された項目のテキストを取得
						Spinner sp = (Spinner) parent;
						// Size items are read as width x height text and only the part before the
						// first 'x' is kept, so an item reading 320x320 stores 320; that part must
						// parse as an int or parseInt throws.
						String s = ((String) sp.getSelectedItem())
								.split("x")[0];
						// SharedPreferencesに書き込む
						mSP.setSizeSingle(Integer.parseInt(s));
						// Google Analytics
						tracker.trackEvent(Track.Category.Set, "SingleModeImageSize", s, 0);
					}

					// No selection leaves the stored value as it was.
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// 特に処理なし
					}
				});

		// 通常のシングルフレームモードの画質項目
		// 現在の設定値のインデックスを取得
		Spinner singleQualitySpinner = (Spinner) findViewById(R.id.single_quality_spinner);
		// The stored quality number is mapped to a spinner position by
		// MyUtil.getIndexQualitySpinner, shared with the registered-frame quality spinner.
		int selectionSingleQua = MyUtil.getIndexQualitySpinner(
				getApplicationContext(), mSP.getQualitySingle());
		singleQualitySpinner.setSelection(selectionSingleQua);
		// 選択された項目のイベントリスナを登録
		singleQualitySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 選択された項目のテキストを取得
						Spinner sp = (Spinner) parent;
						// Quality items are stored as the whole item text parsed as an int, so
						// every entry in this spinner must be a plain number.
						String str = (String) sp.getSelectedItem();
						// SharedPreferencesに書き込む
						mSP.setQualitySingle(Integer.parseInt(str));
						// Google Analytics
						tracker.trackEvent(Track.Category.Set,
								"SingleModeImageQuality", str, 0);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// 特に処理なし
					}
				});

		// -------------
		// スライドショーモードの項目
		// 現在の設定値のインデックスを取得
		Spinner slideshowSizeSpinner = (Spinner) findViewById(R.id.slideshow_size_spinner);
		int selectionSSSize = MyUtil.getIndexSizeSpinner(
				getApplicationContext(), mSP.getSizeSlideshow());
		slideshowSizeSpinner.setSelection(selectionSSSize);
		// 選択された項目のイベントリスナを登録
		slideshowSizeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 選択された項目のテキストを取得
						Spinner sp = (Spinner) parent;
						// Same parsing as the single-mode size: the part before 'x' becomes the
						// slideshow size.
						String s = ((String) sp.getSelectedItem())
								.split("x")[0];
						// SharedPreferencesに書き込む
						mSP.setSizeSlideshow(Integer.parseInt(s));
						// Google Analytics
						tracker.trackEvent(Track.Category.Set,
								"SlideshowModeImageSize", s, 0);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// 特に処理なし
					}
				});

		// 色深度
		// 現在の設定値のインデックスを取得
		Spinner slideshowColorSpinner = (Spinner) findViewById(R.id.slideshow_color_spinner);
		// Position 1 is the fallback when the stored value matches none of the three constants, so
		// an unknown value shows the second entry.
		int selectionSSColor = 1;
		String color = mSP.getArgbSlideshow();
		// Positions follow the order of R.array.argb_array that the listener compares against: 0
		// is ARGB_8888, 1 ARGB_4444, 2 RGB_565; changing one order without the other makes the
		// screen show or save the wrong format.
		if (BitmapUtil.ARGB_8888.equals(color))
			selectionSSColor = 0;
		else if (BitmapUtil.ARGB_4444.equals(color))
			selectionSSColor = 1;
		else if (BitmapUtil.RGB_565.equals(color))
			selectionSSColor = 2;
		slideshowColorSpinner.setSelection(selectionSSColor);
		// 選択された項目のイベントリスナを登録
		slideshowColorSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 選択された項目のテキストを取得
						Spinner sp = (Spinner) parent;
						String str = (String) sp.getSelectedItem();
						// SharedPreferencesに書き込む
						String[] colorArray = getResources().getStringArray(
								R.array.argb_array);
						// Matching is by item text against the same array rather than by position;
						// if the text equals none of the three entries nothing is stored, yet the
						// event is still sent.
						if (str.equals(colorArray[0])) {
							mSP.setArgbSlideshow(BitmapUtil.ARGB_8888);
						} else if (str.equals(colorArray[1])) {
							mSP.setArgbSlideshow(BitmapUtil.ARGB_4444);
						} else if (str.equals(colorArray[2])) {
							mSP.setArgbSlideshow(BitmapUtil.RGB_565);
						}
						// Google Analytics
						tracker.trackEvent(Track.Category.Set,
								"SlideshowModeImageColor", str, 0);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// 特に処理なし
					}
				});

		// ------------------
		// フレーム登録の項目
		// 現在の設定値のインデックスを取得
		Spinner sizeSpinner = (Spinner) findViewById(R.id.regist_frame_size_spinner);
		// Frame registration keeps its own size, colour and quality values, which
		// PhotoFrameRegisterActivity reads when it decodes and stores a frame.
		int selectionSize = MyUtil.getIndexSizeSpinner(getApplicationContext(),
				mSP.getSizeUserframe());
		sizeSpinner.setSelection(selectionSize);
		// 選択された項目のイベントリスナを登録
		sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 選択された項目のテキストを取得
				Spinner sp = (Spinner) parent;
				// For a 480x800 item only 480 is kept, and PhotoFrameRegisterActivity uses that
				// one number for both width and height when decoding a frame.
				String s = ((String) sp.getSelectedItem()).split("x")[0];
				// SharedPreferencesに書き込む
				mSP.setSizeUserframe(Integer.parseInt(s));
				// Google Analytics
				tracker.trackEvent(Track.Category.Set, "RegistedFrameImageSize", s, 0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// 特に処理なし
			}
		});

		// 色深度
		// 現在の設定値のインデックスを取得
		Spinner colorSpinner = (Spinner) findViewById(R.id.regist_frame_color_spinner);
		// Same fallback and position order as the slideshow colour spinner, with the ARGB_4444
		// entry at position 1 also serving as the fallback.
		int selectionColor = 1;
		String colorR = mSP.getArgbUserframe();
		if (BitmapUtil.ARGB_8888.equals(colorR))
			selectionColor = 0;
		else if (BitmapUtil.ARGB_4444.equals(colorR)) // デフォルト
			selectionColor = 1;
		else if (BitmapUtil.RGB_565.equals(colorR))
			selectionColor = 2;
		colorSpinner.setSelection(selectionColor);
		// 選択された項目のイベントリスナを登録
		colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 選択された項目のテキストを取得
				Spinner sp = (Spinner) parent;
				String str = (String) sp.getSelectedItem();
				// SharedPreferencesに書き込む
				String[] colorArray = getResources().getStringArray(
						R.array.argb_array);
				// Must stay in step with the position mapping above so that the initial selection
				// and the saved value agree on which entry means which Bitmap format.
				if (str.equals(colorArray[0])) {
					mSP.setArgbUserframe(BitmapUtil.ARGB_8888);
				} else if (str.equals(colorArray[1])) {
					mSP.setArgbUserframe(BitmapUtil.ARGB_4444);
				} else if (str.equals(colorArray[2])) {
					mSP.setArgbUserframe(BitmapUtil.RGB_565);
				}
				// Google Analytics
				tracker.trackEvent(Track.Category.Set, "RegistedFrameImageColor", str,
						0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// 特に処理なし
			}
		});

		// 画質
		// 現在の設定値のインデックスを取得
		Spinner qualitySpinner = (Spinner) findViewById(R.id.regist_frame_quality_spinner);
		// PhotoFrameRegisterActivity reads this quality at the moment a frame is registered, so a
		// change here affects only frames registered afterwards.
		int selectionQua = MyUtil.getIndexQualitySpinner(getApplicationContext(), mSP.getQualityUserframe());
		qualitySpinner.setSelection(selectionQua);
		// 選択された項目のイベントリスナを登録
		qualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 選択された項目のテキストを取得
				Spinner sp = (Spinner) parent;
				String str = (String) sp.getSelectedItem();
				// SharedPreferencesに書き込む
				mSP.setQualityUserframe(Integer.parseInt(str));
				// Google Analytics
				tracker.trackEvent(Track.Category.Set, "RegistedFrameImageQuality", str, 0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// 特に処理なし
			}
		});
	}
}
