package com.dev.fileread;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the download SDK's file reader (outside code that can't be had). copy puts a copy of the files that
 * the app holds (its files dir, top level) in the cache dir's "fileread"; show lists those copies in a dialog.
 */
public class DownFileReader {
    private static File dir(Context context) {
        return new File(context.getCacheDir(), "fileread");
    }

    public static void copy(Context context) {
        File[] files = context.getFilesDir().listFiles(File::isFile);
        dir(context).mkdirs();
        for (File file : files == null ? new File[0] : files) {
            try {
                Files.copy(file.toPath(), new File(dir(context), file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                android.util.Log.e("DownFileReader", "copy " + file + ": " + e);
            }
        }
    }

    public static void show(Context context, DialogInterface.OnDismissListener onDismiss) {
        String[] names = dir(context).list();
        new AlertDialog.Builder(context)
                .setTitle("Files")
                .setItems(names == null ? new String[0] : names, null)
                .setOnDismissListener(onDismiss)
                .show();
    }
}
