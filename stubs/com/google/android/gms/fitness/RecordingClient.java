/*
 * Stand-in for Google Fit's RecordingClient: subscribe records the account's subscription.
 */
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;

import java.util.Collections;

public class RecordingClient
{
    private final Activity mActivity;
    private final GoogleSignInAccount mAccount;

    RecordingClient(Activity activity, GoogleSignInAccount account)
    {
        mActivity = activity;
        mAccount = account;
    }

    public Task<Void> subscribe(DataType dataType)
    {
        Task<Void> task = Fitness.answer(mActivity, mAccount, Fitness.canRead(mAccount, Collections.singletonList(dataType)), null);
        if (task.isSuccessful())
        {
            Fitness.recordOf(mAccount).mSubscriptions.add(dataType);
        }
        return task;
    }
}
