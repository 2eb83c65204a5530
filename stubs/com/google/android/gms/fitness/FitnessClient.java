/*
 * Stand-in for what Google Fit's clients share: the activity and the account that a client serves,
 * and the answer that the service gives a call.
 */
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;

import java.util.Collection;

abstract class FitnessClient
{
    /** Google Fit's status when the account has not granted the scopes that a call needs. */
    static final int NEEDS_OAUTH_PERMISSIONS = 5000;

    final Activity mActivity;
    final GoogleSignInAccount mAccount;

    FitnessClient(Activity activity, GoogleSignInAccount account)
    {
        mActivity = activity;
        mAccount = account;
    }

    Fitness.Record getRecord()
    {
        return Fitness.recordOf(mAccount);
    }

    boolean canRead(Collection<DataType> types)
    {
        FitnessOptions.Builder options = FitnessOptions.builder();
        for (DataType type : types)
        {
            options.addDataType(type, FitnessOptions.ACCESS_READ);
        }
        return GoogleSignIn.hasPermissions(mAccount, options.build());
    }

    /**
     * SIGN_IN_REQUIRED (4) when the account is not the one signed in, NEEDS_OAUTH_PERMISSIONS
     * (5000) without the grant, else the result.
     */
    <T> Task<T> answer(boolean granted, T result)
    {
        int status = GoogleSignIn.getLastSignedInAccount(mActivity) != mAccount
                ? CommonStatusCodes.SIGN_IN_REQUIRED
                : granted ? CommonStatusCodes.SUCCESS : NEEDS_OAUTH_PERMISSIONS;
        return GoogleSignIn.answer(mActivity, status, result);
    }
}
