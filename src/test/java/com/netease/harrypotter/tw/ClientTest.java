/*
 * Tests the engine activity Client and its base NeoXClient under Robolectric: lifecycle calls
 * reaching registered plug-ins, the engine's queries on the activity, and moving a downloaded
 * native library into a patch folder. The patch tests stage files under the app's files directory
 * and read the "neox_native_lib_loader" preferences, where the loader records messages. @Before
 * resets the static loader flags and the call log, because static state outlives each test.
 */
package com.netease.harrypotter.tw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.netease.neox.NativeInterface;
import com.netease.neox.NeoXClient;
import com.netease.neox.PluginBase;
import com.netease.ntunisdk.base.SdkMgr;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    /** Records the lifecycle calls it gets, in order. */
    static class Recorder extends PluginBase {
        /**
         * Lifecycle names in arrival order, so the assertions check order as well as presence.
         */
        final List<String> calls = new ArrayList<>();

        @Override public String getName() { return "recorder"; }
        @Override public void onCreate(Activity a, Bundle b) { calls.add("create"); }
        @Override public void onStart(Activity a) { calls.add("start"); }
        @Override public void onResume(Activity a) { calls.add("resume"); }
        @Override public void onPause(Activity a) { calls.add("pause"); }
        @Override public void onStop(Activity a) { calls.add("stop"); }
        @Override public void onDestroy(Activity a) { calls.add("destroy"); }
    }

    /** The start: Client launched as a launcher does (create, start, resume); prints what reached the engine. */
    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Client> controller = Robolectric.buildActivity(Client.class, launch);
        Recorder recorder = new Recorder();
        // Registered before create so that the recorder's onCreate is among the calls it sees.
        controller.get().registerPlugin(recorder);
        Client client = controller.create().start().resume().get();

        System.out.println("Client started: " + client.getComponentName().flattenToShortString()
            + ", lifecycle seen by the plug-ins: " + recorder.calls);
        // Prints only the first line of the message the library loader stored.
        System.out.println("Engine library patch: " + app.getSharedPreferences("neox_native_lib_loader", 0)
            .getString("msg", "").split("\n")[0]);
        System.out.println("Plug-ins registered:");
        // Every name listed here has to resolve to a plug-in; a missing one would throw here on
        // getClass.
        for (String name : new String[] {"neoxview", "ccmini", "camcapture", "cclive", "recorder"}) {
            System.out.println("  " + name + " -> " + client.getPlugin(name).getClass().getName()
                + (name.equals("recorder") ? " (this test's own, registered before create)" : ""));
        }
        System.out.println("UniSDK plug-ins hosted (by channel):");
        // Each channel name must be hosted by SdkMgr once the Client is running.
        for (String channel : new String[] {"musicbox", "visionwidget", "extend", "download"}) {
            System.out.println("  " + channel + " -> " + SdkMgr.getInst().getPlugin(channel).getClass().getName());
        }
        System.out.println("Calls that reached the engine (NativeInterface):");
        for (String call : NativeInterface.calls) {
            System.out.println("  " + call);
        }
        System.out.println("Data directory: " + client.getDataDirectory());

        assertEquals(List.of("create", "start", "resume"), recorder.calls);
        // Resuming the Client has to reach the engine as NativeOnResume[].
        assertTrue(NativeInterface.calls.contains("NativeOnResume[]"));
        // Not destroyed: Client's destroy goes on to Channel.on_destroy, which ends the process (System.exit).
        controller.pause().stop();
        assertEquals(List.of("create", "start", "resume", "pause", "stop"), recorder.calls);
    }

    /** The engine activity without the app's parts, whose destroy does not end the process. */
    public static class EngineOnly extends NeoXClient {
    }

    @Test
    public void destroyReachesThePlugins() {
        ActivityController<EngineOnly> controller = Robolectric.buildActivity(EngineOnly.class);
        Recorder recorder = new Recorder();
        controller.get().registerPlugin(recorder);
        // setup() covers create, start and resume, so the recorder sees all six callbacks in
        // lifecycle order.
        controller.setup().pause().stop().destroy();
        assertEquals(List.of("create", "start", "resume", "pause", "stop", "destroy"), recorder.calls);
    }

    @Before
    public void resetEngineState() {
        NativeInterface.calls.clear();
        // These static flags carry over between tests, so each test starts with no hacked loader,
        // no recorded errors and no pending patch.
        NativeLibararyLoader.isClassLoaderHacked = false;
        NativeLibararyLoader.errorMsg.clear();
        HookClassLoaderHelper.m_need_use_new_so = false;
    }

    @Test
    public void engineQueriesOnNeoXClient() {
        // Only create runs, which is enough for the directory, asset and version queries below.
        ActivityController<Client> controller = Robolectric.buildActivity(Client.class).create();
        Client client = controller.get();
        Application app = RuntimeEnvironment.getApplication();
        String external = app.getExternalFilesDir(null).getAbsolutePath() + "/neox";
        assertEquals(app.getFilesDir().getAbsolutePath() + "/neox", client.getDataDirectory()); // neox_root's pinned id
        // The app's app_name and the engine resources' app_name resolve to the same string.
        assertEquals(app.getString(R.string.app_name), app.getString(com.netease.neox.R.string.app_name));
        assertEquals(external, client.getExternalDataDirectory());
        assertEquals(external + "/Documents", client.getDocumentsDirectory());
        assertNull(client.getObbDirectory()); // Robolectric reports no OBB directory
        ShadowBuild.setRadioVersion("radio-1.2");
        assertEquals("radio-1.2", client.getBuildInfo(NeoXClient.BUILDINFO_RADIO));
        // A build-info index the method doesn't map answers "Unknown".
        assertEquals("Unknown", client.getBuildInfo(16));
        assertTrue(Arrays.asList(client.listAssetPaths("ux_widget")).contains("logo.png"));
        // A folder that isn't there gives null, not an empty array.
        assertNull(client.listAssetPaths("no_such_folder"));
        assertTrue(client.isAssetPathDirectory("ux_widget"));
        // A file inside the folder doesn't count as a directory.
        assertFalse(client.isAssetPathDirectory("ux_widget/logo.png"));
        assertEquals(Client.class.getPackage().getName(), client.getAppPackageName());
        assertEquals("1.0", client.getAppVersionName());
        assertEquals(1, client.getAppVersionCode());
        PluginBase extra = new Recorder();
        client.registerPlugin(extra);
        // getPlugin returns the registered instance itself and returns null for names that were
        // never registered.
        assertSame(extra, client.getPlugin("recorder"));
        assertNull(client.getPlugin("none"));
        client.terminate();
        // The looper is idled so that work terminate queued on the main thread has run before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.isFinishing());
    }

    @Test
    public void downloadedEngineLibraryIsInstalledIntoThePatchFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The staged library sits in neox/neox_lib_new under the files directory, the folder the
        // start looks in for a downloaded library.
        File downloaded = new File(app.getFilesDir(), "neox/neox_lib_new/libclient.so");
        downloaded.getParentFile().mkdirs();
        Files.write(downloaded.toPath(), new byte[] {0x7f, 'E', 'L', 'F'});

        Robolectric.buildActivity(Client.class).create().start().resume();

        // The start moves the file to neox_lib_new directly under the files directory with its
        // bytes intact and removes the original (asserted below).
        File installed = new File(app.getFilesDir(), "neox_lib_new/libclient.so");
        assertArrayEquals(new byte[] {0x7f, 'E', 'L', 'F'}, Files.readAllBytes(installed.toPath()));
        assertFalse(downloaded.exists());
        // Robolectric's class loader has no native library path: the loader records why it was left alone
        String msg = app.getSharedPreferences("neox_native_lib_loader", 0).getString("msg", "");
        assertTrue(msg, msg.startsWith("neox_native_lib_loader_false\nbefore hack classloader:"));
    }

    @Test
    public void patchFolderIsPutFirstOnTheNativeLibraryPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The patch folder is neox_lib_new under the files directory and already holds a
        // libclient.so before the install runs.
        File patch = new File(app.getFilesDir(), "neox_lib_new");
        patch.mkdirs();
        new File(patch, "libclient.so").createNewFile();
        // The empty dex path and /system/lib64 library path give a real PathClassLoader whose
        // native path the helper can rewrite; the wrapper context hands it to the helper.
        PathClassLoader loader = new PathClassLoader("", "/system/lib64", getClass().getClassLoader());
        Context context = new ContextWrapper(app) {
            @Override public ClassLoader getClassLoader() { return loader; }
        };

        // The argument is the data directory (files/neox), while the patch folder checked below is
        // files/neox_lib_new.
        new HookClassLoaderHelper().installDownloadedSo(context, app.getFilesDir() + "/neox");

        assertTrue(NativeLibararyLoader.isClassLoaderHacked);
        assertTrue(HookClassLoaderHelper.m_need_use_new_so);
        // The loader's pathList is reached by reflection so both its nativeLibraryDirectories list
        // and its nativeLibraryPathElements array can be checked for the patch folder in first
        // place.
        Object pathList = ShareReflectUtil.findField(loader, "pathList").get(loader);
        List<?> dirs = (List<?>) ShareReflectUtil.findField(pathList, "nativeLibraryDirectories").get(pathList);
        assertEquals(patch, dirs.get(0));
        Object[] elements = (Object[]) ShareReflectUtil.findField(pathList, "nativeLibraryPathElements").get(pathList);
        assertTrue(elements[0].toString(), elements[0].toString().contains(patch.getPath()));
    }

    /** A patched engine whose NativeActivity start throws. */
    public static class FailingClient extends Client {
        @Override
        public void CallBaseOnCreate(Bundle savedInstanceState) {
            // Stands in for the native start failing with a patched library present.
            throw new UnsatisfiedLinkError("dlopen failed: libclient.so");
        }
    }

    @Test
    public void failedPatchedStartIsRecordedAndCleanedUpOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File installed = new File(app.getFilesDir(), "neox_lib_new/libclient.so");
        installed.getParentFile().mkdirs();
        installed.createNewFile();
        HookClassLoaderHelper.m_need_use_new_so = true; // as on a device whose class loader took the patch

        // With the flag set, the failed create has to store the error text under "lastMsg", finish
        // the activity and start a plain Client again.
        FailingClient failed = Robolectric.buildActivity(FailingClient.class).create().get();

        SharedPreferences sp = app.getSharedPreferences("neox_native_lib_loader", 0);
        assertTrue(sp.getString("lastMsg", ""), sp.getString("lastMsg", "").contains("dlopen failed: libclient.so"));
        assertTrue(failed.isFinishing());
        assertEquals(Client.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());

        // With the flag off, the next Client create is the one that deletes the patched library
        // while keeping its folder.
        HookClassLoaderHelper.m_need_use_new_so = false;
        Robolectric.buildActivity(Client.class).create();
        assertFalse(installed.exists());
        assertTrue(installed.getParentFile().isDirectory());
    }
}
