/*
 * Supplies the rows for the directory lists, each showing an icon and the entry's name from a
 * FileListItem. getView reuses recycled rows through a holder stored in the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package jp.melvono.yhdev.photoframewidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FileListAdapter extends ArrayAdapter<FileListItem> {

	/**
	 * Resource id passed to the constructor; it is inflated as the whole row layout.
	 */
	private int layoutId;
	private ArrayList<FileListItem> items;
	private LayoutInflater inflater;
	static class FileListViewHolder{
		ImageView icon;
		TextView text;
	}
	
	public FileListAdapter(Context context,int textViewResourceId,
			ArrayList<FileListItem> objects) {
		super(context, textViewResourceId,	objects);
		
		this.layoutId = textViewResourceId;
		this.items = objects;
		
		this.inflater =
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		FileListViewHolder holder;
		
		if(view == null){
			view = this.inflater.inflate(this.layoutId,null);
			
			holder = new FileListViewHolder();
			holder.icon 
				= (ImageView) view.findViewById(R.id.dir_select_row_icon);
			holder.text 
				= (TextView)view.findViewById(R.id.dir_select_row_text);
			view.setTag(holder);
		}else{
			holder = (FileListViewHolder)view.getTag(); 
		}
		
		FileListItem item = items.get(position);
		if(item != null){
			// The folder check comes first, so the '..' entry, which is flagged as a directory,
			// gets the folder icon. Anything that is neither a folder nor an image gets the plain
			// file icon.
			if(item.isDir()){
				holder.icon.setImageResource(R.drawable.icon_folder);
			}else if(item.isImage()){
				holder.icon.setImageResource(R.drawable.icon_image);
			}else{
				holder.icon.setImageResource(R.drawable.icon_file);
			}
			holder.text.setText(item.getName());
		}
		return view;
	}
}
