/*
 * Installs a downloaded set of engine native libraries by copying the .so files from the download
 * root into filesDir/neox_lib_new. It sets m_need_use_new_so when libclient.so is in place and
 * NativeLibararyLoader reports the class loader as patched. HookPackageManagerHelper writes the
 * "lastMsg" preference as a marker during activity creation. If that marker is non-empty, the last
 * attempt did not finish, so the local folder is wiped instead of installed. Every path ends by
 * saving the loader state and its error lines under "isClassLoaderHacked" and "msg".
 */
package com.netease.harrypotter.tw;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class HookClassLoaderHelper {
  public static boolean m_need_use_new_so = false;
  /**
   * This folder name is used both under filesDir and under the download root.
   */
  public static final String m_patched_engine_so_path = "neox_lib_new";

  private Context m_client_context = null;
  private String m_neox_root = "";

  /**
   * The context and root are stored first, because getNeoxPatchLibPath and
   * getNeoxDownloadedLibPath read them; calling those methods earlier would use a null context.
   */
  public void installDownloadedSo(Context context, String neoxRoot) {
    m_client_context = context;
    m_neox_root = neoxRoot;

    final SharedPreferences sp = m_client_context.getSharedPreferences("neox_native_lib_loader", Context.MODE_PRIVATE);

    try {
      File so_path = new File(getNeoxPatchLibPath());
      if (!so_path.exists()) {
        so_path.mkdirs();
      }
      String lastMsg = sp.getString("lastMsg", "");
      // A non-empty marker means the previous run stopped between logging a step and reporting
      // success.
      if (!lastMsg.isEmpty()) {
        // clean invalid so install package
        Launcher.removeDirectory(so_path.getPath());
        so_path.mkdirs();
      } else {
        // The ABI libraries go in first, so downloaded files with the same names replace them,
        // since copySoFolder deletes an existing target before copying.
        NativeLibararyLoader.installNavitveLibraryABI(m_client_context, so_path.getPath());

        String src_path_name = getNeoxDownloadedLibPath();
        copySoFolder(new File(src_path_name), so_path);
        // Only libclient.so is removed from the download folder after copying, so the other
        // downloaded .so files stay there.
        Launcher.removeFile(src_path_name + "/libclient.so");

        File local_patch_so = new File(so_path, "libclient.so");
        if (NativeLibararyLoader.isClassLoaderHacked && local_patch_so.exists()) {
          // local patch file avaiable
          HookClassLoaderHelper.m_need_use_new_so = true;
        }
      }
    } catch (Throwable t) {
      // onThrowable may rethrow; in that case the state is still saved before the throwable
      // propagates.
      try {
        NativeLibararyLoader.onThrowable(t);
      } catch (Throwable recordFailure) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isClassLoaderHacked", NativeLibararyLoader.isClassLoaderHacked);
        StringBuilder builder = new StringBuilder();
        builder.append("neox_native_lib_loader_" + String.valueOf(NativeLibararyLoader.isClassLoaderHacked));
        for (String line: NativeLibararyLoader.errorMsg) {
          builder.append("\n");
          builder.append(line);
        }
        editor.putString("msg", builder.toString());
        editor.commit();
        throw recordFailure;
      }

      // After a handled failure the state is saved and the method returns, leaving
      // m_need_use_new_so unchanged.
      SharedPreferences.Editor editor = sp.edit();
      editor.putBoolean("isClassLoaderHacked", NativeLibararyLoader.isClassLoaderHacked);
      StringBuilder builder = new StringBuilder();
      builder.append("neox_native_lib_loader_" + String.valueOf(NativeLibararyLoader.isClassLoaderHacked));
      for (String line: NativeLibararyLoader.errorMsg) {
        builder.append("\n");
        builder.append(line);
      }
      editor.putString("msg", builder.toString());
      editor.commit();

      return;
    }

    // The normal path records the same state as the failure paths.
    SharedPreferences.Editor editor = sp.edit();
    editor.putBoolean("isClassLoaderHacked", NativeLibararyLoader.isClassLoaderHacked);
    StringBuilder builder = new StringBuilder();
    builder.append("neox_native_lib_loader_" + String.valueOf(NativeLibararyLoader.isClassLoaderHacked));
    for (String line: NativeLibararyLoader.errorMsg) {
      builder.append("\n");
      builder.append(line);
    }
    editor.putString("msg", builder.toString());
    editor.commit();
  }

  /**
   * Copies only the top-level .so files. It returns without copying if either folder is missing or
   * is not a directory, or if the source folder is empty.
   */
  private void copySoFolder(File source_folder, File folder_to_copy_to) {
    if (!folder_to_copy_to.exists() || !folder_to_copy_to.isDirectory())
      return;
    if (!source_folder.exists() || !source_folder.isDirectory())
      return;
    File[] listFiles = source_folder.listFiles();
    if (listFiles == null || listFiles.length == 0) {
      return;
    }

    for (File f : listFiles) {
      String name = f.getName();
      if (!name.endsWith(".so"))
        continue;
      File to_copy = new File(folder_to_copy_to, name);
      if (to_copy.exists())
        to_copy.delete();
      FileChannel inChannel = null;
      FileChannel outChannel = null;

      try {
        inChannel = new FileInputStream(f).getChannel();
        outChannel = new FileOutputStream(to_copy).getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
      } catch (IOException e) {
        Log.e("NeoXDevice", "failed to copy so file " + name);
        e.printStackTrace();
        // A failed copy deletes the partial target so that no truncated library is left behind.
        to_copy.delete();
      } finally {
        try {
          if (inChannel != null)
            inChannel.close();
          if (outChannel != null)
            outChannel.close();
        } catch (IOException e) { }
      }
    }
  }

  public String getNeoxPatchLibPath() {
    return new File(m_client_context.getFilesDir(), m_patched_engine_so_path).getPath();
  }

  private String getNeoxDownloadedLibPath() {
    return new File(m_neox_root, m_patched_engine_so_path).getPath();
  }
}
