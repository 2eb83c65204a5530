package com.evlevo.snatch;

import static com.evlevo.snatch.example.PedometerSession.answerConsent;
import static com.evlevo.snatch.example.PedometerSession.answerPermission;
import static com.evlevo.snatch.example.PedometerSession.answerRationale;
import static com.evlevo.snatch.example.PedometerSession.idle;
import static com.evlevo.snatch.example.PedometerSession.startOfDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evlevo.snatch.example.PlayerActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaskPedometerTest
{
    /**
     * This is what a read callback gets instead of a value when its task fails.
     */
    private static final String ERROR = "TRY_READ_DATA_GENERIC_ERROR";

    private PlayerActivity mActivity;
    private MaskPedometer mPedometer;
    private GoogleSignInAccount mAccount;
    /**
     * Local midnight in the default zone, in milliseconds, computed for each test instance the
     * same way PedometerSession finds today.
     */
    private final long mToday = startOfDay(LocalDate.now());

    @Before
    public void setUp()
    {
        // MESSAGES is static, so without clearing it sentTo would also see messages from earlier
        // tests.
        UnityPlayer.MESSAGES.clear();
        mActivity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        mPedometer = mActivity.mPedometer;
        // The new account has granted no scopes, so reads fail until consent is answered.
        mAccount = GoogleSignIn.signIn(mActivity);
    }

    /**
     * Keeps the payloads of messages sent to the Pedometer object under one method name, in the
     * order they were sent.
     */
    private static List<String> sentTo(String callbackName)
    {
        List<String> messages = new ArrayList<>();
        for (String[] message : UnityPlayer.MESSAGES)
        {
            if (message[0].equals("Pedometer") && message[1].equals(callbackName))
            {
                messages.add(message[2]);
            }
        }
        return messages;
    }

    private void enable()
    {
        // 1000 means the asynchronous flow has started. A call while already enabled returns 1,
        // and one without an account returns 0.
        assertEquals(1000, mPedometer.tryEnable());
        answerConsent(mActivity, true);
        // These asserts fix the prompt order: after consent the first system prompt has code 2759,
        // and after it is granted the second has 2764.
        assertEquals(2759, shadowOf(mActivity).peekNextStartedActivityForResult().requestCode);
        answerPermission(mActivity, true);
        assertEquals(2764, shadowOf(mActivity).peekNextStartedActivityForResult().requestCode);
        answerPermission(mActivity, true);
    }

    private void recordSteps(long time, double steps)
    {
        Fitness.record(mAccount, DataType.TYPE_STEP_COUNT_DELTA, time, steps);
    }

    @Test
    public void enableAsksForConsentThenBothPermissionsThenSubscribes()
    {
        enable();

        assertEquals(List.of("1"), sentTo("OnTryEnable"));
        assertTrue(mPedometer.isEnabled());
        assertTrue(sentTo("OnLog").contains("subscribe(): Success"));
        // While enabled, a second call returns 1 at once and opens no further screen.
        assertEquals(1, mPedometer.tryEnable());
        assertNull(shadowOf(mActivity).peekNextStartedActivityForResult());
    }

    @Test
    public void isEnabledNeedsTheFitScopesAndBothPermissionsOnEveryCall()
    {
        // Permissions alone are not enough; without the Fit scopes isEnabled is false.
        shadowOf(mActivity).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(mPedometer.isEnabled());

        mPedometer.tryEnable();
        answerConsent(mActivity, true);
        // With both permissions already held, consent alone completes the flow with 1.
        assertEquals(List.of("1"), sentTo("OnTryEnable"));
        assertTrue(mPedometer.isEnabled());

        // isEnabled re-checks the permissions on each call, so revoking one turns it false again.
        shadowOf(mActivity).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(mPedometer.isEnabled());
    }

    @Test
    public void enableEndsWithZeroWithoutAccountOrWhenRefused()
    {
        // With no account, tryEnable returns 0 and sends nothing. The two 0s below come from the
        // refused consent and the denied first permission.
        GoogleSignIn.getClient(mActivity, new GoogleSignInOptions.Builder().build()).signOut();
        assertEquals(0, mPedometer.tryEnable());

        GoogleSignIn.signIn(mActivity);
        mPedometer.tryEnable();
        answerConsent(mActivity, false);
        mPedometer.tryEnable();
        answerConsent(mActivity, true);
        answerPermission(mActivity, false);
        assertEquals(List.of("0", "0"), sentTo("OnTryEnable"));
    }

    @Test
    public void enableEndsWithMinusOneWhenTheSubscriptionFails()
    {
        mPedometer.tryEnable();
        answerConsent(mActivity, true);
        answerPermission(mActivity, true);
        // Going offline only after the first permission makes the last step fail, which enable
        // reports as -1.
        GoogleSignIn.setOffline(mActivity, true);
        answerPermission(mActivity, true);

        assertEquals(List.of("-1"), sentTo("OnTryEnable"));
    }

    @Test
    public void onlyThePedometerRequestCodesAreRouted()
    {
        assertTrue(MaskPedometer.isPedometerPermissionRequestCode(3863));
        assertTrue(MaskPedometer.isPedometerPermissionRequestCode(2759));
        assertTrue(MaskPedometer.isPedometerPermissionRequestCode(2764));
        assertFalse(MaskPedometer.isPedometerPermissionRequestCode(0));
        // 2760 lies between the two prompt codes and is rejected, so the codes are not treated as
        // a range.
        assertFalse(MaskPedometer.isPedometerPermissionRequestCode(2760));
    }

    @Test
    public void rationaleShowsTheGivenTextsAndOkAsksTheSystem()
    {
        // With a rationale due for activity recognition, the dialog appears after consent instead
        // of the system prompt.
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACTIVITY_RECOGNITION, true);
        mPedometer.tryEnable();
        answerConsent(mActivity, true);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Count your steps", shadowOf(dialog).getTitle().toString());
        assertEquals("The game counts your steps to open the masks.", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // No system prompt opens until the user presses OK.
        assertNull(shadowOf(mActivity).peekNextStartedActivityForResult());

        answerRationale(true);
        assertEquals(2759, shadowOf(mActivity).peekNextStartedActivityForResult().requestCode);
    }

    @Test
    public void rationaleCancelEndsWithZeroWithoutAskingTheSystem()
    {
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACTIVITY_RECOGNITION, true);
        mPedometer.tryEnable();
        answerConsent(mActivity, true);
        answerRationale(false);

        assertEquals(List.of("0"), sentTo("OnTryEnable"));
        assertNull(shadowOf(mActivity).peekNextStartedActivityForResult());
    }

    @Test
    public void disableSignsOut()
    {
        enable();

        // 1000 means the disable started; its result arrives as 1 only after idle.
        assertEquals(1000, mPedometer.tryDisable());
        idle();

        assertEquals(List.of("1"), sentTo("OnTryDisable"));
        assertNull(GoogleSignIn.getLastSignedInAccount(mActivity));
        assertFalse(mPedometer.isEnabled());
    }

    @Test
    public void disableGoesOnPastIgnorableStatusesOnly()
    {
        // Before any tryEnable, this returns -1 at once and sends nothing, which is why the first
        // list below holds only one entry.
        assertEquals(-1, mPedometer.tryDisable());

        // Consent refused: the account is cached, and disableFit fails with 5000.
        mPedometer.tryEnable();
        answerConsent(mActivity, false);
        mPedometer.tryDisable();
        idle();
        // Despite that 5000 failure the flow goes on and reports 1.
        assertEquals(List.of("1"), sentTo("OnTryDisable"));

        mAccount = GoogleSignIn.signIn(mActivity);
        enable();
        // Offline, every call fails with NETWORK_ERROR, which is not passed over: disable reports
        // -1 and the pedometer stays enabled.
        GoogleSignIn.setOffline(mActivity, true);
        mPedometer.tryDisable();
        idle();
        assertEquals(List.of("1", "-1"), sentTo("OnTryDisable"));
        assertTrue(mPedometer.isEnabled());
    }

    @Test
    public void distanceSumsThePointsInTheRangeOfSeconds()
    {
        enable();
        // The range includes its start and excludes its end, so the 1000s just before and exactly
        // at start + 3600 s are dropped, leaving 120.5 + 80 = 200.5.
        Fitness.record(mAccount, DataType.TYPE_DISTANCE_DELTA, mToday - 1, 1000);
        Fitness.record(mAccount, DataType.TYPE_DISTANCE_DELTA, mToday, 120.5);
        Fitness.record(mAccount, DataType.TYPE_DISTANCE_DELTA, mToday + 3_599_999, 80);
        Fitness.record(mAccount, DataType.TYPE_DISTANCE_DELTA, mToday + 3_600_000, 1000);

        // tryReadDistance takes seconds, hence the division by 1000.
        assertEquals(1000, mPedometer.tryReadDistance(mToday / 1000, mToday / 1000 + 3600));
        idle();

        assertEquals(List.of("200.5"), sentTo("OnTryReadDistance"));
    }

    @Test
    public void dailyStepsComeWithTheGoalOrTheDefault()
    {
        enable();
        // The point one millisecond before midnight is excluded, so today's steps are 1200 + 3121
        // = 4321.
        recordSteps(mToday - 1, 999);
        recordSteps(mToday, 1200);
        recordSteps(mToday + 60_000, 3121);

        assertEquals(1000, mPedometer.tryReadDailyStepCountAndGoal());
        idle();
        Fitness.setStepGoal(mAccount, 7500.9);
        mPedometer.tryReadDailyStepCountAndGoal();
        idle();

        // With no goal set, the default 10000 follows the semicolon. A goal of 7500.9 arrives
        // truncated to 7500.
        assertEquals(List.of("4321;10000", "4321;7500"), sentTo("OnTryReadDailyStepCountAndGoal"));
    }

    @Test
    public void stepsOfADateRunFromItsLocalMidnightToTheNext()
    {
        enable();
        // Both bounds are local midnights, so 8888 and 7777 fall outside, leaving 300 + 200 = 500.
        long day = startOfDay(LocalDate.of(2026, 1, 14));
        long nextDay = startOfDay(LocalDate.of(2026, 1, 15));
        recordSteps(day - 1, 8888);
        recordSteps(day, 300);
        recordSteps(nextDay - 1, 200);
        recordSteps(nextDay, 7777);

        // The arguments are day, month and year.
        assertEquals(1000, mPedometer.tryReadStepCountForDate(14, 1, 2026));
        idle();

        assertEquals(List.of("500"), sentTo("OnTryReadStepCountForDate"));
    }

    @Test
    public void readsReturnZeroAtOnceWhenNotEnabled()
    {
        // When not enabled, each read returns 0 and never calls back, even after idle.
        assertEquals(0, mPedometer.tryReadDistance(0, 86400));
        assertEquals(0, mPedometer.tryReadDailyStepCountAndGoal());
        assertEquals(0, mPedometer.tryReadStepCountForDate(14, 1, 2026));
        idle();

        assertTrue(sentTo("OnTryReadDistance").isEmpty());
        assertTrue(sentTo("OnTryReadDailyStepCountAndGoal").isEmpty());
        assertTrue(sentTo("OnTryReadStepCountForDate").isEmpty());
    }

    @Test
    public void failedReadsSendTheErrorString()
    {
        enable();
        // Offline, every Fit task fails, and each read then sends ERROR instead of a number.
        GoogleSignIn.setOffline(mActivity, true);

        mPedometer.tryReadDistance(0, 86400);
        mPedometer.tryReadDailyStepCountAndGoal();
        mPedometer.tryReadStepCountForDate(14, 1, 2026);
        idle();

        assertEquals(List.of(ERROR), sentTo("OnTryReadDistance"));
        assertEquals(List.of(ERROR), sentTo("OnTryReadDailyStepCountAndGoal"));
        assertEquals(List.of(ERROR), sentTo("OnTryReadStepCountForDate"));
    }
}
