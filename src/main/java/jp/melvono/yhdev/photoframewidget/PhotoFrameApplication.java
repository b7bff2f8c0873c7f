package jp.melvono.yhdev.photoframewidget;

import android.app.Application;

/**
 * The app's process start: installs the crash handler once, before any screen, widget or service
 * of the app runs.
 */
public class PhotoFrameApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		MyUncatchException.setup();
	}
}
