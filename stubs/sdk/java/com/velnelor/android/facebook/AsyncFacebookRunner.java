// Stand-in for the sign-in/share SDK's asynchronous runner (no such service here): the app
// only makes one; its RequestListener is the type BaseRequestListener implements.
package com.velnelor.android.facebook;

import java.io.IOException;

public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onFacebookError(FacebookError e);
    }

    /**
     * The session is ignored here, while the SDK's runner keeps it to send requests.
     */
    public AsyncFacebookRunner(Facebook facebook) {
    }
}
