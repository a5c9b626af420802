// Stand-in for the Google API Client's UserRecoverableAuthIOException: the IOException a call
// fails with when the user must grant access again. The app only catches it; nothing here throws
// it, since no real authorization takes place.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {
    /**
     * Built from a message here; the real one wraps the auth error and offers getIntent for
     * consent.
     */
    public UserRecoverableAuthIOException(String message) {
        super(message);
    }
}
