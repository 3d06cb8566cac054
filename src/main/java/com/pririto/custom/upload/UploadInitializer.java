/*
 * Exposes a static initialize method whose body does nothing when called.
 */
package com.pririto.custom.upload;

public final class UploadInitializer {
    public static void initialize() {
    }
}
