/*
 * Stand-in for the carrier one-key login SDK (a sign-in service). There is no carrier here: the
 * service is never available and hands out no token, so the login screen falls back to its own
 * phone + SMS code / password login against the app's server.
 */
package onekey;

import android.content.Context;

public final class OneKeyLoginService {

    public interface TokenListener {
        void onToken(String token);

        void onFailed(String reason);
    }

    private OneKeyLoginService() {
    }

    public static boolean isAvailable(Context context) {
        return false;
    }

    public static void requestToken(Context context, TokenListener listener) {
        if (listener != null) {
            listener.onFailed("one-key login unavailable");
        }
    }
}
