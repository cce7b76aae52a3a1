/*
 * Launches AppInitializationActivity after the device finishes booting and ignores every other
 * broadcast action. onReceive stores the context in appContext and posts one of two runnables to
 * mHandler. If CompanyLoginActivity.appStarting is true, the posted task starts the activity in a
 * cleared task. Otherwise it starts the activity so that an existing top instance is reused.
 * appContext must be set before either runnable runs, because both runnables read it.
 */
package com.garbevia.bestring.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.garbevia.bestring.activities.AppInitializationActivity;
import com.garbevia.bestring.activities.CompanyLoginActivity;

public class BootCompletedBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = BootCompletedBroadcastReceiver.class.getName();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the receiver, so
     * the posted tasks run on that thread after onReceive returns.
     */
    private Handler mHandler = new Handler();
    Context appContext;

    private Runnable mStartApplicationTask = new Runnable() {
        @Override
        public void run() {
            try{
                mHandler.removeCallbacks(mStartApplicationTask);
                mHandler = null;
                Intent launcherActivity = new Intent(appContext, AppInitializationActivity.class);
                // NEW_TASK is required when starting an activity from a non-activity context.
                // Adding CLEAR_TASK removes the activities already in that task, so the launch
                // starts from a fresh stack.
                launcherActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                appContext.startActivity(launcherActivity);
            }catch (Exception e){
                Log.d("BootReceiver", "Unable to start CompanyLoginActivity");
            }
        }

    };

    private Runnable mBringAppToForegroundTask = new Runnable() {
        @Override
        public void run() {
            try {
                mHandler.removeCallbacks(mStartApplicationTask);
                mHandler = null;
                Intent launcherActivity = new Intent(appContext, AppInitializationActivity.class);
                // SINGLE_TOP makes an instance already on top of the stack receive the intent
                // instead of a second copy being stacked.
                launcherActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(launcherActivity);
            }catch (Exception e){
                Log.d("BootReceiver", "Unable to start CompanyLoginActivity");
            }
        }

    };

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context;
        // The action is null-checked before equals so that an intent with no action is ignored
        // instead of throwing.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) && CompanyLoginActivity.appStarting) {
            Log.d(TAG, "Starting app");

            // Removing the callback before posting keeps at most one pending copy of the task in
            // the queue.
            mHandler.removeCallbacks(mStartApplicationTask);
            mHandler.post(mStartApplicationTask);
        }
        else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d(TAG, "Starting app");

            mHandler.removeCallbacks(mBringAppToForegroundTask);
            mHandler.post(mBringAppToForegroundTask);
        }
    }

}
