/*
 * Stand-in for Google Fit's ConfigClient: disableFit drops the account's Fit grant and
 * subscriptions.
 */
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class ConfigClient extends FitnessClient
{
    ConfigClient(Activity activity, GoogleSignInAccount account)
    {
        super(activity, account);
    }

    /** Needs some Fit grant: every scope here is a Fit scope. */
    public Task<Void> disableFit()
    {
        Task<Void> task = answer(!mAccount.getGrantedScopes().isEmpty(), null);
        if (task.isSuccessful())
        {
            mAccount.getGrantedScopes().clear();
            getRecord().mSubscriptions.clear();
        }
        return task;
    }
}
