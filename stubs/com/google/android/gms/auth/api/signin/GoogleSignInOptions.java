/*
 * Stand-in for Google Sign-In's GoogleSignInOptions: the options that GoogleSignIn.getClient
 * takes; the stand-in client needs none of them.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.fitness.FitnessOptions;

public class GoogleSignInOptions
{
    public static final class Builder
    {
        public Builder addExtension(FitnessOptions extension)
        {
            return this;
        }

        public GoogleSignInOptions build()
        {
            return new GoogleSignInOptions();
        }
    }
}
