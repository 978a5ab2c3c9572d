/*
 * Adds a given directory to the native-library search path of the app's class loader by rewriting
 * the loader's internal fields through reflection. installNavitveLibraryABI checks that the
 * directory and the loader exist, then calls installNativeLibraryPath. That method picks a
 * strategy class by API level and, for the two newest strategies, falls back one level if the
 * newer one throws. Every message from onError and onInfo is logged and also appended to the
 * static errorMsg list, which keeps a running record of how the install went.
 */
package com.netease.harrypotter.tw;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NativeLibararyLoader {

    // 安装状态
    public static volatile Boolean isClassLoaderHacked = false;
    /**
     * Collects info messages as well as errors, in the order they were logged. Nothing in this
     * class ever clears it.
     */
    public static volatile ArrayList<String> errorMsg = new ArrayList<>();

    /**
     * The message is run through String.format only when arguments are passed. A message with no
     * arguments is stored exactly as given, even if it contains a % sign.
     */
    public static void onError(String msg, Object... args) {
        String m = msg;
        if( args!=null && args.length > 0 ) {
            m = String.format(msg, args);
        }
        Log.e(TAG, m);

        errorMsg.add(m);
    }

    public static void onInfo(String msg){
        Log.i(TAG, msg);
        errorMsg.add(msg);
    }

    /**
     * Returns the full stack trace as text, so it can be stored in errorMsg as a single entry.
     */
    public static String printThrowable(Throwable tr) {
        StringWriter sw = new StringWriter();
        tr.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static void onThrowable(Throwable tr) {
        onError(printThrowable(tr));
    }

    private static final String TAG = "NativeLibararyLoader";

    public static void installNavitveLibraryABI(Context context, String nativeBinaryDir) {

        File nativeBinaryFile = new File(nativeBinaryDir);
        // Checked before the class loader is touched, so a missing directory leaves the loader
        // unchanged and isClassLoaderHacked false.
        if( !nativeBinaryFile.exists() ) {
            onError("soDir is not exist, path: %s", new Object[]{nativeBinaryFile.getPath()});
            return;
        }

        // 获取classLoader
        ClassLoader cl = context.getClassLoader();
        if( cl == null ) {
            onError( "classloader is null" );
            return;
        }

        // do hack
        onInfo("before hack classloader:" + cl.toString());
        // Any failure inside a strategy, including a failed fallback, is caught here and logged.
        // The method never throws to its caller.
        try {
            installNativeLibraryPath(cl, nativeBinaryFile);
            // Set whenever installNativeLibraryPath returns without throwing.
            isClassLoaderHacked = true;
        } catch (Throwable e) {
            onError("installNativeLibraryPath fail: %s", printThrowable(e));
        }
        onInfo("after hack classloader:" + cl.toString());
    }

    private static void installNativeLibraryPath(ClassLoader classLoader, File folder) throws Throwable {
        if (folder == null || !folder.exists()) {
            onError("installNativeLibraryPath, folder %s is illegal", folder);
            return;
        }
        // Uses the V25 strategy on API levels above 25, and also on an API 25 preview build
        // (PREVIEW_SDK_INT not 0). Regular API 25 builds go to the M branch instead.
        if ((android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1 && android.os.Build.VERSION.PREVIEW_SDK_INT != 0) || android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
            try {
                V25.install(classLoader, folder);
            } catch (Throwable throwable) {
                // install fail, try to treat it as v23
                onError("installNativeLibraryPath, v25 fail, sdk: %d, error: %s, try to fallback to V23", android.os.Build.VERSION.SDK_INT, printThrowable(throwable));
                // If the fallback also throws, the exception propagates to
                // installNavitveLibraryABI, which logs it.
                V23.install(classLoader, folder);
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                V23.install(classLoader, folder);
            } catch (Throwable throwable) {
                // install fail, try to treat it as v14
                onError("installNativeLibraryPath, v23 fail, sdk: %d, error: %s, try to fallback to V14", android.os.Build.VERSION.SDK_INT, printThrowable(throwable));
                V14.install(classLoader, folder);
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Below API 23 there is no fallback, so a failure here propagates directly.
            V14.install(classLoader, folder);
        } else {
            V4.install(classLoader, folder);
        }
    }

    /**
     * Rebuilds the loader's DexPathList native entries with the directory placed first, using the
     * one-argument makePathElements.
     */
    private static final class V25 {

        private static void install(ClassLoader classLoader, File folder) throws Throwable {
            Field pathListField = ShareReflectUtil.findField(classLoader, "pathList");
            Object dexPathList = pathListField.get(classLoader);
            Field nativeLibraryDirectories;

            nativeLibraryDirectories = ShareReflectUtil.findField(dexPathList, "nativeLibraryDirectories");
            List<File> libDirs = (List<File>) nativeLibraryDirectories.get(dexPathList);
            // Removing the folder before adding it at index 0 moves it to the front without
            // creating a duplicate if it is already listed. This list is modified in place.
            libDirs.remove(folder);
            libDirs.add(0, folder);

            Field systemNativeLibraryDirectories =
                    ShareReflectUtil.findField(dexPathList, "systemNativeLibraryDirectories");

            List<File> systemLibDirs = (List<File>) systemNativeLibraryDirectories.get(dexPathList);

            Method makeElements = ShareReflectUtil.findMethod(dexPathList, "makePathElements", List.class);
            // The app directories, now with the new folder first, are placed ahead of the system
            // directories. The elements built from this list replace nativeLibraryPathElements, so
            // the folder is searched first.
            List<File> allDirs = new ArrayList<>(libDirs);
            allDirs.addAll(systemLibDirs);
            Object[] elements = (Object[]) makeElements.invoke(dexPathList, allDirs);
            Field nativeLibraryPathElements = ShareReflectUtil.findField(dexPathList, "nativeLibraryPathElements");
            nativeLibraryPathElements.setAccessible(true);
            nativeLibraryPathElements.set(dexPathList, elements);
        }
    }

    /**
     * Follows the same steps as V25 but calls the three-argument makePathElements, passing null
     * for the File argument and a fresh list to collect suppressed IOExceptions. That list is not
     * checked afterwards.
     */
    private static final class V23 {

        private static void install(ClassLoader classLoader, File folder) throws Throwable {
            Field pathListField = ShareReflectUtil.findField(classLoader, "pathList");
            Object dexPathList = pathListField.get(classLoader);
            Field nativeLibraryDirectories;

            nativeLibraryDirectories = ShareReflectUtil.findField(dexPathList, "nativeLibraryDirectories");
            List<File> libDirs = (List<File>) nativeLibraryDirectories.get(dexPathList);
            libDirs.remove(folder);
            libDirs.add(0, folder);

            Field systemNativeLibraryDirectories =
                    ShareReflectUtil.findField(dexPathList, "systemNativeLibraryDirectories");

            List<File> systemLibDirs = (List<File>) systemNativeLibraryDirectories.get(dexPathList);

            Method makeElements = ShareReflectUtil.findMethod(dexPathList, "makePathElements", List.class, File.class,
                    List.class);
            ArrayList<IOException> suppressedExceptions = new ArrayList<>();
            List<File> allDirs = new ArrayList<>(libDirs);
            allDirs.addAll(systemLibDirs);
            Object[] elements = (Object[]) makeElements.invoke(dexPathList, allDirs, null, suppressedExceptions);
            Field nativeLibraryPathElements = ShareReflectUtil.findField(dexPathList, "nativeLibraryPathElements");
            nativeLibraryPathElements.setAccessible(true);
            nativeLibraryPathElements.set(dexPathList, elements);

        }
    }

    /**
     * Only the nativeLibraryDirectories array is extended, with the folder as the single new
     * entry. The entry's position is decided by ShareReflectUtil.expandFieldArray.
     */
    private static final class V14 {

        private static void install(ClassLoader classLoader, File folder) throws Throwable {
            Field pathListField = ShareReflectUtil.findField(classLoader, "pathList");
            Object dexPathList = pathListField.get(classLoader);
            ShareReflectUtil.expandFieldArray(dexPathList, "nativeLibraryDirectories", new File[]{folder});
        }
    }

    /**
     * Works on the loader's own fields instead of a DexPathList. The folder is appended to the end
     * of the colon-separated libPath string but inserted at the front of the libraryPathElements
     * list. For example, a libPath of "/a" with folder "/b" becomes "/a:/b", while the list gains
     * "/b" at index 0.
     */
    private static final class V4 {

        private static void install(ClassLoader classLoader, File folder) throws Throwable {
            String folderPath = folder.getPath();
            Field libPathField = ShareReflectUtil.findField(classLoader, "libPath");
            StringBuilder libPath = new StringBuilder((String) libPathField.get(classLoader));
            libPath.append(':').append(folderPath);
            libPathField.set(classLoader, libPath.toString());
            Field libraryPathElementsFields = ShareReflectUtil.findField(classLoader, "libraryPathElements");
            List<String> libraryPathElements = (List<String>) libraryPathElementsFields.get(classLoader);
            libraryPathElements.add(0, folderPath);
            // Writes back the same list object that was modified in place above.
            libraryPathElementsFields.set(classLoader, libraryPathElements);
        }
    }
}
