/*
 * Stands in for the Unity game's player activity: it creates MaskPedometer as the game's C#
 * script does through JNI, and routes the consent and permission results into it.
 */
package com.evlevo.snatch.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evlevo.snatch.MaskPedometer;

/**
 * Each pedometer request code is routed to MaskPedometer from both result callbacks below, so
 * whichever one delivers the user's answer, the pedometer receives it.
 */
public class PlayerActivity extends Activity
{
    /**
     * PedometerSession and MaskPedometerTest read this field directly. It is set only in onCreate,
     * so it is null until the activity has been created.
     */
    public MaskPedometer mPedometer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The first string names the Unity object and the rest name the methods that receive each
        // result. MaskPedometerTest matches messages on exactly these strings, so renaming one
        // here breaks those tests.
        mPedometer = new MaskPedometer(
                this,
                "Pedometer",
                "OnTryEnable",
                "OnTryDisable",
                "OnTryReadDistance",
                "OnTryReadDailyStepCountAndGoal",
                "OnTryReadStepCountForDate",
                "OnLog");
        // rationaleShowsTheGivenTextsAndOkAsksTheSystem expects the step title and text and the OK
        // and Cancel labels in the rationale dialog.
        mPedometer.setPermissionPromptLocalizations(
                "Count your steps",
                "The game counts your steps to open the masks.",
                "Measure your distance",
                "The game measures how far you walk.",
                "OK",
                "Cancel");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left alone. The tests accept 3863, 2759 and 2764 and reject
        // 2760; 2759 and 2764 are the first and second permission prompts.
        if (MaskPedometer.isPedometerPermissionRequestCode(requestCode))
        {
            // Here the second argument is an activity result code such as RESULT_OK or
            // RESULT_CANCELED, not a grant result.
            mPedometer.onPermissionsRequestResult(requestCode, resultCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (MaskPedometer.isPedometerPermissionRequestCode(requestCode))
        {
            // Only the first grant result is passed on. PedometerSession's answerPermission sends
            // one result per prompt.
            mPedometer.onPermissionsRequestResult(requestCode, grantResults[0]);
        }
    }
}
