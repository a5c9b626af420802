// Stand-in for Google Sign-In's GoogleSignInClient: gives the Intent the app starts for a result.
// No Google Play services exist here to answer it; the action names nothing on this machine, so
// the start only gets recorded (as Robolectric does with any started activity). The result is
// decided by GoogleSignIn.getSignedInAccountFromIntent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        // The options are not put in the Intent here, while the real client carries its sign-in
        // configuration in it.
        return new Intent(ACTION_SIGN_IN);
    }
}
