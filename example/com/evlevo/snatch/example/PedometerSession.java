/*
 * One session of the pedometer, run under Robolectric: it plays the game's script and the phone's
 * user. The user signs in, has steps and distance recorded and a step goal set; the script enables
 * step tracking while the user accepts the Google Fit consent, a rationale prompt and both
 * permission prompts; then it reads the distance, today's steps and goal and a date's steps, and
 * disables tracking. Each synchronous return is printed here, each message that reaches Unity by
 * the UnityPlayer stand-in. Run it with: mvn -B test -Dtest=PedometerSession
 */
package com.evlevo.snatch.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evlevo.snatch.MaskPedometer;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class PedometerSession
{
    @Test
    public void session()
    {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        MaskPedometer pedometer = activity.mPedometer;

        GoogleSignInAccount account = GoogleSignIn.signIn(activity);
        long today = startOfDay(LocalDate.now());
        long piDay = startOfDay(LocalDate.of(2026, 3, 14));
        Fitness.record(account, DataType.TYPE_STEP_COUNT_DELTA, today + 60_000, 1200);
        Fitness.record(account, DataType.TYPE_STEP_COUNT_DELTA, today + 120_000, 3121);
        Fitness.record(account, DataType.TYPE_STEP_COUNT_DELTA, piDay + 3_600_000, 5000);
        Fitness.record(account, DataType.TYPE_DISTANCE_DELTA, today + 60_000, 120.5);
        Fitness.record(account, DataType.TYPE_DISTANCE_DELTA, today + 120_000, 80.0);
        Fitness.setStepGoal(account, 8000);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACTIVITY_RECOGNITION, true);

        System.out.println("tryEnable() = " + pedometer.tryEnable());
        answerConsent(activity, true);
        answerRationale(true);
        answerPermission(activity, true);
        answerPermission(activity, true);

        System.out.println("tryReadDistance() = " + pedometer.tryReadDistance(today / 1000, today / 1000 + 86400));
        idle();
        System.out.println("tryReadDailyStepCountAndGoal() = " + pedometer.tryReadDailyStepCountAndGoal());
        idle();
        System.out.println("tryReadStepCountForDate(14, 3, 2026) = " + pedometer.tryReadStepCountForDate(14, 3, 2026));
        idle();
        System.out.println("tryDisable() = " + pedometer.tryDisable());
        idle();
    }

    public static long startOfDay(LocalDate date)
    {
        return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Lets the Tasks' listeners run, as they do on the main thread. */
    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user answers the Google Fit consent screen that is open, granting what it asks or not. */
    public static void answerConsent(Activity activity, boolean accept)
    {
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (accept)
        {
            GoogleSignIn.getLastSignedInAccount(activity).grant(consent.getStringArrayExtra(GoogleSignIn.EXTRA_SCOPES));
        }
        shadowOf(activity).receiveResult(consent, accept ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        idle();
    }

    /** The user answers the rationale dialog that is open with OK or Cancel. */
    public static void answerRationale(boolean ok)
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** The user answers the system's permission prompt that is open, and the system hands the answer back. */
    public static void answerPermission(Activity activity, boolean grant)
    {
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] permissions = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (grant)
        {
            shadowOf(activity).grantPermissions(permissions);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, answer);
        idle();
    }
}
