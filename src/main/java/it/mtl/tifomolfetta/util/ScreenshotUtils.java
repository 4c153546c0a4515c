/*
 * Helpers for saving a view as an image. getScreenShot renders a laid-out view into an ARGB
 * bitmap. getMainDirectoryName gives the app-specific pictures directory. store writes a bitmap
 * there as a JPEG file.
 */
package it.mtl.tifomolfetta.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotUtils {

    // Draws the view into a bitmap; null when the view has no size yet
    public static Bitmap getScreenShot(View v) {
        // Bitmap.createBitmap throws on a zero width or height, so a view that has not been laid
        // out yields null, and callers must check for it.
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    // The app's own pictures folder, created when missing
    public static File getMainDirectoryName(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, and that null is
        // passed on to the caller.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File store(Bitmap bm, String fileName, File saveFilePath) {
        File file = new File(saveFilePath, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality is 85 on the 0 to 100 scale. The try-with-resources closes the stream
            // even when compress fails.
            bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            Log.e("ScreenshotUtils", "Screenshot not saved", e);
        }
        // The File is returned even after an IOException, so callers cannot rely on it existing or
        // being complete.
        return file;
    }
}
