/*
 * Keeps one MediaStore image cursor per widget id in a static map and returns a random image path
 * from it on each request. setPath closes any earlier cursor, queries SDCardUtil for the folder
 * (or the storage root when the folder is empty), stores the cursor and records the folder through
 * Global. When the map has no cursor, getPath rebuilds one from that recorded folder, which covers
 * a new process after the in-memory map was lost. removePaths closes the cursor and deletes the
 * recorded folder together.
 */
package jp.melvono.yhdev.photoframewidget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Random;

import jp.melvono.yhdev.photoframewidget.util.SDCardUtil;

public final class ImagePathLoader {
	private static final String TAG = "ImageLoader";
	
	/** 乱数 */
	private static final Random random = new Random(System.currentTimeMillis());
	
	/** 画像ファイルパス */
	private static final HashMap<Integer, Cursor> imageMap = new HashMap<Integer, Cursor>();
	
	/**
	 * ウィジェットIDに連動した画像ファイルパスを取得する
	 * 取得されていない場合はnullが返る
	 * @param con
	 * @param widgetID
	 * @return
	 */
	public static String getPath(Context con, int widgetID, int mode){
		// ウィジェットIDのカーソル取得
		Cursor c = null;
		synchronized(imageMap){
			c = imageMap.get(widgetID);
		}

		if (c != null){
			c.moveToFirst();
			String ret = null;
			// 画像カーソルが残っている
			int cnt = c.getCount();
			// A query that matched no images gives a count of 0, and null is returned.
			if (cnt == 0)
				ret = null;		// もう画像カーソルは残っていない
			else {
				// 画像カーソルの位置をランダムに決める
				int randomValue = random.nextInt(cnt);
				if (randomValue < 0)
					randomValue = 0;
				
				c.moveToPosition(randomValue);
				// The DATA column holds the image's file path; getColumnIndexOrThrow throws
				// IllegalArgumentException if the cursor lacks it.
				ret = c.getString(c.getColumnIndexOrThrow(Images.Media.DATA));
			}
			
			return ret;
		}
		else if (c == null){
			// 既存のデータがない場合、フォルダ指定かどうか
			String like = Global.getSlideshowFilepath(con, widgetID);
			// With no recorded folder, nothing is queried and the method ends by returning null.
			if (!TextUtils.isEmpty(like)){
				setPath(con, widgetID, con.getContentResolver(), like);
				
				// 正しく取得できたのかを確認する
				synchronized(imageMap){
					// setPath puts only a non-null cursor in the map, so reading the map again
					// shows whether the query succeeded.
					c = imageMap.get(widgetID);
				}
				if (c != null){
					c.moveToFirst();
					String ret = null;
					int cnt = c.getCount();
					if (cnt == 0)
						ret = null;
					else {
						int randomValue = random.nextInt(cnt);
						if (randomValue < 0)
							randomValue = 0;
						c.moveToPosition(randomValue);
						ret = c.getString(c.getColumnIndexOrThrow(Images.Media.DATA));
					}
					
					return ret;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * ウィジェットIDに連動した画像ファイルパスを設定する。
	 * @param con
	 * @param widgetID
	 * @param cr
	 * @param like
	 */
	public static void setPath(Context con, int widgetID, ContentResolver cr, String like){
		// 以前のデータを解放する
		removePaths(con, widgetID);
		
		if (TextUtils.isEmpty(like)){
			// Null or empty means the whole external storage root is searched.
			like = Global.ROOT_SDCARD;
		}
		
		Cursor c = SDCardUtil.getImageFilePath(cr, like);
		if (c != null){
			synchronized(imageMap){
				imageMap.put(widgetID, c);
			}
			
			// 正常に生成されたフォルダパスを保存しておく
			Global.setSlideshowFilepath(con, like, widgetID);
		}
	}
	
	/**
	 * ウィジェットIDに連動した画像ファイルパスを削除する。
	 * カーソルが取得されている場合も同時に解放する。
	 * @param con
	 * @param widgetID
	 */
	public static void removePaths(Context con, int widgetID){
		// 対象DBカーソルを解除
		synchronized(imageMap){
			// If no cursor is mapped for the widget, nothing is closed and the stored folder path
			// is left in place.
			if (imageMap.containsKey(widgetID)){
				Cursor c = imageMap.get(widgetID);
				if (c != null)
					c.close();
				imageMap.remove(widgetID);
				
				// 保存しておいたフォルダパスを削除しておく
				Global.removeSlideshowFilepath(con, widgetID);
			}
		}
	}

}
