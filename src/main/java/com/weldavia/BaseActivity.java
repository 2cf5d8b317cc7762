package com.weldavia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.URLUtil;

public class BaseActivity extends Activity {

	Context context;
	int requestCode;

	public boolean hasCamera(Context ctx) {
		return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/**
	 * Asks the system to pick an image; the result comes back to onActivityResult with request
	 * code 1.
	 */
	public void openGallery(Context ctx) {
		// Request code 1 marks the gallery's result in onActivityResult; the camera's request uses
		// 0, so the two codes must stay apart.
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
	}

	/**
	 * The file path of a picked image: a file Uri's path, else the MediaStore data column of a
	 * content Uri, or null where the provider has none.
	 */
	public String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = {MediaStore.Images.Media.DATA};
		// Only the data column is asked for. The cursor is closed in finally even when reading it
		// throws.
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty cursor gives null, as does a row whose data column holds null.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
		} finally {
			cursor.close();
		}
	}

	public boolean checkIfImageIsURL(String path) {
		return URLUtil.isNetworkUrl(path);
	}
}
