/* Stand-in for Google Play Games, sign-in and Tasks, which no registry here serves: see README. */
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

public class GoogleSignInAccount implements Serializable {
    /** The extra in which the sign-in screen answers with the account it signed in. */
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    private final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
