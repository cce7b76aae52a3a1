/*
 * Uploads stored status-report logs in batches read by dao.find20. onStartCommand calls
 * executeNext. If the network is up and rows exist, executeNext parses each row into a
 * TabletStatusReport and POSTs the list to /api/v2/logs. Success deletes that batch and loops.
 * Failure, an empty store or no network stops the service. onDestroy then sets an alarm to restart
 * the service if rows remain, and onCreate cancels that alarm.
 */
package com.garbevia.bestring.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.models.BatchedLog;
import com.garbevia.bestring.models.TabletStatusReport;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.GenericResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BatchedLogUploadService extends Service {
    private static final String TAG = BatchedLogUploadService.class.getName();

    private BatchedLogDao dao;
    private List<BatchedLog> currentLogs;
    /**
     * True only while a request is in flight. It is set when a non-empty batch is sent and cleared
     * in onSuccess and onFailure.
     */
    private boolean mRunning;

    public BatchedLogUploadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        dao = new BatchedLogDao(this);
        mRunning = false;
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancels any pending retry alarm. The PendingIntent matches the one set in onDestroy
        // because the request code and intent are the same.
        alarmManager.cancel(getPendingIntent());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executeNext();
        // With START_STICKY the system may recreate the service after killing it; the intent,
        // which may then be null, is not used here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Counted after the last delete, so an alarm is set only if rows are still stored. The
        // delay is 300000 ms, which is 5 × 60 × 1000, or five minutes.
        if (dao.getBatchedLogsCount() > 0) {
            // retry remaining logs in five minutes
            long nextRunTime = System.currentTimeMillis() + 300000L;
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // An RTC alarm does not wake the device. It fires at the next wake after the set time.
            alarmManager.set(AlarmManager.RTC, nextRunTime, getPendingIntent());
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        //Ignored since this is not a bound service
        return null;
    }

    private PendingIntent getPendingIntent() {
        // FLAG_IMMUTABLE exists from API 23 onward, and Android 12 requires every PendingIntent to
        // state its mutability.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        return PendingIntent.getService(this, 0, new Intent(this, BatchedLogUploadService.class), flag);
    }

    private void executeNext() {
        // A start command that arrives while a batch is in flight returns here, so only one
        // request runs at a time.
        if(mRunning){
            return;
        }

        if (NetworkUtils.hasNetworkConnection(this)) {
            currentLogs = dao.find20();

            if (currentLogs != null && currentLogs.size() > 0) {
                mRunning = true;

                Gson gson = new Gson();
                List<TabletStatusReport> logs = new ArrayList<>();

                for(BatchedLog l : currentLogs) {
                    // Each row holds one report as JSON. The rows are parsed back so the request
                    // body is sent as a single array of reports.
                    logs.add(gson.fromJson(l.getJson(), TabletStatusReport.class));
                }

                VolleyManager.executeNewGsonRequest(Request.Method.POST, "/api/v2/logs", GenericResponse.class, logs, response -> {
                    // Any code other than OK counts as a failure, and the batch stays stored.
                    if (response.code == FCSResponse.Code.OK) {
                        onSuccess();
                    } else {
                        Log.e(TAG, "Server message: " + response.message);
                        onFailure();
                    }
                }, error -> {
                    Log.e(TAG, error.toString());
                    onFailure();
                });
            } else
                stopSelf();
        } else
            stopSelf();
    }

    private void onSuccess() {
        // Deletes exactly the batch that was sent. currentLogs is cleared only after this line
        // because the delete reads it.
        dao.deleteList(currentLogs);

        mRunning = false;
        currentLogs = null;
        executeNext();
    }

    /**
     * No immediate retry happens here. stopSelf leads to onDestroy, which schedules the alarm.
     */
    private void onFailure() {
        mRunning = false;

        stopSelf();
    }
}
