/* Stand-in for Google Play Games, sign-in and Tasks, which no registry here serves: see README. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    /** A result with an account signs it in. */
    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
        if (account != null)
            GoogleSignIn.lastSignedInAccount = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public Status getStatus() {
        return new Status(account != null ? "Success" : "Sign-in was cancelled");
    }
}
