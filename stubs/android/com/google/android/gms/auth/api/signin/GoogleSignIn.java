// Stand-in for Google Sign-In's GoogleSignIn: signing in goes through Google Play services, which
// no machine here has, and there is no Google account here. So the sign-in result carries no
// account and fails with ApiException (12501, sign-in cancelled), unless a test has given an
// account with setTestAccount: then every sign-in result carries that account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    private static volatile GoogleSignInAccount testAccount;

    private GoogleSignIn() {
    }

    /** Test hook: the account the next sign-ins return; null (the default) means none. */
    public static void setTestAccount(GoogleSignInAccount accountOrNull) {
        testAccount = accountOrNull;
    }

    /** Stand-in only: the account a test has given, or null (read by the People transport). */
    public static GoogleSignInAccount getTestAccount() {
        return testAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The data Intent is not read: the outcome is the test account, or a failure without one. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = testAccount;
        if (account != null) {
            return new Task<>(account, null);
        }
        return new Task<>(null, new ApiException(SIGN_IN_CANCELLED,
                "no Google account on this device"));
    }
}
