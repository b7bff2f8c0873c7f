/*
 * Lets the user adjust the saturation, contrast and brightness of a bitmap passed in the launching
 * intent, then returns the adjusted bitmap. onCreate makes a mutable copy of the input and hands
 * it to a ContrastView. It then wires three seek bars; each rewrites one of three ColorMatrix
 * fields and rebuilds the combined matrix in concat from all three. On every bar change the view
 * redraws with a filter made from concat. OK asks the view for an image with that same filter and
 * returns it under the same extra key. The result stays RESULT_CANCELED unless OK is pressed,
 * including when no intent or bitmap arrives.
 */
package jp.melvono.yhdev.photoframewidget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import jp.melvono.yhdev.photoframewidget.util.BitmapUtil;
import jp.melvono.yhdev.photoframewidget.view.ContrastView;

public class ContrastActivity extends Activity {

	// Intent Extragr Value
	public static final String EXTRA_CHANGE_CONTRAST_IMAGE
		= "_extra_change_contrast";

	/**
	 * Int extra that decides how the copy's pixel format is chosen; only EXTRA_VALUE_REGIST_MODE
	 * switches to the user-frame preference.
	 */
	public static final String EXTRA_RUN_FROM_REGISTER_MODE
		= "_extra_run_from_mode";

	public static final int EXTRA_VALUE_REGIST_MODE
		= 1111;
	
	private ContrastView view;

	/**
	 * One matrix per bar plus their product. A new ColorMatrix is the identity, so bars not yet
	 * moved leave the image unchanged.
	 */
	private ColorMatrix cont, sat, bright, concat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set first so that every early finish below reports a cancel.
		setResult(RESULT_CANCELED);
		Intent i = getIntent();

		if (i == null) {
			finish();
		} else {

			Bitmap b = null;
			if (i != null) {
				b = i.getParcelableExtra(EXTRA_CHANGE_CONTRAST_IMAGE);
			}
			if (b == null) {
				finish();
			} else {
				setContentView(R.layout.contrast_change_layout);
				Bitmap d = null;
				int from = i.getIntExtra(EXTRA_RUN_FROM_REGISTER_MODE
						, -1);
				
				// In register mode the copy's config comes from the stored user-frame preference,
				// with ARGB_8888 used for any unknown value. Otherwise the input's own config is
				// kept. Both copies are mutable.
				if (from == EXTRA_VALUE_REGIST_MODE) {

					ImageQualityPreference qp
						= new ImageQualityPreference(
								getApplicationContext());
					String color = qp.getArgbUserframe();
					if (BitmapUtil.ARGB_8888.equals(color)) {
						d = b.copy(Bitmap.Config.ARGB_8888, true);
					} else if (BitmapUtil.ARGB_4444.equals(color)) {
						d = b.copy(Bitmap.Config.ARGB_4444, true);
					} else if (BitmapUtil.RGB_565.equals(color)) {
						d = b.copy(Bitmap.Config.RGB_565, true);
					} else {
						d = b.copy(Bitmap.Config.ARGB_8888, true);
					}
					
				} else {
					d = b.copy(b.getConfig(), true);
				}

				if (b != null) {
					// The input is recycled once it has been copied; from here on only d is drawn
					// and returned.
					b.recycle();
					b = null;
					System.gc();
				}

				view = new ContrastView(getApplicationContext(), d);

				cont = new ColorMatrix();
				sat = new ColorMatrix();
				concat = new ColorMatrix();
				bright = new ColorMatrix();

				FrameLayout ff = (FrameLayout)
					findViewById(R.id.preview_image_frame);
				ff.addView(view);

				SeekBar satBar = (SeekBar) findViewById(R.id.satBar);
				satBar
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

							public void onProgressChanged(SeekBar seekBar
									, int progress, boolean fromUser) {

								float rl = 0.212671f;
								float gl = 0.71516f;
								float bl = 0.072169f;
								// Progress 50 gives sf 1 and nf 0, which leaves the identity
								// matrix. Progress 0 gives sf 0, so every output channel becomes
								// the same weighted sum 0.212671r + 0.71516g + 0.072169b, a grey
								// image. Higher progress pushes each channel away from that grey.
								float sf = progress / 50.0f;
								float nf = 1.0f - sf;
								float nr = rl * nf;
								float ng = gl * nf;
								float nb = bl * nf;

								sat.set(new float[] { nr + sf, ng, nb, 0,
										0, nr, ng + sf, nb, 0, 0, nr, ng,
										nb + sf, 0, 0, 0, 0, 0, 1, 0 });

								// postConcat applies its argument after what concat already holds,
								// so starting from identity the order is saturation, then
								// contrast, then brightness. Every listener rebuilds the product
								// the same way, so the two untouched matrices keep their last
								// setting.
								concat.reset();
								concat.postConcat(sat);
								concat.postConcat(cont);
								concat.postConcat(bright);

								view
										.drawImage(new ColorMatrixColorFilter(
												concat));

							}

							public void onStartTrackingTouch(SeekBar seekBar) {

							}

							public void onStopTrackingTouch(SeekBar seekBar) {

							}
						});

				SeekBar contBar = (SeekBar) findViewById(R.id.contrastBar);
				contBar
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

							public void onProgressChanged(SeekBar seekBar
									, int progress, boolean fromUser) {

								// Progress 50 gives scale 1 and offset 0. Progress 100 gives scale
								// 2 and offset -127.5, so mid grey 127.5 stays at 2*127.5 - 127.5
								// = 127.5 while darker and lighter values spread away from it.
								float scale = progress / 50.0f;
								float trans = (0.5f - 0.5f * scale) * 255.0f;
								cont.set(new float[] { scale, 0, 0, 0, trans,
										0, scale, 0, 0, trans, 0, 0, scale, 0,
										trans, 0, 0, 0, 1, 0 });

								concat.reset();
								concat.postConcat(sat);
								concat.postConcat(cont);
								concat.postConcat(bright);

								view
										.drawImage(new ColorMatrixColorFilter(
												concat));
							}

							public void onStartTrackingTouch(SeekBar seekBar) {

							}

							public void onStopTrackingTouch(SeekBar seekBar) {

							}
						});

				SeekBar brightBar = (SeekBar) findViewById(R.id.brightnessBar);
				brightBar
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

							public void onProgressChanged(SeekBar seekBar
									, int progress, boolean fromUser) {

								// Offset added to every colour channel: progress 50 gives 0,
								// progress 0 gives -127.5 and progress 100 gives +127.5.
								float bf = (progress / 50.0f);
								float bnf = 0.5f * bf - 0.5f;
								float b = bnf * 255.0f;

								bright.set(new float[] { 1, 0, 0, 0, b, 0, 1,
										0, 0, b, 0, 0, 1, 0, b, 0, 0, 0, 1, 0 });

								concat.reset();
								concat.postConcat(sat);
								concat.postConcat(cont);
								concat.postConcat(bright);

								view
										.drawImage(new ColorMatrixColorFilter(
												concat));
							}

							public void onStartTrackingTouch(SeekBar seekBar) {

							}

							public void onStopTrackingTouch(SeekBar seekBar) {

							}
						});

				// OK button Listener
				Button okButton = (Button) findViewById(R.id.ok_button);
				okButton.setOnClickListener(new Button.OnClickListener() {

					public void onClick(View v) {

						System.gc();

						Intent result = new Intent();
						// The view produces the output bitmap with the current combined filter,
						// the same matrix state it last drew with.
						result
								.putExtra(EXTRA_CHANGE_CONTRAST_IMAGE, view
										.getImage(new ColorMatrixColorFilter(
												concat)));

						ContrastActivity.this.setResult(RESULT_OK, result);

						ContrastActivity.this.finish();
					}
				});

				// cancel button Listener
				Button cancelButton = (Button) findViewById(R.id.cancel_button);
				cancelButton.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {

						// Cancel returns an intent with no extras.
						Intent result = new Intent();

						ContrastActivity.this.setResult(RESULT_CANCELED, result);

						ContrastActivity.this.finish();
					}
				});

			}
		}
	}
}
