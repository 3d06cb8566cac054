/*
 * Exits the JVM with a given status code.
 */
package app.process;

import kotlin.internal.InlineOnly;

public final class JvmHaltKt {
    @InlineOnly
    private static final Void haltJvm(int status) {
        System.exit(status);
        // Makes the method end abruptly even if exit returns.
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }
}
