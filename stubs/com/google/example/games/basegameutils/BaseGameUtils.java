// Stand-in for the BaseGameUtils helper of Google's Play Games samples, written for the stand-in
// services in stubs/: they offer no resolution for a failed sign-in, so only messages are shown.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

    /** A dialog with the text and an OK button, for the caller to show. */
    public static Dialog makeSimpleDialog(Activity activity, String text) {
        return new AlertDialog.Builder(activity).setMessage(text)
                .setNeutralButton(android.R.string.ok, null).create();
    }

    /** Shows the string errorDescription after an activity result that was not OK. */
    public static void showActivityResultError(Activity activity, int requestCode, int actResp,
                                               int errorDescription) {
        // Ignores requestCode and actResp; the sample helper picks its message by actResp.
        makeSimpleDialog(activity, activity.getString(errorDescription)).show();
    }

    /**
     * Would start the resolution of a failed connection; the stand-in service has none, so it shows
     * the fallback message and returns false.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
                                                   ConnectionResult result, int requestCode,
                                                   String fallbackErrorMessage) {
        makeSimpleDialog(activity, fallbackErrorMessage).show();
        return false;
    }
}
