/*
 * Stand-in for the SurveyMonkey Android SDK, a hosted survey service that no package registry
 * here serves. It only lets the app's calls run: no survey is shown or sent, and each call is
 * written to the log.
 */
package com.surveymonkey.surveymonkeyandroidsdk;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public class SurveyMonkey {

    private static final String TAG = "SurveyMonkey";

    /**
     * Would invite the user to the survey after the given intervals.
     */
    public void onStart(Activity activity, int requestCode, String surveyHash, String title, String message,
                        long afterInstall, long afterAccept, long afterDecline, JSONObject customVariables) {
        Log.i(TAG, "survey invitation not available: " + surveyHash);
    }

    /**
     * Would open the survey and answer through onActivityResult with requestCode.
     */
    public void startSMFeedbackActivityForResult(Activity activity, int requestCode, String surveyHash, JSONObject customVariables) {
        // No activity is started, so onActivityResult never receives requestCode; the SDK instead
        // opens its survey screen for result.
        Log.i(TAG, "survey not available: " + surveyHash + " " + customVariables);
    }
}
