/*
 * Stand-in for Google Fit's RecordingClient: subscribe records the account's subscription.
 */
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;

import java.util.Collections;

/**
 * Subscribing only notes the type in memory, while Google Fit would start recording that type's
 * data.
 */
public class RecordingClient extends FitnessClient
{
    RecordingClient(Activity activity, GoogleSignInAccount account)
    {
        super(activity, account);
    }

    public Task<Void> subscribe(DataType dataType)
    {
        Task<Void> task = answer(canRead(Collections.singletonList(dataType)), null);
        if (task.isSuccessful())
        {
            getRecord().mSubscriptions.add(dataType);
        }
        return task;
    }
}
