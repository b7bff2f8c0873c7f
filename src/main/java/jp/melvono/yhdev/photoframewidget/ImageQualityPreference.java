/*
 * Reads and writes image settings in the default SharedPreferences: compression quality, bitmap
 * config name and size, per display mode. Each getter falls back to a fixed default when its key
 * is unset. Each setter writes and commits a single key at once, so values are visible to any
 * later instance.
 */
package jp.melvono.yhdev.photoframewidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.melvono.yhdev.photoframewidget.util.BitmapUtil;

public class ImageQualityPreference {
	// key strings
	public static final String KEY_QUALITY_SINGLE = "_quality_single";
	public static final String KEY_QUALITY_USERFRAME = "_quality_userframe";
	public static final String KEY_ARGB_USERFRAME = "_argb_userframe";
	public static final String KEY_ARGB_SLIDESHOW = "_argb_slideshow";
	public static final String KEY_SIZE_SINGLE = "_size_single";
	public static final String KEY_SIZE_SLIDESHOW = "_size_slideshow";
	public static final String KEY_SIZE_USERFRAME = "_size_userframe";
	
	/**
	 * Assigned only by the public constructor.
	 */
	private SharedPreferences sp = null;

	/**
	 * コンストラクタを隠蔽化する。
	 */
	private ImageQualityPreference(){}

	/**
	 * Every instance reads the app's one default preferences file, so values written through one
	 * instance are seen by the others.
	 */
	public ImageQualityPreference(Context con){
		sp = PreferenceManager.getDefaultSharedPreferences(con);
	}

	public int getQualitySingle(){
		// Quality defaults to 95 for the single-photo mode and to 90 for user frames below.
		return sp.getInt(KEY_QUALITY_SINGLE, 95);
	}

	public int getQualityUserframe(){
		return sp.getInt(KEY_QUALITY_USERFRAME, 90);
	}

	public String getArgbSlideshow(){
		// Bitmap configs are stored as strings; the defaults are BitmapUtil's RGB_565 for
		// slideshows and ARGB_4444 for user frames.
		return sp.getString(KEY_ARGB_SLIDESHOW, BitmapUtil.RGB_565);
	}

	public String getArgbUserframe(){
		return sp.getString(KEY_ARGB_USERFRAME, BitmapUtil.ARGB_4444);
	}
	
	public int getSizeSingle(){
		// All three size settings default to 320 when unset.
		return sp.getInt(KEY_SIZE_SINGLE, 320);
	}
	
	public int getSizeSlideshow(){
		return sp.getInt(KEY_SIZE_SLIDESHOW, 320);
	}

	public int getSizeUserframe(){
		return sp.getInt(KEY_SIZE_USERFRAME, 320);
	}
	
	public void setQualitySingle(int quality){
		// Each setter commits synchronously, so changing several settings writes to disk once per
		// call.
		SharedPreferences.Editor e = sp.edit();
		e.putInt(KEY_QUALITY_SINGLE, quality);
		e.commit();
	}

	public void setQualityUserframe(int quality){
		SharedPreferences.Editor e = sp.edit();
		e.putInt(KEY_QUALITY_USERFRAME, quality);
		e.commit();
	}

	public void setArgbSlideshow(String argb){
		SharedPreferences.Editor e = sp.edit();
		e.putString(KEY_ARGB_SLIDESHOW, argb);
		e.commit();
	}

	public void setArgbUserframe(String argb){
		SharedPreferences.Editor e = sp.edit();
		e.putString(KEY_ARGB_USERFRAME, argb);
		e.commit();
	}
	
	public void setSizeSingle(int size){
		SharedPreferences.Editor e = sp.edit();
		e.putInt(KEY_SIZE_SINGLE, size);
		e.commit();
	}

	public void setSizeSlideshow(int size){
		SharedPreferences.Editor e = sp.edit();
		e.putInt(KEY_SIZE_SLIDESHOW, size);
		e.commit();
	}
	
	public void setSizeUserframe(int size){
		SharedPreferences.Editor e = sp.edit();
		e.putInt(KEY_SIZE_USERFRAME, size);
		e.commit();
	}
}
