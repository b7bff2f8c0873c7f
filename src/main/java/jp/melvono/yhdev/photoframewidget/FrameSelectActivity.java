/*
 * Builds a grid of selectable photo frames and returns the chosen frame to the caller. It reads
 * three string arrays from resources by the same index and resolves each entry to a layout id and
 * a drawable id. Each result becomes a FrameSelectItem, and FrameSelectAdapter renders the list.
 * Tapping a cell sets an OK result with that frame's layout id, logs an analytics event and
 * finishes the activity. Leaving any other way keeps the canceled result set in onCreate.
 */
package jp.melvono.yhdev.photoframewidget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;

public class FrameSelectActivity extends Activity {
	private final String TAG = "FrameSelectActivity";

	public final static String EXTRA_FRAME_LAYOUT_ID = "_framelayoutid";
	public final static String EXTRA_USER_FRAME_PATH = "_userframepath";
	public final static String EXTRA_USER_FRAME_DB_INDEX = "_userframedbindex";
	public final static String EXTRA_USER_FRAME_RELATION = "_userframerelation";

	private GoogleAnalyticsTracker tracker;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_list_activity_layout);
        // Set before anything else so that back navigation or any early exit reports
        // RESULT_CANCELED; only the item click below replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
        
        tracker = GoogleAnalyticsTracker.getInstance();
        
        // フレームリストを表示するグリッドビュー取得
        GridView gridView = (GridView)findViewById(R.id.frame_grid_view);
        Resources res = getResources();
        
        // フレームリストデータ生成
        final ArrayList<FrameSelectItem> list = new ArrayList<FrameSelectItem>();
        final String[] frameArray = res.getStringArray(R.array.photo_frame_array);
    	final String[] layoutIdArray = res.getStringArray(R.array.appwidget_layoutids_array);
    	final String[] photobgResIdArray = res.getStringArray(R.array.photo_bg_image_resourceids_array);
    	final String packName = getPackageName();
        // The three arrays are read by the same index, so the layout and drawable arrays must be
        // at least as long as frameArray or this throws ArrayIndexOutOfBoundsException.
        // getIdentifier returns 0 for a name it cannot find, and that 0 is stored in the item
        // unchanged.
        for (int i = 0; i < frameArray.length; i++){
        	String t = frameArray[i];
        	int frameId = res.getIdentifier(layoutIdArray[i], "layout", packName);
        	int photoId = res.getIdentifier(photobgResIdArray[i], 
        			"drawable", packName);
        	list.add(new FrameSelectItem(frameId, t, photoId));
        }
        
        final FrameSelectAdapter adapter = new FrameSelectAdapter(this, R.layout.frame_list_item_layout, list);
        
        // アイテムクリックリスナー
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid's position indexes the same list the adapter was built from, so
				// position 3 is the fourth frame in the resource arrays.
				FrameSelectItem item = list.get(position);
				Intent intent = new Intent();
				intent.putExtra(EXTRA_FRAME_LAYOUT_ID, item.getFrameLayoutId());
				// -1 goes in the user-frame index extra, so the caller gets the layout id as the
				// only reference to the chosen frame.
				intent.putExtra(EXTRA_USER_FRAME_DB_INDEX, -1);
				setResult(Activity.RESULT_OK, intent);

				// Google Analytics
				tracker.trackEvent(Track.Category.Set, "SelectExistsPhotoFrame",
						item.getTitle(), 0);

				// finish() runs after setResult, so the caller receives the extras set above.
				finish();
			}});

        gridView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
