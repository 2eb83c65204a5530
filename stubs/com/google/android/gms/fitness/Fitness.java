/*
 * Stand-in for Google Fit's Fitness (play-services-fitness is not served, and Google Fit can't be
 * had here). It hands out the clients that MaskPedometer calls and keeps, for each account, what
 * Google Fit would hold: the recorded step and distance points with their times, the step goal and
 * the subscriptions. record and setStepGoal play the phone's user.
 */
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class Fitness
{
    private static final Map<GoogleSignInAccount, Record> sRecords = new WeakHashMap<>();

    static final class Record
    {
        final List<DataPoint> mPoints = new ArrayList<>();
        final Set<DataType> mSubscriptions = new HashSet<>();
        Double mStepGoal = null;
    }

    private Fitness()
    {
    }

    /** Stand-in only: a point recorded for the account at a time, as the phone's sensors would. */
    public static void record(GoogleSignInAccount account, DataType type, long timeMillis, double value)
    {
        recordOf(account).mPoints.add(new DataPoint(type, timeMillis, value));
    }

    /** Stand-in only: the daily step goal that the user sets in Google Fit. */
    public static void setStepGoal(GoogleSignInAccount account, double goal)
    {
        recordOf(account).mStepGoal = goal;
    }

    public static HistoryClient getHistoryClient(Activity activity, GoogleSignInAccount account)
    {
        return new HistoryClient(activity, account);
    }

    public static GoalsClient getGoalsClient(Activity activity, GoogleSignInAccount account)
    {
        return new GoalsClient(activity, account);
    }

    public static RecordingClient getRecordingClient(Activity activity, GoogleSignInAccount account)
    {
        return new RecordingClient(activity, account);
    }

    public static ConfigClient getConfigClient(Activity activity, GoogleSignInAccount account)
    {
        return new ConfigClient(activity, account);
    }

    static Record recordOf(GoogleSignInAccount account)
    {
        return sRecords.computeIfAbsent(account, key -> new Record());
    }
}
