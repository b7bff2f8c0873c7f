package jp.melvono.yhdev.photoframewidget.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class BitmapUtil {
	private static final String TAG = "BitmapUtil";
	public static final String ARGB_8888 = Bitmap.Config.ARGB_8888.toString();
	public static final String ARGB_4444 = Bitmap.Config.ARGB_4444.toString();
	public static final String RGB_565   = Bitmap.Config.RGB_565.toString();

	/**
	 * These are angles in degrees for getRotateBitmap.
	 */
	public final static float ROTATE_LEFT	= 270.0f;
	public final static float ROTATE_RIGHT	= 90.0f;

	/**
	 * 画素数が max*max を超える画像を縮小する
	 * @param image 対象の画像
	 * @param max 基準となる一辺のサイズ
	 * @return 縮小後の画像（超えない場合は元の画像）
	 */
	public static Bitmap getResizeBitmapForSingle(Bitmap image, int max) {
		// 拡大率の計算
		float wRatio = 1.0f;
		float hRatio = 1.0f;

		Bitmap dst = null;
		if (image == null) {
			dst = null;
		} else {
			int width = image.getWidth();
			int height = image.getHeight();
			// The check uses the pixel count, but the larger ratio is applied, so only the shorter
			// side is brought to max. For example, 2000x1000 with max 800 gives ratio 0.8, so the
			// result is 1600x800, still over 800*800. A shorter side already under max is never
			// enlarged: the ratio stays at most 1. An image at or under the limit is returned as
			// the same instance.
			if(width * height > max * max){
				wRatio = (float)max / width;
				hRatio = (float)max / height;
				// 倍率の選択
				float ratio = Math.min(Math.max(wRatio, hRatio), 1.0f);
				// 拡大縮小
				Matrix matrix = new Matrix();
				matrix.postScale(ratio, ratio);
				dst = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
			} else {
				dst = image;
			}
		}

		return dst;
	}

	/**
	 * 特定サイズの画像に変換する
	 * @param input
	 * @param widthLimit
	 * @param heightLimit
	 */
	public static Bitmap getImage(InputStream input, int widthLimit, int heightLimit) {
		// 拡大率の計算
		Bitmap src = null;
		Bitmap dst = null;

		if (input != null) {
			 // The stream must decode to an image, because width and height are read without a
			 // null check.
			 src = BitmapFactory.decodeStream(input);
			int width = src.getWidth();
			int height = src.getHeight();
			float wRatio = (float)widthLimit / width;
			float hRatio = (float)heightLimit / height;
			// 倍率の選択
			float ratio = Math.max(wRatio, hRatio);
			// 拡大縮小
			Matrix matrix = new Matrix();
			matrix.postScale(ratio, ratio);
			dst = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
			// At ratio 1 createBitmap returns src itself, which must then stay alive.
			if (dst != src) {
				src.recycle();
			}
			src = null;

		}
		return dst;
	}

	/**
	 * 縮小する。
	 * @param src 対象になるBitmap
	 * @return 縮小後のBitmap
	 */
	public static Bitmap getResizeBitmap(Bitmap src ) {
		// 低品質の画像を生成
		Bitmap dst = null;
		if (src == null) {
			dst = null;
		} else {
			// 縮小率の計算
			int scaleX = src.getWidth() / 148 + 1;
			int scaleY = src.getHeight() / 148 + 1;
			dst = Bitmap.createScaledBitmap(src, src.getWidth() / scaleX, src.getHeight() / scaleY, false);
		}
		return dst;
	}
	/**
	 * 画像を回転させます。
	 * @param image 回転させたい画像
	 * @param angle 回転させたい角度
	 * @return 回転済みの画像が返ってきます。
	 */
	public static  Bitmap getRotateBitmap(Bitmap image, float angle) {
		Bitmap dst = null;
		if (image == null) {
			dst = null;
		} else {
			int width = image.getWidth();
			int height = image.getHeight();
			Matrix matrix = new Matrix();
			// The result is the rotated bounding box, so a 90 or 270 rotation swaps width and
			// height.
			matrix.postRotate(angle);
			dst = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
		}
		return dst;
	}
	/**
	 * ログ表示用のメソッドです。<br />
	 *
	 * 画像をPNG圧縮したときのバイトサイズをログに出力する
	 * @param viewbt 対象の画像
	 * @param name ログに表示する名前
	 * @param quality 圧縮品質（0のときは100）
	 */
	public static void viewImageDataSize(Bitmap viewbt, String name, int quality) {
			if (viewbt != null) {
				// Quality 0 is logged as 100. The compressed bytes are used only for the log line.
				if(quality == 0){
					quality = 100;
				}
				ByteArrayOutputStream baout = new ByteArrayOutputStream();
				viewbt.compress(Bitmap.CompressFormat.PNG, quality, baout);
				byte[] buf = baout.toByteArray();
				int imgsize = buf.length;
				if ( imgsize >0) {
					Log.d(TAG," " +name+" data size:"+imgsize+" byte quality:"+quality);
				}
			}
		return;
	}
}
