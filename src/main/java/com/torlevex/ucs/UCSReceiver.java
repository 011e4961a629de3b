/*
 * Routes app-defined call broadcasts to screens. An incoming-call action picks a privacy screen or
 * the normal call screen from shared preferences, and an outgoing action starts the outgoing-call
 * activity. Each branch launches its activity first, then posts a matching task to run 200 ms
 * later. Every task gets this receiver, and so can reach its context and handler.
 */
package com.torlevex.ucs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.ui.activities.UltimateCallPrivacy;

public class UCSReceiver extends BroadcastReceiver {
    /**
     * Replaced on every broadcast. isKnownNumber reads it, and the tasks can too.
     */
    Context context;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the receiver, so the
     * delayed tasks run on that thread.
     */
    Handler handler = new Handler();
    private Runnable callScreenTask = new CallScreenLauncher(this);
    Runnable dismissTask = new DismissTask(this);
    Runnable answerTask = new AnswerTask(this);
    private Runnable callPrivacyTask = new CallPrivacyLauncher(this);
    Runnable endCallTask = new EndCallTask(this);
    Runnable missedCallTask = new MissedCallTask(this);
    private Runnable outgoingCallTask = new OutgoingCallLauncher(this);
    Runnable rejectTask = new RejectTask(this);
    Runnable notifyTask = new NotifyTask(this);

    /**
     * Looks the number up in the contacts on every call; true only when it matches one.
     */
    private boolean isKnownNumber(String number) {
        ContactManager mCallManager = ContactManager.getInstance();

        return mCallManager.lookupContactByNumber(number, context) != null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before any branch, so the lookup and the posted tasks see this broadcast's
        // context.
        this.context = context;

        if (intent.getAction().equals("com.torlevex.ucs.action.INCOMING")) {
            SharedPreferences sharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // Checked in order. Example: global on (the default), all off, known-only on and the
            // number in contacts gives the privacy screen. If the global setting is off, the
            // normal screen is always used.
            if (!sharedPrefs.getBoolean("activate_call_privacy_global_pref", true)) {
                UltimateCallScreenActivity.launchActivity(context);
                handler.postDelayed(callScreenTask, 200);
            } else if (sharedPrefs.getBoolean("activate_call_privacy_all_pref", false)) {
                UltimateCallPrivacy.launch(context);
                handler.postDelayed(callPrivacyTask, 200);
            } else if (sharedPrefs.getBoolean("activate_call_privacy_all_known_pref", false)) {
                // If no current number is stored, "999999" is looked up instead.
                if (isKnownNumber(sharedPrefs.getString("current_number", "999999"))) {
                    UltimateCallPrivacy.launch(context);
                    handler.postDelayed(callPrivacyTask, 200);
                } else {
                    UltimateCallScreenActivity.launchActivity(context);
                    handler.postDelayed(callScreenTask, 200);
                }
            } else {
                UltimateCallScreenActivity.launchActivity(context);
                handler.postDelayed(callScreenTask, 200);
            }
        }

        // A separate check rather than an else. A given action string can match only one of the
        // two branches.
        if (intent.getAction().equals("com.torlevex.ucs.action.OUTGOING")) {
            Intent i = new Intent("com.torlevex.ucs.outcallactivity");
            // NEW_TASK is required to start an activity from a receiver's context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            context.startActivity(i);
            handler.postDelayed(outgoingCallTask, 200);
        }
    }
}
