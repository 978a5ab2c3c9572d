/*
 * Wraps the process's package manager interface in a dynamic proxy so that the activity info it
 * returns points native libraries at the neox_lib_new folder under the app's files directory.
 * hookPMS installs the proxy in two places: the ActivityThread sPackageManager field and the mPM
 * field of the context's PackageManager. invoke forwards every call to the original object and
 * changes only the results of getActivityInfo.
 */
package com.netease.harrypotter.tw;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class FakePackageManagerForNative implements InvocationHandler {
  private Context context;
  private Object pm;

  public FakePackageManagerForNative(Context context, Object base) {
    this.context = context;
    this.pm = base;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    // Each call is passed to the original object first, and errors thrown there reach the caller
    // wrapped in InvocationTargetException.
    Object result = method.invoke(pm, args);

    if ("getActivityInfo".equals(method.getName())) {
      ActivityInfo ai = (ActivityInfo) result;
      // This points at the same filesDir/neox_lib_new folder that HookClassLoaderHelper copies the
      // .so files into.
      ai.applicationInfo.nativeLibraryDir = new File(context.getFilesDir(),
          HookClassLoaderHelper.m_patched_engine_so_path).getPath();
      result = ai;
    }

    return result;
  }

  public static void hookPMS(Context baseContext) throws Throwable {

    Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
    Object activityThread = activityThreadClass.getDeclaredMethod("currentActivityThread").invoke(null);
    // The fields are reached by reflection because ActivityThread and IPackageManager are hidden
    // framework classes.
    Field packageManagerField = activityThreadClass.getDeclaredField("sPackageManager");
    packageManagerField.setAccessible(true);
    Object packageManager = packageManagerField.get(activityThread);

    Class<?> packageManagerInterface;
    packageManagerInterface = Class.forName("android.content.pm.IPackageManager");

    Object proxy = Proxy.newProxyInstance(packageManagerInterface.getClassLoader(),
                                          new Class<?>[]{packageManagerInterface},
                                          new FakePackageManagerForNative(baseContext, packageManager));

    // Both references must be swapped, because the context's PackageManager keeps its own cached
    // mPM apart from the ActivityThread field.
    packageManagerField.set(activityThread, proxy);
    PackageManager pm = baseContext.getPackageManager();
    Field mPMField = pm.getClass().getDeclaredField("mPM");
    mPMField.setAccessible(true);
    mPMField.set(pm, proxy);
  }
}
