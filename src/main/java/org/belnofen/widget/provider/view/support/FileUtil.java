/*
 * Reads and writes whole files as UTF-8 text, and saves bitmaps as PNG.
 */
package org.belnofen.widget.provider.view.support;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    /**
     * Loads the entire file into memory; a missing file throws IOException.
     */
    public static String readStr(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Creates the file or replaces its whole content.
     */
    public static void writeStr(File file, String str) throws IOException {
        Files.write(file.toPath(), str.getBytes(StandardCharsets.UTF_8));
    }

    /** Saves the bitmap as PNG; false when it cannot be written. */
    public static boolean saveBitmap(File file, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect. The result is compress's
            // own, so an encoding failure also gives false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
