/*
 * Holds the path of a Log.txt file in a PhotoFrameWidget folder on external storage and a
 * month/day time stamp format, along with an enable flag set to false and a puta entry point that
 * takes one log string.
 */
package jp.melvono.yhdev.photoframewidget;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SDLog {

	private static final String APP_NAME = "PhotoFrameWidget";
	private static final String SAVE_DIR = Environment
			.getExternalStorageDirectory().toString()
			+ "/" + APP_NAME;
	private static final String LOG_FILE = SAVE_DIR + "/" + "Log.txt";
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"(MM/dd hh:mm:ss.SSS)");

	private static final boolean enable = false;

	/** Appends the time stamp and the log to LOG_FILE while enable is on; otherwise does nothing. */
	public static final void puta(final String log) {
		if (!enable) {
			return;
		}
		new File(SAVE_DIR).mkdirs();
		FileWriter fw = null;
		try {
			fw = new FileWriter(LOG_FILE, true);
			fw.write(sdf.format(new Date()) + " " + log + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
