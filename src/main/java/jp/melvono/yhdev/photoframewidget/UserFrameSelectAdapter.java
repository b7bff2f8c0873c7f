/*
 * Supplies grid cells for a list of user frames, each showing the title and size and a thumbnail
 * preview. getView reuses cells through a FrameSelectHolder kept in the view tag, hides the old
 * preview and shows a progress bar. It then starts an InflaterLayoutTask, which inflates the
 * layout chosen by the item's relation flag and loads a 64 by 64 thumbnail in the background. The
 * task then swaps the result into the cell on the main thread.
 */
package jp.melvono.yhdev.photoframewidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import jp.melvono.yhdev.photoframewidget.util.BitmapUtil;
import jp.melvono.yhdev.photoframewidget.util.MyUtil;
import jp.melvono.yhdev.photoframewidget.util.SDCardUtil;

public class UserFrameSelectAdapter extends ArrayAdapter<UserFrameSelectItem> {

	@SuppressWarnings("unused")
	private final String TAG = "UserFrameSelectAdapter";
	
	// Viewを使いまわすためのホルダー
    static class FrameSelectHolder {
    	FrameLayout layout;
    	ProgressBar waitbar;
        TextView title;
        // The thumbnail task last started for this cell.
        InflaterLayoutTask task;
    }

	private ArrayList<UserFrameSelectItem> items;
	private LayoutInflater inflater;
	/**
	 * The resource passed as textViewResourceId is inflated as the whole cell layout.
	 */
	private int layoutId;

	public UserFrameSelectAdapter(Context context, int textViewResourceId,
			ArrayList<UserFrameSelectItem> objects) {
		super(context, textViewResourceId, objects);
		this.layoutId = textViewResourceId;
		// Keeps the caller's list reference, so removals made there appear on the next getView.
		this.items = objects;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 FrameSelectHolder holder;
		 View view = convertView;
		// A cell is inflated only when no recycled view is given, and its holder saves the
		// findViewById lookups for later reuse.
		if (view == null) {
			view = inflater.inflate(layoutId, null);
			holder = new FrameSelectHolder();
			holder.layout = (FrameLayout) view.findViewById(R.id.frame_select_item_layout);
			holder.waitbar = (ProgressBar) view.findViewById(R.id.frame_select_item_waitbar);
	        holder.title = (TextView) view.findViewById(R.id.frame_select_item_text);
	        view.setTag(holder);
		} else {
			holder = (FrameSelectHolder) view.getTag();
		}
		
		// A recycled cell may still show another item's preview, so the preview is hidden behind
		// the progress bar until this item's task finishes. A task still running for the cell's
		// earlier item is cancelled, so it cannot put that item's preview here.
		holder.layout.setVisibility(View.GONE);
		holder.waitbar.setVisibility(View.VISIBLE);
		if (holder.task != null) {
			holder.task.cancel(false);
		}

		final UserFrameSelectItem item = items.get(position);
		if (item != null) {
			// The title and size are joined by one space.
			holder.title.setText(item.getTitle() + " " + item.getSize());
			// Viewインフレート、及び表示処理を別スレッドで非同期処理する
			InflaterLayoutTask task = new InflaterLayoutTask(inflater, holder.layout, holder.waitbar, item);
			// A new task starts on every getView call, recycled cells included.
			holder.task = task;
			task.execute();
		}

		return view;
	}

	class InflaterLayoutTask extends AsyncTask<Void, Void, View> {
		
		private LayoutInflater inf;
		private FrameLayout fl;
		private ProgressBar bar;
		private UserFrameSelectItem item;
		
		public InflaterLayoutTask(LayoutInflater inf, FrameLayout frame, ProgressBar bar, UserFrameSelectItem item) {
			this.inf = inf;
			this.fl = frame;
			this.bar = bar;
			this.item = item;
		}
		
		@Override
		protected View doInBackground(Void... params) {
			// The relation flag decides, through MyUtil.getFrameRelationLayoutID, which layout the
			// preview is inflated from.
			final int resourceID = MyUtil.getFrameRelationLayoutID(item
					.isRelation());
			View v = inf.inflate(resourceID, null);
			// Viewの更新処理
			final Bitmap bmp = SDCardUtil.getImageFile(item.getPath(), 64, 64,
					BitmapUtil.ARGB_4444);
			final ImageView iv = (ImageView) v.findViewById(R.id.photo_bg_image);
			if (bmp != null) {
				iv.setImageBitmap(bmp);
			}
			return v;
		}
		@Override
		protected void onPostExecute(View result) {
			// uiパラメータ設定
			bar.setVisibility(View.GONE);
			fl.removeAllViews();
			fl.addView(result);
			fl.setVisibility(View.VISIBLE);
			
		}
	}
}
