/* Stand-in for Google Play Games, sign-in and Tasks, which no registry here serves: see README. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

/** Keeps the signed-in account in memory. */
public class GoogleSignIn {
    /**
     * Google Sign-In persists the account; this field does not.
     */
    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}
