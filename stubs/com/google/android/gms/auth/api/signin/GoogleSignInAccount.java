/*
 * Stand-in for Google Sign-In's GoogleSignInAccount: an account on the phone and the scopes that
 * it has granted this app. grant plays the user's consent.
 */
package com.google.android.gms.auth.api.signin;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount
{
    private final Set<String> mGrantedScopes = new HashSet<>();

    GoogleSignInAccount()
    {
    }

    /** Stand-in only: the user grants these scopes on the consent screen. */
    public void grant(String... scopes)
    {
        Collections.addAll(mGrantedScopes, scopes);
    }

    public Set<String> getGrantedScopes()
    {
        return mGrantedScopes;
    }
}
