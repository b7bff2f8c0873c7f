/*
 * Binds FrameSelectItem entries to grid cells and reuses inflated cells through a holder kept in
 * each view's tag. Each bind shows the title at once, hides the thumbnail area behind a progress
 * bar and starts an AsyncTask. That task decodes the thumbnail in the background and swaps it in
 * on the UI thread. The holder remembers the cell's latest task so that rebinding the cell cancels
 * the earlier load.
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

import jp.melvono.yhdev.photoframewidget.util.SDCardUtil;

public class FrameSelectAdapter extends ArrayAdapter<FrameSelectItem> {
	private int layoutId;
	private ArrayList<FrameSelectItem> items;
	private LayoutInflater inflater;
	
	public FrameSelectAdapter(Context context, int textViewResourceId, ArrayList<FrameSelectItem> objects) {
		super(context, textViewResourceId, objects);
		layoutId = textViewResourceId;
		// The same list is given to super, so getView reads the activity's list directly rather
		// than a copy.
		items = objects;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameSelectHolder holder;
		View view;
		// The tag is set only when a cell is inflated below, so any recycled convertView is
		// expected to carry a FrameSelectHolder.
		if (convertView != null){
			view = convertView;
			holder = (FrameSelectHolder)view.getTag();
		}
		else{
			view = inflater.inflate(layoutId, null);
			holder = new FrameSelectHolder();
			holder.layout = (FrameLayout)view.findViewById(R.id.frame_select_item_layout);
			holder.title = (TextView)view.findViewById(R.id.frame_select_item_text);
			holder.waitbar = (ProgressBar)view.findViewById(R.id.frame_select_item_waitbar);
			view.setTag(holder);
		}
		
		// Recycled cells still hold the previous thumbnail; it is hidden and cleared before the
		// new one loads, and a task still loading the earlier one is cancelled.
		holder.layout.setVisibility(View.GONE);
		holder.layout.removeAllViews();	// 初期化
		holder.waitbar.setVisibility(View.VISIBLE);
		if (holder.task != null) {
			// cancel(false) does not stop doInBackground, but AsyncTask calls onCancelled instead
			// of onPostExecute for a cancelled task. That keeps an earlier image out of the reused
			// cell.
			holder.task.cancel(false);
		}
		
		FrameSelectItem item = items.get(position);
		// For a null entry no task is started and the title is not set, so the cell keeps its
		// progress bar and whatever title text it last showed.
		if (item != null){
			InflaterLayoutTask task = new InflaterLayoutTask(holder.layout, holder.waitbar,
					item.getFrameImageResId());
			String title = item.getTitle();
			holder.title.setText(title);
			holder.task = task;
			task.execute();
		}
		
		return view;
	}
	
	/**
	 * Decodes an 80x80 thumbnail off the UI thread and swaps it into the cell. When the cell is
	 * recycled, getView cancels the task, so its result is not shown.
	 */
	class InflaterLayoutTask extends AsyncTask<Void, Void, View>{
		private FrameLayout fl;
		private ProgressBar bar;
		private int imageResId;
		
		public InflaterLayoutTask(FrameLayout frame, ProgressBar bar, int id){
			this.fl = frame;
			this.bar = bar;
			this.imageResId = id;
		}

		@Override
		protected View doInBackground(Void... params) {
			// The ImageView is created on the worker thread but is attached to the cell only in
			// onPostExecute, which runs on the UI thread.
			ImageView v = new ImageView(getContext());
			Bitmap bmp = SDCardUtil.getImageByResource(getContext().getResources(),
					imageResId, 80, 80);
			v.setImageBitmap(bmp);
			return v;
		}

		@Override
		protected void onPostExecute(View result) {
			this.bar.setVisibility(View.GONE);
			// Clearing again here means the cell holds exactly one thumbnail even if views were
			// added since getView cleared it.
			this.fl.removeAllViews();
			this.fl.addView(result);
			this.fl.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Found once per inflated cell and reused, so later binds skip findViewById. task is the most
	 * recent load started for the cell, or null before the first bind.
	 */
	static class FrameSelectHolder {
		FrameLayout layout;
		TextView title;
		ProgressBar waitbar;
		InflaterLayoutTask task;
	}
}
