/*
 * Stand-in for Google Sign-In's GoogleSignInClient: revokeAccess takes the signed-in account's
 * grants, and signOut signs it out of the app.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient
{
    private final Activity mActivity;

    GoogleSignInClient(Activity activity)
    {
        mActivity = activity;
    }

    /** Fails with SIGN_IN_REQUIRED (4) when no account is signed in. */
    public Task<Void> revokeAccess()
    {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        Task<Void> task = GoogleSignIn.answer(
                mActivity,
                account == null ? CommonStatusCodes.SIGN_IN_REQUIRED : CommonStatusCodes.SUCCESS,
                null);
        if (task.isSuccessful())
        {
            account.getGrantedScopes().clear();
        }
        return task;
    }

    public Task<Void> signOut()
    {
        Task<Void> task = GoogleSignIn.answer(mActivity, CommonStatusCodes.SUCCESS, null);
        if (task.isSuccessful())
        {
            GoogleSignIn.sAccounts.remove(mActivity.getApplicationContext());
        }
        return task;
    }
}
