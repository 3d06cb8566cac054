package com.pririto.custom.activity;

import com.pririto.custom.server.OkHttpUtil;

/**
 * The application under test (robolectric.properties): BApp, with Retrofit told that it runs on Android before
 * anything loads it. Retrofit goes by the VM's name to decide whether answers come back on the main thread, as
 * on a device; the test JVM has another name. The name is put back at once, since OkHttp reads it too.
 * At the end of a test, calls still running are let finish (onTerminate).
 */
public class TestBApp extends BApp {
    @Override
    public void onCreate() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        super.onCreate();
    }

    /**
     * Robolectric ends each test with this. A call still running would post its answer to the main looper while the
     * next test sets up, before it has an application, and fail that test; so the calls finish here. What they post
     * is not run: the test has closed its screens, and Robolectric clears the main looper right after this.
     */
    @Override
    public void onTerminate() {
        while (OkHttpUtil.getDefaultClient().dispatcher().runningCallsCount()
                + OkHttpUtil.getPlainClient().dispatcher().runningCallsCount() > 0) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onTerminate();
    }
}
