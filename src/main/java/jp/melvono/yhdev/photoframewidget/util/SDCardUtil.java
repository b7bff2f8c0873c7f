/*
 * Loads downscaled bitmaps from image files or app resources, and queries the media store for
 * image paths that start with a given prefix. Both bitmap loaders decode twice. A bounds-only pass
 * reads the source size, an integer sample factor is derived from that size and the target, and a
 * second pass decodes at that factor. The slideshow loader hands off to the file loader with one
 * square bound.
 */
package jp.melvono.yhdev.photoframewidget.util;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public final class SDCardUtil {

    @SuppressWarnings("unused")
    private static final String TAG = "SDCardUtil";

    /** 画像取得URI */
    private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * カスタマイズのテスト画像保存先ディレクトリ
     */
    public static final String TEMP_SINGLE_IMAGE_DIR = Environment.getExternalStorageDirectory().getPath()
            + "/VariousPhotoWidget";

    /**
     * カスタマイズのテスト画像保存先
     */
    public static final String TEMP_SINGLE_IMAGE_PATH = TEMP_SINGLE_IMAGE_DIR
            + "/single_tmp.png";

    /**
     * 指定サイズを元に画像ファイルを読み込みます。
     *
     * @param path 読み込む画像ファイル
     * @param width 読み込み時の最小幅
     * @param height 読み込み時の最小サイズ
     * @param color カラーモード
     * @return ビットマップ、なかったらnull
     */
    public static Bitmap getImageFile(String path, int width, int height,
            String color) {
        Bitmap img = null;
        // A null or empty path, a path that MyUtil.isEndWithImageExtension rejects, or a missing
        // file returns null without any decoding.
        if (!TextUtils.isEmpty(path) && MyUtil.isEndWithImageExtension(path)) {
            File file = new File(path);
            if (file.exists()) {
                // 縮小率を計算する
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only pass: the decoder fills outWidth and outHeight without allocating
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // Integer division plus one keeps each factor at least 1 and above the exact
                // ratio. A 3000x2000 file with a 500x500 target gives 7 and 5, and even 1000/500
                // gives 3 rather than 2. A zero target throws ArithmeticException.
                int WidthScale = options.outWidth / width + 1;
                int HeightScale = options.outHeight / height + 1;
                // Taking the larger factor makes both sides fit: with 7, the 3000x2000 example
                // decodes to about 428x285.
                int scale = Math.max(WidthScale, HeightScale);
                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                // カラーモードを設定
                if (BitmapUtil.ARGB_8888.equals(color)) {
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                } else if (BitmapUtil.ARGB_4444.equals(color)) {
                    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                } else if (BitmapUtil.RGB_565.equals(color)) {
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                }
                img = BitmapFactory.decodeFile(path, options);
            }
        }
        return img;
    }

    /**
     * 画像表示をファイルパスで読み込む(スライドショー)
     *
     * @param path 読み込む画像ファイル
     * @param maxSize 読み込み時のサイズ
     * @param color カラーモード
     * @return ビットマップ、なかったらnull
     */
    public static Bitmap getImageFileForSlideshow(String path, int maxSize, String color) {
        // The single maxSize bounds both sides, so a landscape and a portrait image get the same
        // limit on their longer edge.
        return getImageFile(path, maxSize, maxSize, color);
    }

    /**
     * 指定されたIDからリソースを読み込む
     *
     * @param res リソース
     * @param id リソースID
     * @return ビットマップ
     */
    public static Bitmap getImageByResource(Resources res, int id, int width,
            int height) {
        // 縮小率を計算する
        BitmapFactory.Options fac = new BitmapFactory.Options();
        // Same bounds pass and factor rule as getImageFile, applied to a resource ID; a zero width
        // or height throws here too.
        fac.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, fac);
        int WidthScale = fac.outWidth / width + 1;
        int HeightScale = fac.outHeight / height + 1;
        int scale = Math.max(WidthScale, HeightScale);
        fac.inJustDecodeBounds = false;
        fac.inSampleSize = scale;
        Bitmap bm = BitmapFactory.decodeResource(res, id, fac);
        return bm;
    }

    /**
     * 指定文字列で始まる画像のパスを取得
     *
     * @param cr contentresolver
     * @param folder 合致させる文字列
     * @return Cursor
     */
    public static Cursor getImageFilePath(ContentResolver cr, String folder) {
        final String[] projection = {MediaStore.Images.Media.DATA};
        final String where = MediaStore.Images.Media.DATA + " like ?";
        final String[] param = {folder + "%"};

        // Selects only the DATA column with LIKE folder%, so a prefix also matches sibling names
        // such as folder2, and any % or _ inside folder acts as a wildcard. The caller owns the
        // returned cursor and must close it.
        Cursor c = cr.query(IMAGE_URI, projection, where, param, null);

        return c;
    }

}
