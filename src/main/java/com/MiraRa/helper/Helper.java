package com.MiraRa.helper;

import android.os.Environment;

import java.io.File;

public class Helper {

    /**
     * A new file for the camera to write into: a .jpg in the public Pictures folder, which is made
     * if missing, named by the time so that each photo gets its own.
     */
    public static File createImageFile() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result is not checked; false also comes back when the folder already exists.
        pictures.mkdirs();
        return new File(pictures, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
