/*
 * Connects a Unity game to Google Fit step and distance data on Android. Each Unity request gets
 * an int code at once, and later results go back through UnitySendMessage to one named game object
 * and callback method. Enabling is a chain: tryEnable asks for the Fit account permissions, and
 * the host activity must forward the result to onPermissionsRequestResult. That method then
 * requests the activity-recognition and fine-location runtime permissions one at a time,
 * subscribes to distance recording and signals the outcome. Disabling runs disableFit,
 * revokeAccess and signOut in sequence, and the enable, disable and read paths all share the
 * cached account in mAccount.
 */
package com.evlevo.snatch;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Goal;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.GoalsReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves one Activity, and every callback and log line goes to the single game object
 * named at construction.
 */
public class MaskPedometer
{
    /**
     * Distinct request codes let the host activity tell these results apart from its own, and
     * isPedometerPermissionRequestCode matches exactly these three values.
     */
    private static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 3863;
    private static final int ACTIVITY_RECOGNITION_PERMISSION_REQUEST_CODE = 2759;
    private static final int ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE = 2764;

    /**
     * WAITING_FOR_RESULT is only ever returned synchronously by tryEnable. The other three are
     * also sent later as decimal text to the enable callback, e.g. "1" after the subscription
     * succeeds.
     */
    private static final int TRY_ENABLE_REVOKED_BY_USER = 0;
    private static final int TRY_ENABLE_SUCCESS = 1;
    private static final int TRY_ENABLE_WAITING_FOR_RESULT = 1000;
    private static final int TRY_ENABLE_GENERIC_ERROR = -1;
    /**
     * Disable uses the same scheme: tryDisable returns WAITING or GENERIC_ERROR at once, and the
     * disable callback later receives "1" or "-1".
     */
    private static final int TRY_DISABLE_SUCCESS = 1;
    private static final int TRY_DISABLE_WAITING_FOR_RESULT = 1000;
    private static final int TRY_DISABLE_GENERIC_ERROR = -1;
    /**
     * Read callbacks carry either a number as text or one of these marker strings, so Unity tells
     * them apart by content. The int codes below are only the synchronous returns of the read
     * methods.
     */
    private static final String TRY_READ_DATA_GENERIC_ERROR_STR = "TRY_READ_DATA_GENERIC_ERROR";
    private static final String TRY_READ_DATA_NOT_ENABLED_STR = "TRY_READ_DATA_NOT_ENABLED";
    private static final int TRY_READ_DATA_NOT_ENABLED = 0;
    private static final int TRY_READ_DATA_GENERIC_ERROR = -1;
    private static final int TRY_READ_DATA_WAITING_FOR_RESULT = 1000;

    /**
     * Used only when the goals query succeeds but returns a null or empty list.
     */
    private static final int DEFAULT_DAILY_STEP_COUNT_GOAL = 10000;

    /**
     * Read-only access to distance and step deltas. The same object builds the extension account,
     * checks and requests the Fit permissions, and builds the sign-in client used for disabling.
     */
    private static final FitnessOptions FITNESS_OPTIONS =
            FitnessOptions.builder()
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .build();

    /**
     * While this is null, every public entry point returns false or an error before any Google API
     * is called.
     */
    private Activity mActivity = null;
    /**
     * Set by isEnabled, tryEnable and a successful subscription, and cleared on failed enable
     * steps and on sign-out. A non-null value does not by itself mean the permissions are still
     * granted.
     */
    private GoogleSignInAccount mAccount = null;

    private String mGameObjectName = "";
    private String mTryEnableCallbackName = "";
    private String mTryDisableCallbackName = "";
    private String mTryReadDistanceCallbackName = "";
    private String mTryReadDailyStepCountAndGoalCallbackName = "";
    private String mTryReadStepCountForDateCallbackName = "";
    private String mLogCallbackName = "";

    /**
     * Dialog texts for the rationale prompts. They stay empty unless
     * setPermissionPromptLocalizations runs before a prompt is built.
     */
    private String mActivityRecognitionTitle = "";
    private String mActivityRecognitionRationale = "";
    private String mAccessFineLocationTitle = "";
    private String mAccessFineLocationRationale = "";
    private String mPermissionOk = "";
    private String mPermissionCancel = "";

    public MaskPedometer(
            Activity activity,
            String gameObjectName,
            String tryEnableCallbackName,
            String tryDisableCallbackName,
            String tryReadDistanceCallbackName,
            String tryReadDailyStepCountAndGoalCallbackName,
            String tryReadStepCountForDateCallbackName,
            String logCallbackName)
    {
        mActivity = activity;
        mGameObjectName = gameObjectName;
        mTryEnableCallbackName = tryEnableCallbackName;
        mTryDisableCallbackName = tryDisableCallbackName;
        mTryReadDistanceCallbackName = tryReadDistanceCallbackName;
        mTryReadDailyStepCountAndGoalCallbackName = tryReadDailyStepCountAndGoalCallbackName;
        mTryReadStepCountForDateCallbackName = tryReadStepCountForDateCallbackName;
        mLogCallbackName = logCallbackName;
    }

    /**
     * Call before tryEnable, because these strings are read only when a rationale dialog is
     * created.
     */
    public void setPermissionPromptLocalizations(
            String activityRecognitionTitle,
            String activityRecognitionRationale,
            String accessFineLocationTitle,
            String accessFineLocationRationale,
            String permissionOk,
            String permissionCancel)
    {
        mActivityRecognitionTitle = activityRecognitionTitle;
        mActivityRecognitionRationale = activityRecognitionRationale;
        mAccessFineLocationTitle = accessFineLocationTitle;
        mAccessFineLocationRationale = accessFineLocationRationale;
        mPermissionOk = permissionOk;
        mPermissionCancel = permissionCancel;
    }

    /**
     * Reports whether an account holds both the Fit scopes and the runtime permissions. The first
     * time the last signed-in account qualifies it is cached, and after that only its permissions
     * are rechecked, without a new lookup.
     */
    public boolean isEnabled()
    {
        if (mActivity == null)
        {
            return false;
        }

        if (mAccount != null)
        {
            return hasPermissions(mAccount);
        }

        // An account that lacks any permission is not cached, so the next call looks it up again.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        if (account == null || !hasPermissions(account))
        {
            logMessage("isEnabled(): No existing Google Account attached.");
            return false;
        }

        mAccount = account;

        return true;
    }

    private boolean hasPermissions(GoogleSignInAccount account)
    {
        // The runtime checks run only when the Fit scopes pass, because of the short-circuit.
        boolean result = hasFitnessPermissions(account) && hasAndroidPermissions();
        logMessage("hasPermissions(): " + String.valueOf(result));
        return result;
    }

    private boolean hasFitnessPermissions(GoogleSignInAccount account)
    {
        boolean result = GoogleSignIn.hasPermissions(account, FITNESS_OPTIONS);
        logMessage("hasFitnessPermissions(): " + String.valueOf(result));
        return result;
    }

    private boolean hasAndroidPermissions()
    {
        // Fine location is checked only when activity recognition is already granted.
        return hasAndroidPermission(getAndroidActivityRecognitionPermission())
            && hasAndroidPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean hasAndroidPermission(final String androidPermission)
    {
        // A null activity counts as not granted instead of throwing.
        boolean result = mActivity != null && ContextCompat.checkSelfPermission(mActivity, androidPermission) == PackageManager.PERMISSION_GRANTED;
        logMessage("hasAndroidPermission(" + androidPermission + "): " + String.valueOf(result));
        return result;
    }

    /**
     * Returns SUCCESS if already enabled and REVOKED_BY_USER if no account can be obtained.
     * Otherwise it returns WAITING after launching the Fit permission request, whose outcome
     * arrives later through onPermissionsRequestResult and the enable callback.
     */
    public int tryEnable()
    {
        if (isEnabled())
        {
            return TRY_ENABLE_SUCCESS;
        }

        // Reached only after isEnabled returned false; a null activity is reported as a generic
        // error before any account call.
        if (mActivity == null)
        {
            return TRY_ENABLE_GENERIC_ERROR;
        }

        if (mAccount == null)
        {
            // A null account for the Fit extension is treated as the user having revoked access.
            mAccount = getAccount();
            if (mAccount == null)
            {
                return TRY_ENABLE_REVOKED_BY_USER;
            }
        }

        // The extension account may already hold every grant even though isEnabled found none on
        // the last signed-in account.
        if (hasPermissions(mAccount))
        {
            return TRY_ENABLE_SUCCESS;
        }

        // Only the Fit scopes are requested here; the runtime permissions follow in
        // onPermissionsRequestResult.
        requestFitnessPermissions();

        return TRY_ENABLE_WAITING_FOR_RESULT;
    }

    private GoogleSignInAccount getAccount()
    {
        return GoogleSignIn.getAccountForExtension(mActivity, FITNESS_OPTIONS);
    }

    private void requestFitnessPermissions()
    {
        logMessage("requestFitnessPermissions()");

        // The result reaches the activity under GOOGLE_FIT_PERMISSIONS_REQUEST_CODE, and the host
        // must pass it on to onPermissionsRequestResult.
        GoogleSignIn.requestPermissions(
                mActivity,
                GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                mAccount,
                FITNESS_OPTIONS);
    }

    /**
     * Lets the host route both activity results and runtime permission results for the three codes
     * to onPermissionsRequestResult.
     */
    public static boolean isPedometerPermissionRequestCode(int requestCode)
    {
        return isPedometerFitnessPermissionRequestCode(requestCode) || isPedometerAndroidPermissionRequestCode(requestCode);
    }

    /**
     * Advances the enable chain one step per result: Fit grant, activity recognition, fine
     * location, then subscription. For the Fit code, resultCode must be Activity.RESULT_OK. For
     * the runtime codes it must equal PackageManager.PERMISSION_GRANTED, so the host passes the
     * grant result there rather than an activity result.
     */
    public void onPermissionsRequestResult(int requestCode, int resultCode)
    {
        logMessage("onPermissionsRequestResult(" + String.valueOf(requestCode) + ", " + String.valueOf(resultCode) + ")");

        // The chain needs the activity and the account cached by tryEnable. Without them the cache
        // is dropped and a generic error is sent.
        if (mActivity == null || mAccount == null)
        {
            mAccount = null;
            signalTryEnableResult(TRY_ENABLE_GENERIC_ERROR);
        }
        else if (isPedometerFitnessPermissionRequestCode(requestCode) && resultCode == Activity.RESULT_OK)
        {
            // Runtime permissions granted earlier let the chain go straight to subscribing.
            if (hasAndroidPermissions())
            {
                trySubscribeToData();
            }
            else
            {
                // Activity recognition is requested first even when only fine location is missing.
                // Its result brings the flow back here, where location is checked next.
                requestAndroidPermission(
                        getAndroidActivityRecognitionPermission(),
                        ACTIVITY_RECOGNITION_PERMISSION_REQUEST_CODE,
                        mActivityRecognitionTitle,
                        mActivityRecognitionRationale);
            }
        }
        else if (isPedometerAndroidPermissionRequestCode(requestCode) && resultCode == PackageManager.PERMISSION_GRANTED)
        {
            // After activity recognition is granted, location is requested only if it is still
            // missing. Fine location is only ever requested from that branch, so its grant leads
            // straight to subscribing.
            if (requestCode == ACTIVITY_RECOGNITION_PERMISSION_REQUEST_CODE)
            {
                if (hasAndroidPermission(Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    trySubscribeToData();
                }
                else
                {
                    requestAndroidPermission(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE,
                            mAccessFineLocationTitle,
                            mAccessFineLocationRationale);
                }
            }
            else
            {
                trySubscribeToData();
            }
        }
        else
        {
            // Covers a denied or cancelled Fit request, a denied runtime permission and any
            // request code outside this class's three.
            signalTryEnableResult(TRY_ENABLE_REVOKED_BY_USER);
        }
    }

    private static String getAndroidActivityRecognitionPermission()
    {
        // From Android Q the platform permission is used. Earlier versions use the Play services
        // permission name, which is checked and requested the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            return Manifest.permission.ACTIVITY_RECOGNITION;
        }
        else
        {
            return "com.google.android.gms.permission.ACTIVITY_RECOGNITION";
        }
    }

    private void requestAndroidPermission(
            final String androidPermission,
            final int requestCode,
            final String rationaleTitle,
            final String rationaleMessage)
    {
        logMessage("requestAndroidPermission(" + androidPermission + ", " + rationaleTitle + ", " + rationaleMessage + ")");
        // When the system advises showing a rationale, a dialog comes first; otherwise the system
        // request starts directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, androidPermission))
        {
            promptAndroidPermission(androidPermission, rationaleTitle, rationaleMessage, requestCode);
        }
        else
        {
            requestAndroidPermissionNoPrompt(androidPermission, requestCode);
        }
    }

    private void promptAndroidPermission(
            final String androidPermission,
            String title,
            String message,
            final int requestCode)
    {
        // OK continues to the system request with the same request code, and Cancel ends the
        // enable chain with REVOKED_BY_USER.
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(mPermissionOk, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        requestAndroidPermissionNoPrompt(androidPermission, requestCode);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(mPermissionCancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        signalTryEnableResult(TRY_ENABLE_REVOKED_BY_USER);
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void requestAndroidPermissionNoPrompt(final String androidPermission, final int requestCode)
    {
        logMessage("requestAndroidPermissionNoPrompt(" + androidPermission + ")");
        // The result arrives through the activity's permission-result callback, which the host
        // must forward with the grant state as resultCode.
        ActivityCompat.requestPermissions(mActivity, new String[]{androidPermission}, requestCode);
    }

    /**
     * Starts recording distance for the account, then fetches the Fit account again and rechecks
     * every permission before reporting success. A grant lost in the meantime ends as a generic
     * error with the cache cleared. Only distance is subscribed here.
     */
    private void trySubscribeToData()
    {
        Fitness.getRecordingClient(mActivity, mAccount)
                .subscribe(DataType.TYPE_DISTANCE_DELTA)
                .addOnSuccessListener(new OnSuccessListener<Void>()
                {
                    @Override
                    public void onSuccess(Void aVoid)
                    {
                        logMessage("subscribe(): Success");

                        GoogleSignInAccount account = getAccount();
                        if (account == null || !hasPermissions(account))
                        {
                            mAccount = null;
                            signalTryEnableResult(TRY_ENABLE_GENERIC_ERROR);
                            return;
                        }

                        mAccount = account;

                        signalTryEnableResult(TRY_ENABLE_SUCCESS);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        logMessage("subscribe(): " + e.toString());
                        mAccount = null;
                        signalTryEnableResult(TRY_ENABLE_GENERIC_ERROR);
                    }
                });
    }

    private void signalTryEnableResult(int result)
    {
        // Sends the enable outcome as decimal text, e.g. "-1" for a generic error.
        UnityPlayer.UnitySendMessage(
                mGameObjectName,
                mTryEnableCallbackName,
                String.valueOf(result));
    }

    /**
     * Relies on mAccount already being cached by an earlier enable or read call; with none cached
     * it returns GENERIC_ERROR at once. Otherwise it returns WAITING and reports later through the
     * disable callback.
     */
    public int tryDisable()
    {
        if (mActivity != null && mAccount != null)
        {
            // First step of the chain disableFit, revokeAccess, signOut. Each step moves on after
            // a success or an ignorable failure, and any other failure ends the chain with
            // GENERIC_ERROR.
            Fitness.getConfigClient(mActivity, mAccount)
                    .disableFit()
                    .addOnSuccessListener(new OnSuccessListener<Void>()
                    {
                        @Override
                        public void onSuccess(Void aVoid)
                        {
                            logMessage("disableFit(): Success");
                            onFitDisabled();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener()
                    {
                        @Override
                        public void onFailure(Exception e)
                        {
                            logMessage("disableFit(): " + e.toString());

                            if (shouldIgnoreExceptionDuringDisable(e))
                            {
                                onFitDisabled();
                            }
                            else
                            {
                                signalTryDisableResult(TRY_DISABLE_GENERIC_ERROR);
                            }
                        }
                    });

            return TRY_DISABLE_WAITING_FOR_RESULT;
        }

        return TRY_DISABLE_GENERIC_ERROR;
    }

    /**
     * Decides, for every step of the disable chain, whether a failure still counts as done.
     */
    private static boolean shouldIgnoreExceptionDuringDisable(final Exception e)
    {
        // Only ApiException carries a status code, so any other exception stops the chain.
        if (!(e instanceof ApiException))
        {
            return false;
        }

        final int statusCode = ((ApiException)e).getStatusCode();

        // API status codes that still let the disable flow continue
        return statusCode == CommonStatusCodes.SIGN_IN_REQUIRED ||
                statusCode == 5000 ||
                statusCode == 5010;
    }

    /**
     * Runs inside a listener, so it rechecks the activity and account, which may have changed
     * since tryDisable returned.
     */
    private void onFitDisabled()
    {
        if (mActivity == null || mAccount == null)
        {
            signalTryDisableResult(TRY_DISABLE_GENERIC_ERROR);
            return;
        }

        revokeAccess(getClient());
    }

    private GoogleSignInClient getClient()
    {
        // Built with the same Fit extension that was granted, and reused for both revokeAccess and
        // signOut.
        return GoogleSignIn.getClient(
                mActivity,
                new GoogleSignInOptions.Builder().addExtension(FITNESS_OPTIONS).build());
    }

    private void revokeAccess(final GoogleSignInClient client)
    {
        // Guarded so that every exit from the chain still sends a disable result.
        if (client == null)
        {
            signalTryDisableResult(TRY_DISABLE_GENERIC_ERROR);
            return;
        }

        client
            .revokeAccess()
            .addOnSuccessListener(new OnSuccessListener<Void>()
            {
                @Override
                public void onSuccess(Void aVoid)
                {
                    logMessage("revokeAccess(): Success");
                    signOut(client);
                }
            })
            .addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(Exception e)
                {
                    logMessage("revokeAccess(): " + e.toString());

                    if (shouldIgnoreExceptionDuringDisable(e))
                    {
                        signOut(client);
                    }
                    else
                    {
                        signalTryDisableResult(TRY_DISABLE_GENERIC_ERROR);
                    }
                }
            });
    }

    /**
     * In the disable chain, mAccount is cleared only here, on success or on an ignorable failure.
     * A failed disable therefore leaves the cache in place for another attempt.
     */
    private void signOut(final GoogleSignInClient client)
    {
        if (client == null)
        {
            signalTryDisableResult(TRY_DISABLE_GENERIC_ERROR);
            return;
        }

        client.signOut().addOnSuccessListener(new OnSuccessListener<Void>()
        {
            @Override
            public void onSuccess(Void aVoid)
            {
                logMessage("signOut(): Success");

                mAccount = null;

                signalTryDisableResult(TRY_DISABLE_SUCCESS);
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                logMessage("signOut(): " + e.toString());

                if (shouldIgnoreExceptionDuringDisable(e))
                {
                    mAccount = null;
                    signalTryDisableResult(TRY_DISABLE_SUCCESS);
                }
                else
                {
                    signalTryDisableResult(TRY_DISABLE_GENERIC_ERROR);
                }
            }
        });
    }

    private void signalTryDisableResult(int result)
    {
        UnityPlayer.UnitySendMessage(
                mGameObjectName,
                mTryDisableCallbackName,
                String.valueOf(result));
    }

    /**
     * startTime and endTime are in seconds, as set by TimeUnit.SECONDS on the range. Returns
     * GENERIC_ERROR or NOT_ENABLED at once, or else WAITING. The distance callback later receives
     * the total as text or TRY_READ_DATA_GENERIC_ERROR.
     */
    public int tryReadDistance(long startTime, long endTime)
    {
        logMessage("tryReadDistance(): startTime = " + String.valueOf(startTime) + "; endTime = " + String.valueOf(endTime));

        if (mActivity == null)
        {
            return TRY_READ_DATA_GENERIC_ERROR;
        }

        if (!isEnabled())
        {
            return TRY_READ_DATA_NOT_ENABLED;
        }

        // No bucketing or aggregation, so the response holds the individual distance delta points
        // in the range.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .setTimeRange(startTime, endTime, TimeUnit.SECONDS)
                .read(DataType.TYPE_DISTANCE_DELTA)
                .build();

        Fitness.getHistoryClient(mActivity, mAccount)
                .readData(readRequest)
                .addOnSuccessListener(new OnSuccessListener<DataReadResponse>()
                {
                    @Override
                    public void onSuccess(DataReadResponse response)
                    {
                        logMessage("readData(): Success");

                        DataSet dataSet = response.getDataSet(DataType.TYPE_DISTANCE_DELTA);

                        // A missing data set still succeeds with 0.0, which Unity receives as
                        // "0.0".
                        float distance = getDistanceFromDataSet(dataSet);
                        signalTryReadDistanceResult(String.valueOf(distance));
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        logMessage("readData(): " + e.toString());
                        signalTryReadDistanceResult(TRY_READ_DATA_GENERIC_ERROR_STR);
                    }
                });

        return TRY_READ_DATA_WAITING_FOR_RESULT;
    }

    /**
     * Sums FIELD_DISTANCE over every point, and a null set, null list or empty list yields 0.0.
     * Example: points of 120.5 and 300.0 give 420.5, sent as "420.5".
     */
    private float getDistanceFromDataSet(DataSet dataSet)
    {
        if (dataSet == null)
        {
            logMessage("getDistanceFromDataSet(): dataSet was null.");
            return 0.0f;
        }

        List<DataPoint> dataPoints = dataSet.getDataPoints();
        if (dataPoints == null)
        {
            logMessage("getDistanceFromDataSet(): dataPoints was null.");
            return 0.0f;
        }

        int dataPointsSize = dataPoints.size();
        if (dataPointsSize == 0)
        {
            logMessage("getDistanceFromDataSet(): dataPoints was empty.");
            return 0.0f;
        }

        float totalDistance = 0.0f;
        for (int dataPointIndex = 0; dataPointIndex < dataPointsSize; ++dataPointIndex)
        {
            DataPoint dataPoint = dataPoints.get(dataPointIndex);
            float distance = dataPoint.getValue(Field.FIELD_DISTANCE).asFloat();
            logMessage(
                    "getDistanceFromDataSet(): distance "
                            + String.valueOf(dataPointIndex)
                            + " = " + String.valueOf(distance)
                            + "; timestamp = " + String.valueOf(dataPoint.getTimestamp(TimeUnit.SECONDS)));
            totalDistance += distance;
        }

        logMessage("getDistanceFromDataSet(): totalDistance = " + String.valueOf(totalDistance));

        return totalDistance;
    }

    private void signalTryReadDistanceResult(String result)
    {
        UnityPlayer.UnitySendMessage(
                mGameObjectName,
                mTryReadDistanceCallbackName,
                result);
    }

    /**
     * Reads today's step total, then the step goal, and sends both as "count;goal" to one
     * callback. If either read fails, the error string is sent instead.
     */
    public int tryReadDailyStepCountAndGoal()
    {
        if (mActivity == null)
        {
            return TRY_READ_DATA_GENERIC_ERROR;
        }

        if (!isEnabled())
        {
            return TRY_READ_DATA_NOT_ENABLED;
        }

        Fitness.getHistoryClient(mActivity, mAccount)
                .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                .addOnSuccessListener(new OnSuccessListener<DataSet>()
                {
                    @Override
                    public void onSuccess(DataSet dataSet)
                    {
                        logMessage("readDailyTotal(): Success");

                        // A null or empty daily total becomes 0 steps rather than an error.
                        final int dailyStepCount = getDailyStepCountFromDataSet(dataSet);
                        onDailyStepCountReceived(dailyStepCount);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        logMessage("readDailyTotal(): " + e.toString());
                        signalTryReadDailyStepCountAndGoalResult(TRY_READ_DATA_GENERIC_ERROR_STR);
                    }
                });

        return TRY_READ_DATA_WAITING_FOR_RESULT;
    }

    /**
     * Runs between the two asynchronous reads, so it rechecks the activity and enablement. The
     * not-enabled case is sent as a string because the synchronous return has already been given.
     */
    private void onDailyStepCountReceived(final int dailyStepCount)
    {
        if (mActivity == null)
        {
            signalTryReadDailyStepCountAndGoalResult(TRY_READ_DATA_GENERIC_ERROR_STR);
        }
        else if (!isEnabled())
        {
            signalTryReadDailyStepCountAndGoalResult(TRY_READ_DATA_NOT_ENABLED_STR);
        }
        else
        {
            GoalsReadRequest goalsRequest = new GoalsReadRequest.Builder()
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                    .build();

            Fitness.getGoalsClient(mActivity, mAccount)
                    .readCurrentGoals(goalsRequest)
                    .addOnSuccessListener(new OnSuccessListener<List<Goal>>()
                    {
                        @Override
                        public void onSuccess(List<Goal> goals)
                        {
                            logMessage("readCurrentGoals(): Success");

                            // A successful but empty goal list falls back to
                            // DEFAULT_DAILY_STEP_COUNT_GOAL.
                            final int dailyStepCountGoal = getDailyStepCountGoalFromGoals(goals, DEFAULT_DAILY_STEP_COUNT_GOAL);
                            signalTryReadDailyStepCountAndGoalResult(createDailyStepCountAndGoalResult(dailyStepCount, dailyStepCountGoal));
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e)
                        {
                            logMessage("readCurrentGoals(): " + e.toString());
                            signalTryReadDailyStepCountAndGoalResult(TRY_READ_DATA_GENERIC_ERROR_STR);
                        }
                    });
        }
    }

    /**
     * Reads only the first point's FIELD_STEPS, and a null set, null list or empty list gives 0.
     * getStepCountFromBuckets also uses it for an aggregate set.
     */
    private int getDailyStepCountFromDataSet(DataSet dataSet)
    {
        if (dataSet == null)
        {
            logMessage("getDailyStepCountFromDataSet(): dataSet was null.");
            return 0;
        }

        List<DataPoint> dataPoints = dataSet.getDataPoints();
        if (dataPoints == null)
        {
            logMessage("getDailyStepCountFromDataSet(): dataPoints was null.");
            return 0;
        }

        if (dataPoints.size() == 0)
        {
            logMessage("getDailyStepCountFromDataSet(): dataPoints was empty.");
            return 0;
        }

        final int dailyStepCount = dataPoints.get(0).getValue(Field.FIELD_STEPS).asInt();
        logMessage("getDailyStepCountFromDataSet(): dailyStepCount = " + String.valueOf(dailyStepCount));

        return dailyStepCount;
    }

    /**
     * The parameter serves as both fallback and result. It is returned unchanged for null or empty
     * goals; otherwise it is replaced by the first goal's metric objective truncated to int, e.g.
     * 7500.9 becomes 7500.
     */
    private int getDailyStepCountGoalFromGoals(List<Goal> goals, int dailyStepCountGoal)
    {
        if (goals == null)
        {
            logMessage("getDailyStepCountGoalFromGoals(): goals was null.");
            return dailyStepCountGoal;
        }

        if (goals.size() == 0)
        {
            logMessage("getDailyStepCountGoalFromGoals(): goals was empty.");
            return dailyStepCountGoal;
        }

        dailyStepCountGoal = (int)goals.get(0).getMetricObjective().getValue();
        logMessage("getDailyStepCountGoalFromGoals(): dailyStepCountGoal = " + String.valueOf(dailyStepCountGoal));

        return dailyStepCountGoal;
    }

    private static String createDailyStepCountAndGoalResult(final int dailyStepCount, final int dailyStepCountGoal)
    {
        // Example: 6500 steps with a goal of 10000 give "6500;10000".
        return String.valueOf(dailyStepCount) + ";" + String.valueOf(dailyStepCountGoal);
    }

    private void signalTryReadDailyStepCountAndGoalResult(String result)
    {
        UnityPlayer.UnitySendMessage(
                mGameObjectName,
                mTryReadDailyStepCountAndGoalCallbackName,
                result);
    }

    /**
     * day and month are both 1-based, and the window covers that whole day in the device's default
     * time zone. The step count arrives later as text through the step-count-for-date callback.
     */
    public int tryReadStepCountForDate(int day, int month, int year)
    {
        if (mActivity == null)
        {
            return TRY_READ_DATA_GENERIC_ERROR;
        }

        if (!isEnabled())
        {
            return TRY_READ_DATA_NOT_ENABLED;
        }

        Calendar calendar = Calendar.getInstance();

        // clear() zeroes every field, including milliseconds, so the start is exactly midnight and
        // no part of the current time carries over.
        calendar.clear();
        // Calendar months are 0-based, so month 3 becomes index 2.
        calendar.set(year, month-1, day, 0, 0, 0);

        final long startTime = calendar.getTimeInMillis();
        // Adding one calendar day rather than a fixed number of milliseconds keeps the end at the
        // next local midnight across daylight-saving changes and month ends. For example, day 31
        // of month 12 rolls into month 0 of the next year.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        final long endTime = calendar.getTimeInMillis();

        // A one-day bucket over a one-day range yields a single bucket that holds the aggregated
        // step count.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .bucketByTime(1, TimeUnit.DAYS)
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .build();

        Fitness.getHistoryClient(mActivity, mAccount)
                .readData(readRequest)
                .addOnSuccessListener(new OnSuccessListener<DataReadResponse>()
                {
                    @Override
                    public void onSuccess(DataReadResponse response)
                    {
                        logMessage("readData(): Success");
                        final int stepCount = getStepCountFromBuckets(response.getBuckets());
                        signalTryReadStepCountForDateResult(String.valueOf(stepCount));
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        logMessage("readData(): " + e.toString());
                        signalTryReadStepCountForDateResult(TRY_READ_DATA_GENERIC_ERROR_STR);
                    }
                });

        return TRY_READ_DATA_WAITING_FOR_RESULT;
    }

    private void signalTryReadStepCountForDateResult(String result)
    {
        UnityPlayer.UnitySendMessage(
                mGameObjectName,
                mTryReadStepCountForDateCallbackName,
                result);
    }

    /**
     * Uses only the first bucket and reads its aggregate set through getDailyStepCountFromDataSet.
     * A null list, an empty list or a null bucket gives 0.
     */
    private int getStepCountFromBuckets(List<Bucket> buckets)
    {
        if (buckets == null)
        {
            logMessage("getStepCountFromBuckets(): buckets was null.");
            return 0;
        }

        if (buckets.size() == 0)
        {
            logMessage("getStepCountFromBuckets(): buckets was empty.");
            return 0;
        }

        Bucket bucket = buckets.get(0);
        if (bucket == null)
        {
            logMessage("getStepCountFromBuckets(): bucket was null.");
            return 0;
        }

        final int stepCount = getDailyStepCountFromDataSet(bucket.getDataSet(DataType.AGGREGATE_STEP_COUNT_DELTA));
        logMessage("getStepCountFromBuckets(): stepCount = " + String.valueOf(stepCount));

        return stepCount;
    }

    private void logMessage(String message)
    {
        // Log lines are not written to the Android log; each one is sent as a Unity message to the
        // log callback on the same game object.
        UnityPlayer.UnitySendMessage(mGameObjectName, mLogCallbackName, message);
    }

    private static boolean isPedometerAndroidPermissionRequestCode(int requestCode)
    {
        // Runtime-permission codes, which onPermissionsRequestResult pairs with
        // PERMISSION_GRANTED.
        return requestCode == ACTIVITY_RECOGNITION_PERMISSION_REQUEST_CODE || requestCode == ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE;
    }

    private static boolean isPedometerFitnessPermissionRequestCode(int requestCode)
    {
        // The only code whose result is compared with Activity.RESULT_OK.
        return requestCode == GOOGLE_FIT_PERMISSIONS_REQUEST_CODE;
    }
}
