package com.weldavia;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the photo that Home hands over: the file at selectedImagePath, or imageUri where the path
 * is null.
 */
public class Editor extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("selectedImagePath");
		ImageView photo = new ImageView(this);
		// The path wins whenever both extras are given. A path to a missing file shows nothing and
		// does not fall back to imageUri.
		photo.setImageURI(path != null ? Uri.fromFile(new File(path)) : (Uri) getIntent().getParcelableExtra("imageUri"));
		setContentView(photo);
	}
}
