/*
 * Stand-in for Google Fit's GoalsClient: the account's step goal, when the user has set one.
 */
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Goal;
import com.google.android.gms.fitness.request.GoalsReadRequest;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class GoalsClient extends FitnessClient
{
    GoalsClient(Activity activity, GoogleSignInAccount account)
    {
        super(activity, account);
    }

    public Task<List<Goal>> readCurrentGoals(GoalsReadRequest request)
    {
        List<Goal> goals = new ArrayList<>();
        Double stepGoal = getRecord().mStepGoal;
        // Only a step goal is kept here, unlike Google Fit, where goals can also be set for other
        // data types.
        if (stepGoal != null && request.getDataTypes().contains(DataType.TYPE_STEP_COUNT_DELTA))
        {
            goals.add(new Goal(stepGoal));
        }
        return answer(canRead(request.getDataTypes()), goals);
    }
}
