/*
 * Configures one home-screen photo widget instance, identified by the app-widget id in the
 * launching intent. When started with the update action, it prefills its working state from four
 * settings stores. Otherwise it starts from the field defaults. Spinner, checkbox, seekbar and
 * dialog listeners and onActivityResult all write into the shared TMP_ fields. Photo and frame
 * choices go through child activities whose results are routed back by request code. Pressing OK
 * writes every TMP_ value to the stores on a worker thread, rebuilds and pushes the widget views,
 * resets the slideshow alarm and returns RESULT_OK with the id.
 */
package jp.melvono.yhdev.photoframewidget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.melvono.yhdev.photoframewidget.db.AdvanceSettingsDB;
import jp.melvono.yhdev.photoframewidget.db.BaseSettingsDB;
import jp.melvono.yhdev.photoframewidget.db.PhotoDataDB;
import jp.melvono.yhdev.photoframewidget.db.PhotoFrameDB;
import jp.melvono.yhdev.photoframewidget.util.BitmapUtil;
import jp.melvono.yhdev.photoframewidget.util.MyUtil;
import jp.melvono.yhdev.photoframewidget.util.RVUtil;
import jp.melvono.yhdev.photoframewidget.util.SDCardUtil;

/**
 * The deprecation suppression covers TabActivity and the string Build.VERSION.SDK field. The
 * working TMP_ state is not saved in the bundle, so a recreated activity starts again from the
 * stores or the defaults.
 */
@SuppressWarnings("deprecation")
public class WidgetCongfigureActivity extends TabActivity {

	/**
	 * Public request codes for results routed through onActivityResult; each must stay distinct
	 * from the others and from the private codes below, or results would be handled by the wrong
	 * branch.
	 */
	public static final int REQUEST_SELECT_DIRCTORY = 2222;
	public static final int REQUEST_SELECT_PHOTOFRAME = 3333;
	public static final int REQUEST_SELECT_REGIST_PHOTOFRAME = 4343;
	public static final int REQUEST_CONTRAST_CHANGE = 5556;
	
	/**
	 * Only when the launching intent carries exactly this action does onCreate load the widget's
	 * stored settings into the TMP_ fields; any other action leaves the defaults.
	 */
	public static final String INTENT_ACTION_UPDATE = "actionWidgetUpdate";
	
	/**
	 * Used both for Log output and as the tag passed to MyUtil.updateSlideshowAlarm.
	 */
	private final String TAG = "WidgetCongfigure";
	
	/**
	 * Result of the explicit crop activity that writes its output to the temporary single-image
	 * file.
	 */
	private final int REQUEST_SELECT_PHOTO_GET_IMAGE = 1111;
	/**
	 * Result of the plain ACTION_PICK chooser, which only yields a Uri and then triggers the crop
	 * step.
	 */
	private final int REQUEST_SELECT_PHOTO_PATH_PICK = 1112;
	/**
	 * Result of the generic crop intent from getDefaultTrimIntent, which returns the bitmap in the
	 * data extra or as a Uri.
	 */
	private final int REQUEST_SELECT_PHOTO = 1313;

	/**
	 * Kept in a field so the failure listener can retry loading and onDestroy can stop it.
	 */
	private AdView adview;
	
	/**
	 * Created on OK and dismissed and nulled by the save thread once everything is written.
	 */
	private ProgressDialog mProgress = null;
	/**
	 * Session started in onCreate, dispatched when OK is pressed and stopped in onDestroy; every
	 * listener reports its chosen value through it.
	 */
	private GoogleAnalyticsTracker tracker;
	
	/**
	 * Reusable buffer for the "N px" padding label; it is cleared with setLength(0) before every
	 * use.
	 */
	private StringBuilder mSB = new StringBuilder();
	
	// ----------------------------------
	
	private Bitmap TMP_SELECTED_PHOTO = null;
    /**
     * Layout resource of a built-in frame; it falls back to the no-frame layout whenever a
     * registered user frame is chosen instead.
     */
    private int TMP_FRAME_LAYOUT_ID = R.layout.appwidget_layout_none;
    /**
     * 0 means nothing chosen, 1 a single photo, 2 random from the SD card, 3 a chosen folder; the
     * OK button stays disabled while it is 0.
     */
    private int TMP_PHOTO_SOURCE_MODE = Global.MODE_PHOTO_SOURCE_NONE;
    /**
     * Holds the selected spinner item text, not a position; both interval spinners write here, so
     * the last one to fire wins.
     */
    private String TMP_SLIDESHOW_INTERVAL = "15sec";
    /**
     * Folder shown in spec_folder_dir_text; an empty stored value is replaced by the SD root on
     * load.
     */
    private String TMP_SELECT_DIRCTORY = Global.ROOT_SDCARD;
    /**
     * Goes together with TMP_USE_USERFRAME_DBINDEX: the flag is true only with a valid index, and
     * -1 means no registered frame.
     */
    private boolean TMP_USE_USERFRAME = false;
    private int TMP_USE_USERFRAME_DBINDEX = -1;
    /**
     * Spinner positions stored as-is, so the order of the spinner items is the stored encoding of
     * each tap action.
     */
    private int TMP_ACTION_TAP_WIDGET = Global.ACTION_TAP_WIDGET_CONFIG;
    private int TMP_ACTION_DOUBLE_TAP_WIDGET = Global.ACTION_TAP_WIDGET_NO_ACTION;
    /**
     * Mirrors the padding checkbox; while true the custom padding row is hidden by
     * changeEnableUserPadding.
     */
    private boolean TMP_USE_DEFAULT_PADDING = true;
    /**
     * Custom padding in px, limited to 0–20 by the seekbar maximum.
     */
    private int TMP_USER_PADDING_VALUE = 0;
	
	// ----------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.widget_configure_tabmain);
		
		// Configure to fail.
		setResult(RESULT_CANCELED);
								
		// Package info is needed only for the version name; if the lookup fails it stays null and
		// the version event is skipped.
		PackageInfo info = null;
		try {
			info = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
				
		// Starts the analytics session tied to this activity; onDestroy stops it.
		tracker = GoogleAnalyticsTracker.getInstance();
	    tracker.startNewSession("UA-00000000-0", this);

		if (info != null) {
		    // To Tracker
			tracker.trackEvent(Track.Category.Run, "AppVersion", info.versionName, 0);	
		}
		
		// Device, model and SDK level are reported on every launch, whether the widget is new or
		// being updated.
		tracker.trackEvent(Track.Category.Run, "Device", Build.DEVICE, 0);	
		tracker.trackEvent(Track.Category.Run, "Model", Build.MODEL, 0);	
		tracker.trackEvent(Track.Category.Run, "SDK", Build.VERSION.SDK, 0);	
	    
	    // Defaults to the invalid id so that a missing extra leads to the finish branch below.
	    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		
		Bundle extras = getIntent().getExtras();		
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// If they gave us an intent without the widget id, just bail.
			finish();
		}		
		
		// Shows the widget id in the title, e.g. id 42 gives "<app name> (WidgetID:42)", so
		// several widgets can be told apart.
		setTitle(new StringBuilder(getResources().getString(R.string.app_name)).append(" (WidgetID:").append(mAppWidgetId).append(")").toString());
	
		// Make sure we pass back the original appWidgetId
		Intent resultValue = new Intent();
		// Sets the cancelled result again, now carrying the widget id, so the back key reports
		// RESULT_CANCELED for this widget; a cancelled configuration means the host does not keep
		// the new widget.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_CANCELED, resultValue);
		   	 
		// --------------------------------------------------------------
		// タブ生成
		// --------------------------------------------------------------
		TabHost tabhost = getTabHost();
		// The tag string also becomes the visible tab label through createTabSpec.
		String baseTabLabel = "base";
		tabhost.setCurrentTabByTag(baseTabLabel);
		// Each tab's content is a sheet view already present in widget_configure_tabmain, not a
		// separate activity.
		tabhost.addTab(createTabSpec(tabhost, baseTabLabel, R.layout.tab_item, R.drawable.base_icon, R.id.widget_base_setting_sheet));
		tabhost.addTab(createTabSpec(tabhost, "advanced", R.layout.tab_item, R.drawable.advance_icon, R.id.widget_advance_setting_sheet));
		
		// --------------------------------------------------------------
		// 設定読み込み
		// --------------------------------------------------------------
		
		// 選択済み画像をクリア
		if (TMP_SELECTED_PHOTO != null) { 
			// Frees the pixel memory of any bitmap still held before the fields are reloaded.
			TMP_SELECTED_PHOTO.recycle();
			TMP_SELECTED_PHOTO = null;
		}
		
		// Defaults for a new widget: mode spinner position 0 (nothing chosen) and interval spinner
		// position 6.
		int initModeSelect = 0;
		int initInterval = 6;
		
		String intentAction = getIntent().getAction();
		if (!TextUtils.isEmpty(intentAction)
			&& INTENT_ACTION_UPDATE.equals(intentAction)) {
			// アップデート時
			PhotoDataDB photodb = new PhotoDataDB(getApplicationContext());
			BaseSettingsDB db = new BaseSettingsDB(getApplicationContext());
			AdvanceSettingsDB addb = new AdvanceSettingsDB(getApplicationContext());
			PhotoFrameDB frameDB = new PhotoFrameDB(getApplicationContext());
			
			// Base settings: frame layout, mode, folder, interval and the registered-frame flag
			// and index.
			TMP_FRAME_LAYOUT_ID = db.getWidgetLayoutId(mAppWidgetId); 
			TMP_PHOTO_SOURCE_MODE = db.getWidgetMode(mAppWidgetId);
			TMP_SELECT_DIRCTORY = db.getShowDirctoryPath(mAppWidgetId);
			TMP_SLIDESHOW_INTERVAL = db.getSlideshowInterval(mAppWidgetId);
			TMP_USE_USERFRAME = db.getUseUserFrame(mAppWidgetId);
			TMP_USE_USERFRAME_DBINDEX = db.getUseUserFrameDBIndex(mAppWidgetId);
			
			// Advanced settings: tap actions and padding.
			TMP_ACTION_TAP_WIDGET = addb.getActionTapWidget(mAppWidgetId);
			TMP_ACTION_DOUBLE_TAP_WIDGET = addb.getActionDoubleTapWidget(mAppWidgetId);
			TMP_USE_DEFAULT_PADDING = addb.getEnableUserPadding(mAppWidgetId);
			TMP_USER_PADDING_VALUE = addb.getPaddingValue(mAppWidgetId);
			
			// Only the false case needs work here, making the custom padding row visible; the
			// checkbox itself is set later in setupAdvanceSettings.
			if (!TMP_USE_DEFAULT_PADDING) {
				changeEnableUserPadding(TMP_USE_DEFAULT_PADDING);			
			}
			
			TextView paddingText = (TextView) findViewById(R.id.user_padding_text);
			setPaddintText(paddingText, TMP_USER_PADDING_VALUE);
			
			// Guards against a widget saved without a folder, so the label and the later save
			// always have a path.
			if (TextUtils.isEmpty(TMP_SELECT_DIRCTORY)) {
				TMP_SELECT_DIRCTORY = Global.ROOT_SDCARD;
			}
			
			TextView tv = (TextView) findViewById(R.id.spec_folder_dir_text);
			tv.setText(TMP_SELECT_DIRCTORY);
			
			// Only single-photo mode has a stored bitmap; for the other modes TMP_SELECTED_PHOTO
			// stays null.
			if (TMP_PHOTO_SOURCE_MODE == Global.MODE_PHOTO_SOURCE_SINGLE) {			
				// シングルモードなら読み込み
				TMP_SELECTED_PHOTO = photodb.getPhoto(mAppWidgetId);
				// setPreviewImage does nothing for null, so a missing stored photo just leaves the
				// preview hidden.
				setPreviewImage(TMP_SELECTED_PHOTO);				
			}
			
			// Stored mode and interval become spinner positions; the interval text is mapped back
			// to its position by MyUtil.
			initModeSelect = TMP_PHOTO_SOURCE_MODE;
			initInterval = MyUtil.getSelectionWidgetIntervalSpinner(getApplicationContext(), TMP_SLIDESHOW_INTERVAL);
			
			// プレビュー設定
			FrameLayout ll = (FrameLayout) findViewById(R.id.photo_frame_pewview_lauout);
			// Clears any earlier preview before exactly one frame preview is added.
			ll.removeAllViews();
			
			if (TMP_USE_USERFRAME) {
				// 個別登録
				if (TMP_USE_USERFRAME_DBINDEX != -1) {				
					// A registered frame's preview layout depends on its stored relation flag, and
					// its image is loaded from the stored file path.
					int layoutID = MyUtil.getFrameRelationLayoutID(frameDB.getFrameRelation(TMP_USE_USERFRAME_DBINDEX));		
					View framePreview = getLayoutInflater().inflate(layoutID, null);	
					// Loaded at most 120x120 in ARGB_4444 for the preview, the same size used when
					// a frame is picked in onActivityResult.
					Bitmap bmp = SDCardUtil.getImageFile(frameDB.getFrameFilePath(TMP_USE_USERFRAME_DBINDEX), 120, 120, BitmapUtil.ARGB_4444);					
					ImageView iv = (ImageView) framePreview.findViewById(R.id.photo_bg_image);
					iv.setImageBitmap(bmp);
					ll.addView(framePreview);
				} else {										
					// With the flag set but no index there is nothing to show, so the preview
					// stays empty.
					Log.d(TAG, "use userframe but dbindex -1");
				}
					
			} else {					
				// 既存登録
				View framePreview = getLayoutInflater().inflate(TMP_FRAME_LAYOUT_ID, null);
				// A built-in frame previews by inflating its layout resource directly.
				ll.addView(framePreview);			
			}
			
			// Closed here because the setup calls below read only the TMP_ fields, not the stores.
			photodb.close();
			db.close();
			addb.close();
			frameDB.close();	
		}
		
		// --------------------------------------------------------------
		// ボタン処理
		// --------------------------------------------------------------
		setupPhotoSourceLayout(initModeSelect);	
		// These setup calls must run after the loading above, because they seed spinners, checkbox
		// and seekbar from the TMP_ values.
		setupSingleSourceLayout();	 		
		setupSubmitButtonsLayout(mAppWidgetId);
		setupFrameSelectLayout();
		setupSDCardRandomLayout(initInterval);
		setupSpecFolderLayout(initInterval);
		setupActionTapWidget(TMP_ACTION_TAP_WIDGET, TMP_ACTION_DOUBLE_TAP_WIDGET);
		setupAdvanceSettings();		
		// The ad banner is set up last, after all settings controls are wired.
		setupAds();
		
		// The announcement toast about registering frames is shown on every launch.
		MyUtil.showToastL(getApplicationContext(), R.string.mes_announce_registframe);
		
		// Hints a collection after the bitmaps loaded during setup.
		System.gc();		
	}
	
	/**
	 * The adspace container is made visible only when an ad actually arrives; on a failed load it
	 * retries only while the view reports ready.
	 */
	private void setupAds() {
		final LinearLayout admob_space = (LinearLayout) findViewById(R.id.adspace);
		
        adview = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");        
        admob_space.addView(adview);
        
    	adview.setAdListener(new AdListener() {
		      public void onReceiveAd(Ad arg0) {
		          admob_space.setVisibility(View.VISIBLE);
		    	}		  
		    	@Override
			      public void onDismissScreen(Ad ad){
			      }
		    	@Override
			      public void onPresentScreen(Ad ad){
			      }
		    	@Override
			      public void onLeaveApplication(Ad ad){
			      }		    	
				@Override
				public void onFailedToReceiveAd(Ad arg0, ErrorCode arg1) {
					
					if (adview.isReady()) {
						// Re-requests on failure instead of hiding the space; a failed request
						// leaves adspace in its layout-defined visibility.
						adview.loadAd(new AdRequest());
				    }	
				}        
	    });		
    	
    	adview.loadAd(new AdRequest());        	    	
	}
	
	/**
	 * Sets the initial mode position; the spinner calls onItemSelected once it lays out with this
	 * selection, which sets the panels and TMP_PHOTO_SOURCE_MODE.
	 */
	private void setupPhotoSourceLayout(int selection) {
		// --- 写真選択モードスピナー処理 ------------------
		Spinner photoModeSpinner = (Spinner) findViewById(R.id.photo_select_mode_spinner);	
		photoModeSpinner.setSelection(selection);
		photoModeSpinner.setOnItemSelectedListener(
				new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
						Spinner sp = (Spinner) parent;
						String select = sp.getSelectedItem().toString();
						String[] array = getResources().getStringArray(R.array.photo_select_mode_array);
					
						// Panel visibility follows the position, while the stored mode comes from
						// matching the item text against photo_select_mode_array entries 1–3. For
						// example, the item equal to array[2] gives mode 2.
						changeSourceModeLayoutVisibility(position);
						// An empty item text leaves TMP_PHOTO_SOURCE_MODE unchanged even though
						// the panels have switched.
						if (!TextUtils.isEmpty(select)) {
							if (select.equals(array[1])) {						
								TMP_PHOTO_SOURCE_MODE = Global.MODE_PHOTO_SOURCE_SINGLE;
							} else if (select.equals(array[2])) {						
								TMP_PHOTO_SOURCE_MODE = Global.MODE_PHOTO_SOURCE_SDRAMDOM;
							} else if (select.equals(array[3])) {						
								TMP_PHOTO_SOURCE_MODE = Global.MODE_PHOTO_SOURCE_FOLDER;
							} else {
								// それ以外は未選択として扱う
								TMP_PHOTO_SOURCE_MODE = Global.MODE_PHOTO_SOURCE_NONE;		
							}	
							
						    // To Tracker
							tracker.trackEvent(Track.Category.Set, "AppMode", select, 0);
						}	
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				}
		);	
	}

	/**
	 * Both tap spinners store their raw positions, which are persisted by AdvanceSettingsDB
	 * without conversion.
	 */
	private void setupActionTapWidget(int singleIndex, int doubleIndex) {
		
		Spinner actionWidgetSpinner = (Spinner) findViewById(R.id.action_tap_widget_spinner);
		actionWidgetSpinner.setSelection(singleIndex);
		actionWidgetSpinner.setOnItemSelectedListener(
			new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					TMP_ACTION_TAP_WIDGET = position;
					
					Spinner sp = (Spinner) parent;
					String select = sp.getSelectedItem().toString();		
				
				    // To Tracker
					tracker.trackEvent(Track.Category.Set, "ActionTapWidget", select, 0);
				}	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) { }		
			}
		);	
		
		Spinner actionDoubleTapWidgetSpinner = (Spinner) findViewById(R.id.action_dtap_widget_spinner);
		actionDoubleTapWidgetSpinner.setSelection(doubleIndex);
		actionDoubleTapWidgetSpinner.setOnItemSelectedListener(
			new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					TMP_ACTION_DOUBLE_TAP_WIDGET = position;
					
					Spinner sp = (Spinner) parent;
					String select = sp.getSelectedItem().toString();		
				
				    // To Tracker
					tracker.trackEvent(Track.Category.Set, "ActionDoubleTapWidget", select, 0);
				}	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) { }		
			}
		);			
	}
	
	/**
	 * The folder button starts FileListActivity rooted at the SD card root; the chosen path comes
	 * back under REQUEST_SELECT_DIRCTORY through the EXTRA_START_ROOT_PATH extra.
	 */
	private void setupSpecFolderLayout(int selection) {
		// --- 指定フォルダ選択処理 ------------------
		final Button specFolderButton = (Button) findViewById(R.id.spec_folder_dir_button);
		specFolderButton.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
		
					Intent intent = new Intent(getApplicationContext(), FileListActivity.class);
					// 先頭のディレクトリ設定
					intent.putExtra(FileListActivity.EXTRA_START_ROOT_PATH, Global.ROOT_SDCARD);					
					startActivityForResult(intent, REQUEST_SELECT_DIRCTORY);
							
				}
			}
		);	
		
		// --- スライドショー間隔処理 ------------------
	
		Spinner slideshowTimeSpinner = (Spinner) findViewById(R.id.spec_folder_time_spinner);
		
		// Receives the same initial position as the SD-random interval spinner, because both share
		// TMP_SLIDESHOW_INTERVAL.
		slideshowTimeSpinner.setSelection(selection);
		slideshowTimeSpinner.setOnItemSelectedListener(
				new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
						Spinner sp = (Spinner) parent;
						// Stores the visible item text, which MyUtil later maps back to a position
						// when the widget is reopened.
						TMP_SLIDESHOW_INTERVAL = sp.getSelectedItem().toString();		
					
					    // To Tracker
						tracker.trackEvent(Track.Category.Set, "SlideshowIntervalTime", TMP_SLIDESHOW_INTERVAL, 0);
					}	
					@Override
					public void onNothingSelected(AdapterView<?> arg0) { }	
				}
		);	
	}
	
	/**
	 * This second interval spinner belongs to the SD-random panel and writes to the same
	 * TMP_SLIDESHOW_INTERVAL field.
	 */
	private void setupSDCardRandomLayout(int selection) {	
			
		// --- スライドショー間隔処理 ------------------
		
		Spinner slideshowTimeSpinner = (Spinner) findViewById(R.id.sdcard_random_time_spinner);
		
		slideshowTimeSpinner.setSelection(selection);
		slideshowTimeSpinner.setOnItemSelectedListener(
				new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
						Spinner sp = (Spinner) parent;
						TMP_SLIDESHOW_INTERVAL = sp.getSelectedItem().toString();		
					
					    // To Tracker
						tracker.trackEvent(Track.Category.Set, "SlideshowIntervalTime", TMP_SLIDESHOW_INTERVAL, 0);
					}	
					@Override
					public void onNothingSelected(AdapterView<?> arg0) { }	
				}
		);			
	}	
	
	/**
	 * A two-item dialog chooses the source of the frame: item 0 opens the built-in frame list and
	 * item 1 opens the registered user frames; each result is handled in onActivityResult.
	 */
	private void setupFrameSelectLayout() {
		final Button frameButton = (Button) findViewById(R.id.photo_frame_select_button);
		frameButton.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					// リストを選択を行う
					AlertDialog.Builder b = new AlertDialog.Builder(WidgetCongfigureActivity.this);
					b.setTitle(R.string.dialog_title_choose_frame);
					
					// アイテム押してもダイアログの表示を消す
					b.setItems(R.array.choose_frame_from_array, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == 0) {
										// 既存
										Intent intent = new Intent(WidgetCongfigureActivity.this, FrameSelectActivity.class);
										startActivityForResult(intent, REQUEST_SELECT_PHOTOFRAME);
										dialog.dismiss();
										
									} else if (which == 1) {
										// 個別								
										Intent intent = new Intent(WidgetCongfigureActivity.this, RegisteredFrameSelectActivity.class);
										startActivityForResult(intent, REQUEST_SELECT_REGIST_PHOTOFRAME);		
										dialog.dismiss();
									}					
								}			
					});	
					b.show();									
				}
			}
		);
	}
	
	/**
	 * OK is refused only in single-photo mode without a picked bitmap. Otherwise saving runs on a
	 * new thread behind a non-cancellable progress dialog.
	 */
	private void setupSubmitButtonsLayout(final int widgetID) {
		// --- OK ------------------
		final Button okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 画像選択モードで画像が選択されていなければ設定しない
					if ((TMP_PHOTO_SOURCE_MODE == Global.MODE_PHOTO_SOURCE_SINGLE)
							&& (TMP_SELECTED_PHOTO == null)) {
						
						MyUtil.showToast(getApplicationContext(), R.string.mes_not_select_image);	
						
					} else {
						
						// Sends queued analytics events before the activity closes.
						tracker.dispatch();
						
						mProgress = new ProgressDialog(WidgetCongfigureActivity.this);
						mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mProgress.setMessage("Please wait...");
						// Non-cancellable, so the user cannot go back while the save thread is
						// still writing.
						mProgress.setCancelable(false);
						mProgress.show();
					
						// Store writes, bitmap compression and widget updates run off the UI
						// thread.
						new Thread() {
							@Override public void run() {
								
								
								// Outside single mode the bitmap is never saved, so it is freed
								// first.
								if (TMP_PHOTO_SOURCE_MODE != Global.MODE_PHOTO_SOURCE_SINGLE
										&& TMP_SELECTED_PHOTO != null) {
									// シングルモード以外の場合、変数に残っている画像のリサイクルを行う
									TMP_SELECTED_PHOTO.recycle();					
									TMP_SELECTED_PHOTO = null;											
								}
					
								PhotoDataDB photodb = new PhotoDataDB(getApplicationContext());			
								BaseSettingsDB db = new BaseSettingsDB(getApplicationContext());	
								AdvanceSettingsDB addb = new AdvanceSettingsDB(getApplicationContext());
														
								// Single mode stores the bitmap itself, compressed at the
								// single-image quality from ImageQualityPreference.
								if (TMP_PHOTO_SOURCE_MODE == Global.MODE_PHOTO_SOURCE_SINGLE) {
									// --- 1枚モードは写真データ保存処理が必要 ------------------
									ImageQualityPreference sp = new ImageQualityPreference(getApplicationContext());
									photodb.setPhoto(widgetID, TMP_SELECTED_PHOTO, sp.getQualitySingle());
									
								} else {
									// 1枚モード以外の場合、このWidgetIDが1枚モードの場合古いデータ消す
									photodb.delete(widgetID);								
								}				
								
								// Every field is written whether it matters for the chosen mode or
								// not, so reopening the widget restores all controls.
								db.setWidgetLayoutId(widgetID, TMP_FRAME_LAYOUT_ID);
								db.setWidgetMode(widgetID, TMP_PHOTO_SOURCE_MODE);	
								db.setShowDirctoryPath(widgetID, TMP_SELECT_DIRCTORY);
								db.setSlideshowInterval(widgetID, TMP_SLIDESHOW_INTERVAL);
								db.setUseUserFrame(widgetID, TMP_USE_USERFRAME);
								db.setUseUserFrameDBIndex(widgetID, TMP_USE_USERFRAME_DBINDEX);
								
								addb.setActionTapWidget(widgetID, TMP_ACTION_TAP_WIDGET);
								addb.setActionDoubleTapWidget(widgetID, TMP_ACTION_DOUBLE_TAP_WIDGET);
								addb.setEnableUserPadding(widgetID, TMP_USE_DEFAULT_PADDING);
								addb.setPaddingValue(widgetID, TMP_USER_PADDING_VALUE);
								
								// update
								RemoteViews views = RVUtil.build(getApplicationContext(), widgetID, photodb, db, addb, null);
								
								AppWidgetManager wm = AppWidgetManager.getInstance(getApplicationContext());
								wm.updateAppWidget(new int[] { widgetID }, views);
							
								// スライドショータイマー設定
								MyUtil.updateSlideshowAlarm(TAG, getApplicationContext(), db, widgetID, TMP_PHOTO_SOURCE_MODE);
														
								photodb.close();
								db.close();
								addb.close();

								// 保存ボタンを押した場合この時点で不要なので作成済み画像を削除
								if (TMP_SELECTED_PHOTO != null) {
									// The saved photo now lives in the store, so the in-memory
									// copy is freed.
									TMP_SELECTED_PHOTO.recycle();					
									TMP_SELECTED_PHOTO = null;
								}
								
								if (mProgress != null) {
									mProgress.dismiss();
									mProgress = null;
								}
								
								Intent resultValue = new Intent();
								resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
								// RESULT_OK with the id tells the host that the widget is
								// configured and should be kept.
								setResult(RESULT_OK, resultValue);
					
								System.gc();
								
								finish();
							}
						}.start();
					}					
				}
			}
		);		
	
		// --- Cancel ------------------
		final Button cancelButton = (Button) findViewById(R.id.cancel_button);
		// Cancel returns RESULT_CANCELED with the id and saves nothing.
		cancelButton.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {		
						
						
					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
					setResult(RESULT_CANCELED, resultValue);
		
					finish();
					
				}
			}
		);		
	}
	
	/**
	 * The crop-mode preference chooses the route: 0 uses a plain picker whose Uri is then passed
	 * to an explicit crop activity, and 1 uses the generic crop intent directly. Any other value
	 * makes the button do nothing.
	 */
	private void setupSingleSourceLayout() {
		// --- 単体画像選択処理 ------------------
		Button photoCropSelectButton = (Button) findViewById(R.id.photo_crop_select_button);
		photoCropSelectButton.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					int mode = Global.getDefaultPreferenceTrim(getApplicationContext());
							
					if (mode == Global.TRIM_USE_PICK) {
						
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_PICK);

						// The picked Uri comes back under REQUEST_SELECT_PHOTO_PATH_PICK, where
						// the crop step is started.
						startActivityForResult(Intent.createChooser(intent, "Select photo"), REQUEST_SELECT_PHOTO_PATH_PICK);
		
					} else if (mode == Global.TRIM_USE_GETCONTENT) {									
						
						Intent intent = getDefaultTrimIntent();							
							
						// The cropped result returns under REQUEST_SELECT_PHOTO.
						startActivityForResult(Intent.createChooser(intent, "Select photo"), REQUEST_SELECT_PHOTO);	
										
					}				
				}
			}
		);	
		
		// --- 画像左回転処理 ------------------
		Button rotateLeft = (Button) findViewById(R.id.image_rotate_left_button);
		rotateLeft.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (TMP_SELECTED_PHOTO != null) {
											
						// The left button rotates by 270 degrees and the right one by 90. The
						// rotated copy replaces the original, which is recycled first to free its
						// pixels.
						Bitmap dst = BitmapUtil.getRotateBitmap(TMP_SELECTED_PHOTO, BitmapUtil.ROTATE_LEFT);
						TMP_SELECTED_PHOTO.recycle();
						TMP_SELECTED_PHOTO = null;
	
						TMP_SELECTED_PHOTO = dst;					
						// dst is already stored in TMP_SELECTED_PHOTO, which is what
						// setPreviewImage displays.
						setPreviewImage(dst);
					}						
				}
			}
		);			
		
		// --- 画像右回転処理 ------------------
		Button rotateLRight = (Button) findViewById(R.id.image_rotate_right_button);
		rotateLRight.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (TMP_SELECTED_PHOTO != null) {
						
						Bitmap dst = BitmapUtil.getRotateBitmap(TMP_SELECTED_PHOTO, BitmapUtil.ROTATE_RIGHT);
						TMP_SELECTED_PHOTO.recycle();
						TMP_SELECTED_PHOTO = null;
		
						TMP_SELECTED_PHOTO = dst;					
						setPreviewImage(dst);
					}						
				}
			}
		);		
		
		// --- 画像補正処理 ------------------
		Button imageCoreection = (Button) findViewById(R.id.image_correction_button);
		imageCoreection.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
														
					Intent contrastIntent = new Intent(getApplicationContext(), ContrastActivity.class);
					// The bitmap travels to ContrastActivity as a parcelable extra and comes back
					// under the same key in onActivityResult.
					contrastIntent.putExtra(ContrastActivity.EXTRA_CHANGE_CONTRAST_IMAGE, TMP_SELECTED_PHOTO);
										
					startActivityForResult(contrastIntent, REQUEST_CONTRAST_CHANGE);					
				}
			}
		);		
	}
	
	/** Intentが実行可能かをチェック.
	 * 
	 * @param context Context情報
	 * @param intent 実行したいIntent情報
	 * @return 実行可能な場合はtrue
	 */
	private boolean checkIntentActivity( final Context context , final Intent intent) { 
	    // Any activity matching the intent counts; an empty query result yields false.
	    final PackageManager packageManager = context.getPackageManager();
	    // 暗黙的インテントを走らせた場合にマッチするActivityの一覧を取得
	    List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
	    if ( apps.size() > 0 ) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Results are dispatched by request code, and only RESULT_OK is handled. Cancelled or failed
	 * results change nothing, so the previous TMP_ choices remain.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == RESULT_OK
				&& requestCode == REQUEST_SELECT_PHOTO_PATH_PICK) {
					
			// Uri of the image from the plain picker, passed on to the crop activity.
			Uri uri = data.getData();
			
			// Androidのバージョンなどによって、原寸大の画像選択に使うアプリが異なる
			// とりあえずメジャーそうなやつをポイントしておく
			PackageManager pm = getPackageManager();		
			List<ApplicationInfo> list = pm.getInstalledApplications(0);
			
			// Parallel arrays: the package at index i is paired with the crop activity class at
			// the same index in clss.
			String[] apps = {"com.android.gallery", "com.cooliris.media", "com.google.android.gallery3d"};
			String[] clss = {"com.android.camera.CropImage", "com.cooliris.media.CropImage", "com.android.gallery3d.app.CropImage"};
			int classType = -1;
			
			// The first package is searched alone so it wins whenever it is installed.
			for (ApplicationInfo info : list) {

				if (apps[0].equals(info.packageName)) {
					classType = 0;
					break;
				}
			}
			
			if (classType == -1) {
				
				// Otherwise whichever of the other two packages the installed list reports first
				// is used. For example, if both are installed, list order decides.
				for (ApplicationInfo info : list) {
					if (apps[1].equals(info.packageName)) {
						classType = 1;
						break;
					} else if (apps[2].equals(info.packageName)) {
						classType = 2;
						break;
					}
				}	
			}
			
			Intent intent = new Intent();
			
			// 該当するアプリが見つかった
			if (classType >= 0) {
				
				// The crop output is written to external storage, so nothing is started unless it
				// is mounted.
				String st = Environment.getExternalStorageState();
				if (!Environment.MEDIA_MOUNTED.equals(st)) {		
					MyUtil.showToast(getApplicationContext(), R.string.err_not_mount_sdcrad);
					return;
				}
			
				File dir = new File(SDCardUtil.TEMP_SINGLE_IMAGE_DIR);
				if (!dir.exists()) {
					boolean issuccess = dir.mkdirs();
					if (!issuccess) {
						MyUtil.showToast(getApplicationContext(), R.string.err_cant_make_dir);
						return;
					}
				}
				
				// An old temp file is removed first, so a later read cannot pick up a previous
				// crop if the crop activity writes nothing.
				File file = new File(SDCardUtil.TEMP_SINGLE_IMAGE_PATH);		
				if (file.exists()) {
					boolean issuccess = file.delete();
					if (!issuccess) {
						MyUtil.showToast(getApplicationContext(), R.string.err_processing);
						return;
					}
				}
				
				// 「画像のサイズ」を計算
				DisplayMetrics display = getResources().getDisplayMetrics();			
				// Output is a square of half the longer screen side. For example, 480x800 gives
				// 800/2 = 400, so the request is 400x400.
				int maxDimension = Math.max(display.heightPixels, display.widthPixels);
				maxDimension = maxDimension / 2;
		
				// Explicit component plus crop extras; the result is written as PNG to the temp
				// file instead of being returned in the intent.
				intent.setClassName(apps[classType], clss[classType]);
				intent.setData(uri);
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.putExtra("outputX", maxDimension);
				intent.putExtra("outputY", maxDimension);
				intent.putExtra("scale", true);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
	
				// The named class may be missing in the installed package, so the component is
				// checked before it is started.
				if (checkIntentActivity(this, intent)) {
	
					try {
						startActivityForResult(intent, REQUEST_SELECT_PHOTO_GET_IMAGE);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						MyUtil.showToastL(getApplicationContext(), R.string.err_activity_not_found);
					}
				} else {
					// Falls back to the generic crop intent and saves crop mode 1, so later taps
					// on the select button go straight to it.
					MyUtil.showToastL(getApplicationContext(), R.string.err_cant_call_trim);
					
					Intent defaultIntent = getDefaultTrimIntent();
					Global.setDefaultPreferenceTrim(getApplicationContext(), Global.TRIM_USE_GETCONTENT);
					
					startActivityForResult(Intent.createChooser(defaultIntent, "Select photo"), REQUEST_SELECT_PHOTO);	
				}
				
			} else {
				// 失敗したのでパスの選択を見送る
				MyUtil.showToastL(getApplicationContext(), R.string.err_cant_call_trim);
				
				Intent defaultIntent = getDefaultTrimIntent();					
				Global.setDefaultPreferenceTrim(getApplicationContext(), Global.TRIM_USE_GETCONTENT);
						
				startActivityForResult(Intent.createChooser(defaultIntent, "Select photo"), REQUEST_SELECT_PHOTO);			
			}
		} else if (resultCode == RESULT_OK
				&& requestCode == REQUEST_SELECT_PHOTO_GET_IMAGE) {
					
			// The previous bitmap is freed before the new crop result replaces it.
			if (TMP_SELECTED_PHOTO != null) {
				TMP_SELECTED_PHOTO.recycle();
				TMP_SELECTED_PHOTO = null;
			}
			
			ImageQualityPreference sp = new ImageQualityPreference(getApplicationContext());			
			int photoSize = sp.getSizeSingle();	
												
			InputStream in = null;
			try {					
				
				in = new FileInputStream(SDCardUtil.TEMP_SINGLE_IMAGE_PATH);
				
				// Decodes the temp file bounded to the configured single-image size on both sides.
				TMP_SELECTED_PHOTO = BitmapUtil.getImage(in, photoSize, photoSize);		
				setPreviewImage(TMP_SELECTED_PHOTO);
				
			} catch (FileNotFoundException e2) {
				
				// Without the temp file TMP_SELECTED_PHOTO stays null, so OK in single mode will
				// keep refusing.
				MyUtil.showToast(getApplicationContext(), R.string.err_cant_getimage);
				
				e2.printStackTrace();
			
				Bitmap b = data.getParcelableExtra("data");
				Log.d("TEST", new StringBuilder("bmp : ").append(b).toString());	
			} finally {
				// The stream is closed on every path, including after a failed decode.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (resultCode == RESULT_OK
				&& requestCode == REQUEST_SELECT_PHOTO) {
			
			// No result intent means neither a bitmap nor a Uri is available.
			if (data == null) {
				// データを受け取れなかった場合
				MyUtil.showToast(getApplicationContext(), R.string.err_cant_getimage);
			} else {						
								
				// The previous bitmap is freed before either source of the new one is tried.
				if (TMP_SELECTED_PHOTO != null) {
					TMP_SELECTED_PHOTO.recycle();
					TMP_SELECTED_PHOTO = null;
				}
			
				// ---------------------------------------------
				// トリミング結果を受け取る
				// ---------------------------------------------
				TMP_SELECTED_PHOTO = data.getParcelableExtra("data");	
				
				// The size limit is read once and used by both resize paths below.
				ImageQualityPreference sp = new ImageQualityPreference(getApplicationContext());			
				int photoSize = sp.getSizeSingle();	
					
				if (TMP_SELECTED_PHOTO == null) {
					// ---------------------------------------------
					// Dataからビットマップが取れなかった場合はUriから読み込む
					// ---------------------------------------------
					
					InputStream is = null;
					
					// Some crop activities return only a Uri instead of the data extra, so this
					// path reads from it.
					Uri uri = data.getData();	
					if (uri == null) {
						// URIが取れない場合
						MyUtil.showToast(getApplicationContext(), R.string.err_cant_getimage);
						return;
					}
					
					if (uri instanceof Uri) {						
							
						try {
							is = getContentResolver().openInputStream(uri);
							// Decodes at full size first; the resize below then limits it to the
							// configured size.
							TMP_SELECTED_PHOTO = BitmapFactory.decodeStream(is);
							
							if (TMP_SELECTED_PHOTO != null) {
								Bitmap tmp = BitmapUtil.getResizeBitmapForSingle(TMP_SELECTED_PHOTO, photoSize);
								// A null resize result keeps the full decode instead of losing the
								// image.
								if (tmp != null) {
									TMP_SELECTED_PHOTO = tmp;
								}		
							}
							
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}		
					}
						
					// If both sources fail, only a toast is shown and the photo stays null.
					if (TMP_SELECTED_PHOTO == null) {
						// ない場合はクラッシュ回避	
						MyUtil.showToast(getApplicationContext(), R.string.err_cant_getimage);
					}	
				} else {
					// 設定サイズにリサイズ
					Bitmap tmp = BitmapUtil.getResizeBitmapForSingle(TMP_SELECTED_PHOTO, photoSize);
					// A null resize result keeps the returned bitmap as it is.
					if (tmp != null) {
						TMP_SELECTED_PHOTO = tmp;
					}	
				}
				
				// Safe to call even when no bitmap was obtained, since setPreviewImage ignores
				// null.
				setPreviewImage(TMP_SELECTED_PHOTO);
			}
		} else if (resultCode == RESULT_OK
				&& requestCode == REQUEST_CONTRAST_CHANGE) {
		
			if (data != null) {			
				// ビットマップを受け取る
				Bitmap bmp = data.getParcelableExtra(ContrastActivity.EXTRA_CHANGE_CONTRAST_IMAGE);
			
				// The current photo is replaced only when an adjusted bitmap actually comes back.
				if (bmp != null) {
					if (TMP_SELECTED_PHOTO != null) {
						TMP_SELECTED_PHOTO.recycle();
						TMP_SELECTED_PHOTO = null;
					}
				
					TMP_SELECTED_PHOTO = bmp;					
					setPreviewImage(TMP_SELECTED_PHOTO);
				}
			}
		} else if (resultCode == RESULT_OK
				&& requestCode == REQUEST_SELECT_DIRCTORY) {
			
			// ディレクトリを選択した場合の処理
			String path = data.getStringExtra(FileListActivity.EXTRA_START_ROOT_PATH);
			
			// The returned path is stored and shown exactly as FileListActivity gave it.
			TMP_SELECT_DIRCTORY = path;
			
			TextView tv = (TextView) findViewById(R.id.spec_folder_dir_text);
			tv.setText(path);	
			
		} else if (resultCode == RESULT_OK
				&& requestCode == REQUEST_SELECT_PHOTOFRAME) {
			
			// フレームを選択した場合の処理
			int selectFrameLayoutId = data.getIntExtra(FrameSelectActivity.EXTRA_FRAME_LAYOUT_ID, R.layout.appwidget_layout_none);
			// Falls back to the no-frame layout when the extra is missing.
			TMP_FRAME_LAYOUT_ID = selectFrameLayoutId;
			
			FrameLayout ll = (FrameLayout) findViewById(R.id.photo_frame_pewview_lauout);
			// The old preview is removed so only the newly chosen frame is shown.
			ll.removeAllViews();
		
			View framePreview = getLayoutInflater().inflate(selectFrameLayoutId, null);			
			ll.addView(framePreview);

			// A built-in frame cancels any registered frame choice.
			TMP_USE_USERFRAME = false;
			TMP_USE_USERFRAME_DBINDEX = -1;
			
			tracker.trackEvent(Track.Category.Set, "PhotoFrameMode", "ExistsFrame", 0);
			
		} else if (resultCode == RESULT_OK
				&& requestCode == REQUEST_SELECT_REGIST_PHOTOFRAME) {	
			
			// フレームを選択した場合の処理
			// 個別フレームの加工
			int id = data.getIntExtra(RegisteredFrameSelectActivity.EXTRA_USER_FRAME_DB_INDEX, -1);
							
			Log.d(TAG, new StringBuilder("onActivityResult extra id:").append(id).toString());				
		
			if (id != -1) {				
				// とりあえず入っていたとして
				String path = data.getStringExtra(RegisteredFrameSelectActivity.EXTRA_USER_FRAME_PATH);
				
				// The frame is accepted only when an id is given, the path is non-empty and it
				// ends with an image extension.
				Log.d(TAG, new StringBuilder("onActivityResult extra path:").append(path).toString());	
				
				if (!TextUtils.isEmpty(path)) {
					// パスの拡張子チェック
					if (MyUtil.isEndWithImageExtension(path)) {
						// 画像フレームの場合
						int layoutID = MyUtil.getFrameRelationLayoutID(data.getBooleanExtra(RegisteredFrameSelectActivity.EXTRA_USER_FRAME_RELATION, false));		
						// The preview layout is chosen from the frame's relation flag in the
						// result extras.
						View framePreview = getLayoutInflater().inflate(layoutID, null);	
																
						Bitmap bmp = SDCardUtil.getImageFile(path, 120, 120, BitmapUtil.ARGB_4444);
						ImageView iv = (ImageView) framePreview.findViewById(R.id.photo_bg_image);
						
												
						iv.setImageBitmap(bmp);
					
						// プレビューに追加
						FrameLayout ll = (FrameLayout) findViewById(R.id.photo_frame_pewview_lauout);
						ll.removeAllViews();
						
						ll.addView(framePreview);
											
						// A registered frame always pairs with the no-frame layout, while its
						// index identifies the image.
						TMP_FRAME_LAYOUT_ID = R.layout.appwidget_layout_none;
						TMP_USE_USERFRAME = true;
						TMP_USE_USERFRAME_DBINDEX = id;
						
						Log.d(TAG, "onActivityResult return");
						
						tracker.trackEvent(Track.Category.Set, "PhotoFrameMode", "UserFrame", 0);
						// The return skips the reset below, which is reached on every rejected
						// result.
						return;
					}
				}				
			}
							
			// 何らかの問題で個別登録フレームが表示できない場合 
			TMP_USE_USERFRAME = false;
			// A rejected registered frame clears the user-frame choice but leaves the preview and
			// TMP_FRAME_LAYOUT_ID unchanged.
			TMP_USE_USERFRAME_DBINDEX = -1;
		}
	}
	
	/**
	 * The parameter only acts as a null check; the preview always shows TMP_SELECTED_PHOTO, which
	 * every caller has just set to the same bitmap.
	 */
	private void setPreviewImage(Bitmap b) {
		if (b != null) {
			ImageView preview = (ImageView) findViewById(R.id.photo_select_preview);
			LinearLayout parent = (LinearLayout) findViewById(R.id.parent_photo_select_preview);
			// The preview gets a resized copy, while the full bitmap stays in the field for
			// saving.
			preview.setImageBitmap(BitmapUtil.getResizeBitmap(TMP_SELECTED_PHOTO));
			parent.setVisibility(View.VISIBLE);
			
			// 回転ボタンも表示に設定
			LinearLayout rotateParent = (LinearLayout) findViewById(R.id.parent_image_rotate);
			// Rotation and correction controls become usable only once an image exists.
			rotateParent.setVisibility(View.VISIBLE);		
						
			Button imageCrrection = (Button) findViewById(R.id.image_correction_button);
			imageCrrection.setVisibility(View.VISIBLE);	
		}
	}

	/**
	 * Exactly one source panel is shown for modes 1–3, and none for 0 or any other value. OK is
	 * enabled first and disabled only in that last case.
	 */
	private void changeSourceModeLayoutVisibility(int mode) {			
	   	LinearLayout single = (LinearLayout) findViewById(R.id.root_single_photo_select);
    	LinearLayout sdcardLl = (LinearLayout) findViewById(R.id.root_sdcard_random);
    	LinearLayout folderLl = (LinearLayout) findViewById(R.id.root_spec_folder);
			
    	Button okButton = (Button) findViewById(R.id.ok_button);
    	okButton.setEnabled(true);
    	
		if (mode == Global.MODE_PHOTO_SOURCE_SINGLE) {
		   	// 1枚画像を選択
		   	single.setVisibility(View.VISIBLE);
		   	sdcardLl.setVisibility(View.GONE);
		   	folderLl.setVisibility(View.GONE);				   		
		   } else if (mode == Global.MODE_PHOTO_SOURCE_SDRAMDOM) {					    	
		   	// SD-Cardランダム
		   	single.setVisibility(View.GONE);
			sdcardLl.setVisibility(View.VISIBLE);
			folderLl.setVisibility(View.GONE);					    				    			    	
		   } else if (mode == Global.MODE_PHOTO_SOURCE_FOLDER) {					    	
		   	// 指定フォルダタイマ
		   	single.setVisibility(View.GONE);
			sdcardLl.setVisibility(View.GONE);
			folderLl.setVisibility(View.VISIBLE);				    			    			    	
		   } else {
			// 未選択
		   	single.setVisibility(View.GONE);
			sdcardLl.setVisibility(View.GONE);
			folderLl.setVisibility(View.GONE);
			
			// OKボタン無効
			okButton.setEnabled(false);
		   }		
	}

	@Override
	protected void onDestroy() {

		// Stops any pending ad request before the activity goes away.
		if (adview != null) {
			adview.stopLoading();
			adview = null;
		}

		// Ends the analytics session started in onCreate, before super.onDestroy.
		tracker.stopSession();
		
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Adds item ids 3, 4 and 5, which are handled by the matching cases in
		// onOptionsItemSelected.
		menu.add(0, 3, 0, R.string.menu_title_addframe).setIcon(android.R.drawable.ic_menu_edit);
		menu.add(0, 4, 1, R.string.dialog_title_about_ajustquality).setIcon(android.R.drawable.ic_menu_help);
		menu.add(1, 5, 0, R.string.menu_title_settingquality).setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {				
		case 1:		
			
			PhotoDataDB photodb = new PhotoDataDB(getApplicationContext());
			BaseSettingsDB db = new BaseSettingsDB(getApplicationContext());
			
			int[] ids = db.getWidgetId();
			
			StringBuilder sb = new StringBuilder();
			
			if (ids != null) {
	
				for (int id : ids) {
					sb.append("ID:").append(id);
					Bitmap b = photodb.getPhoto(id);
					if (b != null) {
						sb.append(" photo:Y");
						b.recycle();
					} else {
						sb.append(" photo:N");
					}	
					
					sb.append(" ");
					sb.append("mode:").append(db.getWidgetMode(id));					
					sb.append(" ");
					sb.append(" path:").append(db.getShowDirctoryPath(id));
					sb.append(" ");
					sb.append(db.getUseUserFrame(id)).append(" ");
					sb.append(db.getUseUserFrameDBIndex(id));
					sb.append("\n");
					

				}			
			}
			
			photodb.close();
			db.close();
			
			MyUtil.showToastL(getApplicationContext(), sb.toString());
			
			break;
		case 2:			
			
			AppWidgetManager am = AppWidgetManager.getInstance(getApplicationContext());
			int[] widgetIDs = am.getAppWidgetIds(new ComponentName(getApplicationContext(), getClass()));				
			
			BaseSettingsDB basedb = new BaseSettingsDB(getApplicationContext());
			
			StringBuilder sbb = new StringBuilder();
		    sbb.append("AM ID:");
			
			if (widgetIDs != null && widgetIDs.length > 0) {						
				for (int widgetID :widgetIDs) {
					sbb.append(" ").append(widgetID);
				}	
			}
				
			sbb.append("\n");
			sbb.append("DB ID:");
			
			int[] widgetIDdb = basedb.getWidgetId();			
			if (widgetIDdb != null && widgetIDdb.length > 0) {							
				for (int widgetID : widgetIDdb) {
					sbb.append(" ").append(widgetID);
				}						
			}
					
			basedb.close();
			
			MyUtil.showToast(getApplicationContext(), sbb.toString());
			
			break;
		case 3:								
			// Started without a request code, so nothing here reacts when the frame registration
			// screen closes.
			Intent addFrameIntent = new Intent(this, PhotoFrameRegisterActivity.class);
			startActivity(addFrameIntent);		
			break;	
		case 4:			
			// The quality explanation is a simple dialog with a single dismiss button.
			AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this);
			aboutBuilder.setTitle(R.string.dialog_title_about_ajustquality);		
			aboutBuilder.setMessage(R.string.dialog_message_about_ajustquality);
			aboutBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {								
					dialog.dismiss();
				}	
			});	
			aboutBuilder.show();

			break;	
		case 5:
			
			// Quality settings are read through ImageQualityPreference when a photo is picked and
			// when OK saves, so changes apply to later picks.
			Intent qualityIntent = new Intent(this, ImageQualitySettingActivity.class);
			startActivity(qualityIntent);
			
			break;	
		default:
			break;
		}
		
		// Every item, including unknown ids, is reported as handled.
		return true;
	}

	/**
	 * Builds a tab whose custom indicator shows the icon and the label; the same string is also
	 * the tab's tag.
	 */
	private TabHost.TabSpec createTabSpec(TabHost host, String indicator, int layoutID, int iconID, int contentID) {
		
		View v = LayoutInflater.from(this).inflate(layoutID, null);
		((ImageView) v.findViewById(R.id.tab_item_icon)).setImageResource(iconID);
		((TextView) v.findViewById(R.id.tab_item_indicator)).setText(indicator);
		
		TabHost.TabSpec spec = host.newTabSpec(indicator);
		spec.setIndicator(v);
		spec.setContent(contentID);

		return spec;
	}
	
	/**
	 * Wires the advanced tab: the padding checkbox and a seekbar that sets the custom padding
	 * value.
	 */
	private void setupAdvanceSettings() {
		
		// -- 0. パディング有効化設定初期化 --
		final CheckBox enableUserpadding = (CheckBox) findViewById(R.id.user_padding_checkbox);
		// Set before the listener is attached, so this initial value does not trigger tracking or
		// a visibility change.
		enableUserpadding.setChecked(TMP_USE_DEFAULT_PADDING);
		enableUserpadding.setOnCheckedChangeListener(
			new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The checked state both toggles the custom padding row and becomes the saved
					// flag.
					changeEnableUserPadding(isChecked);
					TMP_USE_DEFAULT_PADDING = isChecked;
					
					String str = "Default";
					if (!isChecked) {
						str = "UserPadding";
					}
					
					// To Tracker
					tracker.trackEvent(Track.Category.Set, "isUserPadding", str, 0);					
				}				
			}
		);
		
		// -- 1. ユーザーパディング設定 --

		final TextView paddingText = (TextView) findViewById(R.id.user_padding_text);
		
		SeekBar paddingSeekbar = (SeekBar) findViewById(R.id.user_padding_seekbar);
		// Limits custom padding to 0–20 px.
		paddingSeekbar.setMax(20);
		paddingSeekbar.setProgress(TMP_USER_PADDING_VALUE);
		
		mSB.setLength(0);
		mSB.append(TMP_USER_PADDING_VALUE).append(" px");
		paddingText.setText(mSB.toString());
		
		paddingSeekbar.setOnSeekBarChangeListener(
			new OnSeekBarChangeListener() {										
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					setPaddintText(paddingText, seekBar.getProgress());
					// The value is stored only when the touch is released; while dragging, only
					// the label changes.
					TMP_USER_PADDING_VALUE = seekBar.getProgress();
					
					// To Tracker
					tracker.trackEvent(Track.Category.Set, "UserPaddingValue", "" + TMP_USER_PADDING_VALUE, 0);					
				}	
	
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					setPaddintText(paddingText, seekBar.getProgress());
				}
	
				@Override
				public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
					// Updates the label live during a drag, including for programmatic progress
					// changes.
					setPaddintText(paddingText, i);
				}			
			}
		);		
	}

	/**
	 * true hides the custom padding row and false shows it.
	 */
	private void changeEnableUserPadding(boolean b) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.root_user_padding_custom);
		if (b) {
			// 非表示にする
			ll.setVisibility(View.GONE);
		} else {
			// 表示する
			ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Formats the label, e.g. progress 12 shows "12 px".
	 */
	private void setPaddintText(TextView tv, int progress) {
		mSB.setLength(0);
		mSB.append(progress).append(" px");
		tv.setText(mSB.toString());		
	}

	/**
	 * Builds a generic image chooser request with crop extras and return-data, so the result
	 * arrives under REQUEST_SELECT_PHOTO with the bitmap in the data extra.
	 */
	private Intent getDefaultTrimIntent() {
		
		Intent intent = new Intent();
		
		DisplayMetrics display = getResources().getDisplayMetrics();			
		// Same square as the explicit crop: half the longer screen side, e.g. 1280x720 gives 640.
		int maxDimension = Math.max(display.heightPixels, display.widthPixels);
		maxDimension = maxDimension / 2;
		
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");				           
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", maxDimension);
		intent.putExtra("outputY", maxDimension);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);

		return intent;
	}
}
