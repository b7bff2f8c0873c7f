/*
 * Shows a bitmap on a SurfaceView scaled to the surface width, to preview a color-matrix filter
 * for hue, saturation and brightness edits. surfaceChanged stores the holder and the scale, then
 * draws without a filter. drawImage redraws with a filter, and getImage burns a filter into the
 * source bitmap. drawImage needs surfaceChanged to have run first, because holder is only set
 * there.
 */
package jp.melvono.yhdev.photoframewidget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 色味、鮮やかさ、明るさの調整用ビュー
 */
public class ContrastView extends SurfaceView implements SurfaceHolder.Callback {

    /** サフェースホルダ */
    private SurfaceHolder holder;

    /** 描画用ペイント */
    private Paint paint;

    /** 元画像 */
    private Bitmap bmp = null;

    /** 表示スケール */
    private float scale = 1;

    /**
     * 編集するbitmapを渡します。
     *
     * @param context コンテキスト
     * @param bmap bitmap
     */
    public ContrastView(Context context, Bitmap bmap) {
        super(context);
        bmp = bmap;
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        paint = new Paint();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.holder = holder;
        // Width alone sets the scale, which is applied to both axes. A 1440-wide bitmap on a
        // 720-wide surface gives 0.5, and any height mismatch is cropped or left black.
        scale = (float) width / (float) bmp.getWidth();

        drawImage(null);
    }

    /**
     * 画像を表示する
     */
    public void drawImage(ColorMatrixColorFilter cmxf) {
        // lockCanvas can return null while the surface is not ready; the frame is then skipped.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(Color.rgb(200, 0, 0));
            paint.setColorFilter(cmxf);
            canvas.drawColor(Color.BLACK);
            canvas.scale(scale, scale);
            canvas.drawBitmap(bmp, 0, 0, paint);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * 加工したイメージbitmapの引き出し
     * @param cmxf 明るさ、色味加工
     * @return 加工後bitmap
     */
    public Bitmap getImage(ColorMatrixColorFilter cmxf) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(200, 0, 0));
        paint.setColorFilter(cmxf);
        // Draws the bitmap onto itself, so the filter changes bmp in place and later previews
        // start from the filtered pixels. Canvas requires bmp to be mutable.
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bmp, 0, 0, paint);
        return bmp;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
