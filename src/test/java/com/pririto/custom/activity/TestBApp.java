/*
 * Loads retrofit2.Platform while the VM name reads as Dalvik, and restores the name before BApp
 * starts, even when loading fails.
 */
package com.pririto.custom.activity;

/**
 * The application under test (robolectric.properties): BApp, with Retrofit told that it runs on Android before
 * anything loads it. Retrofit goes by the VM's name to decide whether answers come back on the main thread, as
 * on a device; the test JVM has another name. The name is put back at once, since OkHttp reads it too.
 */
public class TestBApp extends BApp {
    @Override
    public void onCreate() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Class.forName also initializes the class, so its static initialization runs now,
            // while the name is swapped.
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        super.onCreate();
    }
}
