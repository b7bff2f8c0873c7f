/*
 * Stand-in for Android's media store (the provider behind
 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI, authority "media"), which is part of the host and
 * missing under Robolectric. It answers the app's one query (projection _data, selection
 * "_data like ?") from the image files that really lie under external storage at the time of the
 * query. The tests and the start register it. See README.md, "Stand-ins".
 */
package jp.melvono.yhdev.photoframewidget.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;

public class MediaStoreStandIn extends ContentProvider {

	/** Registers the stand-in under the media store's authority. */
	public static void register() {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Rows of _data (absolute paths) of the image files whose path is like selectionArgs[0]. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		collect(Environment.getExternalStorageDirectory(), like(selectionArgs[0]), c);
		return c;
	}

	private static void collect(File dir, Pattern like, MatrixCursor c) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String path = f.getAbsolutePath();
			if (f.isDirectory()) {
				collect(f, like, c);
			} else if (isImage(f.getName()) && like.matcher(path).matches()) {
				c.addRow(new Object[] { path });
			}
		}
	}

	private static boolean isImage(String name) {
		String type = URLConnection.guessContentTypeFromName(name);
		return type != null && type.startsWith("image/");
	}

	/** SQL LIKE as SQLite reads it: % any run, _ any one character, ASCII case ignored. */
	private static Pattern like(String pattern) {
		StringBuilder re = new StringBuilder();
		for (char ch : pattern.toCharArray()) {
			if (ch == '%') {
				re.append(".*");
			} else if (ch == '_') {
				re.append('.');
			} else {
				re.append(Pattern.quote(String.valueOf(ch)));
			}
		}
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only stand-in");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only stand-in");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only stand-in");
	}
}
