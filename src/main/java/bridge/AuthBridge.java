package bridge;

import aidl.ExecuteCallback;

/**
 * Glue between the SDK's auth code and the music app's binder protocol.
 */
public class AuthBridge {

    /**
     * Answer of an executeAsync call; onResult(Bundle) gets the music app's result bundle.
     */
    public abstract static class Callback extends ExecuteCallback.Stub {
    }
}
