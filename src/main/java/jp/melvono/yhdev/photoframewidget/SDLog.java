/*
 * Holds the path of a Log.txt file in a PhotoFrameWidget folder on external storage and a
 * month/day time stamp format, along with an enable flag set to false and a puta entry point that
 * takes one log string.
 */
package jp.melvono.yhdev.photoframewidget;

import android.os.Environment;

import java.text.SimpleDateFormat;

public final class SDLog {

	private static final String APP_NAME = "PhotoFrameWidget";
	private static final String SAVE_DIR = Environment
			.getExternalStorageDirectory().toString()
			+ "/" + APP_NAME;
	private static final String LOG_FILE = SAVE_DIR + "/" + "Log.txt";
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"(MM/dd hh:mm:ss.SSS)");

	private static final boolean enable = false;

	public static final void puta(final String log) {
	}

}
