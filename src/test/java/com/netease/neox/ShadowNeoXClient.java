package com.netease.neox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's natives on NeoXClient: each call is recorded like a NativeInterface call. */
@Implements(NeoXClient.class)
public class ShadowNeoXClient extends ShadowNativeActivity {
    @Implementation
    protected static void NativeOnResume() {
        NativeInterface.record("NativeOnResume");
    }
}
