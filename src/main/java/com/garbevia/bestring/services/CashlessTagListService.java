/*
 * Keeps a local table of cashless tags for the configured location group in step with the server,
 * fetching them in pages of OFFSET records. onCreate loads the location group, the stored sync
 * date and the page to resume from. onStartCommand starts downloadNext, which chains one request
 * per page until a short page arrives, then stores the server's new sync date and stops. onDestroy
 * re-arms an alarm so the cycle repeats two minutes after each stop, unless no location group was
 * found. The static savingToDB flag, with a BD_USAGE_CHANGE broadcast at each assignment, shows
 * other components when a save is under way.
 */
package com.garbevia.bestring.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.garbevia.bestring.daos.CashlessTagDao;
import com.garbevia.bestring.daos.LastUpdatedDateDao;
import com.garbevia.bestring.models.LastUpdatedDate;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.CashlessTagListContent;
import com.garbevia.bestring.webservices.responses.CashlessTagListResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;

import java.util.Locale;

public class CashlessTagListService extends Service {

    private final static String TAG = CashlessTagListService.class.getName();

    /**
     * Page size sent as the offset parameter; a response of exactly this many tags is read as
     * "more may follow", so changing it also changes when paging continues.
     */
    private final static int OFFSET = 10000;

    /**
     * Stops downloadNext from sending a second request while one is in flight; it is cleared only
     * just before chaining to the next page.
     */
    private boolean isRunning;
    /**
     * Read by onDestroy to decide whether to re-arm the alarm; it is false only when no location
     * group is configured, which ends the polling loop.
     */
    private boolean keepStarting;

    /**
     * Static so isSavingToDB needs no reference to the running instance; set when a non-empty page
     * is saved, cleared when the run ends with a short page, a server error or a request error.
     */
    private static boolean savingToDB;

    private long locationGroupId;
    /**
     * Sync row for this company and location group; it is written back only after the final page,
     * so every page of one run is requested with the same lastUpdate filter.
     */
    private LastUpdatedDate lastUpdated;

    private int page;

    public static boolean isSavingToDB() {
        return savingToDB;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "ON CREATE");

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Removes an alarm left by an earlier instance's onDestroy; getPendingIntent builds an
        // identical PendingIntent, which is what makes the cancel match.
        alarmManager.cancel(getPendingIntent());

        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        locationGroupId = preferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);
        Log.i(TAG, "LOCATION GROUP ID: " + locationGroupId);
        // Zero is the preference default, meaning no location group is set; the service stops
        // without rescheduling itself.
        if (locationGroupId == 0) {
            keepStarting = false;
            stopSelf();
        } else {
            keepStarting = true;
            LastUpdatedDateDao lastUpdatedDateDao = new LastUpdatedDateDao(this);
            LastUpdatedDate lastUpdatedDateExample = new LastUpdatedDate();
            lastUpdatedDateExample.setCompanyId(preferences.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0));
            lastUpdatedDateExample.setLocationGroupId(locationGroupId);

            // The example object doubles as the new row when no stored row matches.
            lastUpdated = lastUpdatedDateDao.findOneByExample(lastUpdatedDateExample);

            page = preferences.getInt("com.garbevia.bestring.pref.CASHLESS_TAG_LIST_PAGE", 0);

            if (lastUpdated == null) {
                lastUpdated = lastUpdatedDateExample;
                // An empty date makes downloadNext leave out lastUpdate, so the first sync
                // requests the full list.
                lastUpdatedDateExample.setCashlessTagListDate("");
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "ON START COMMAND");

        if (keepStarting) {
            // Runs on every start command, including alarm restarts; the isRunning guard in
            // downloadNext ignores starts that arrive during a download.
            downloadNext();
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "ON BIND");

        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "ON DESTROY, keepStarting is " + keepStarting);

        // Schedule the next run of this service
        if (keepStarting) {
            // 2 * 60 * 1000 = 120000 ms from now; AlarmManager.RTC does not wake a sleeping
            // device, so the run may wait until it is awake.
            long when = System.currentTimeMillis() + 2 * 60 * 1000;
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            alarmManager.set(AlarmManager.RTC, when, getPendingIntent());
        }

        super.onDestroy();
    }

    private PendingIntent getPendingIntent() {
        int flag = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }

        // Request code 0 and an explicit intent to this class give an equal PendingIntent on every
        // call; FLAG_IMMUTABLE is only set from API 23.
        return PendingIntent.getService(
                CashlessTagListService.this,
                0,
                new Intent(CashlessTagListService.this, CashlessTagListService.class),
                flag);
    }

    private void downloadNext() {
        if (!isRunning) {
            // Without a connection the service just stops, and onDestroy still schedules a retry
            // because keepStarting is unchanged.
            if (NetworkUtils.hasNetworkConnection(this)) {
                isRunning = true;

                String lastUpdateParameter = "";
                if (lastUpdated.getCashlessTagListDate() != null
                        && !lastUpdated.getCashlessTagListDate().isEmpty()) {
                    // The trailing '&' lets page follow directly: group 42, page 0, tablet 7 and
                    // no date give
                    // /api/v4/locationGroups/42/wristband?page=0&offset=10000&tabletId=7, while a
                    // date D inserts lastUpdate=D& before page.
                    lastUpdateParameter = "lastUpdate=" + lastUpdated.getCashlessTagListDate() + "&";
                }

                SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

                long terminalId = preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

                String url = String.format(Locale.US,
                        "/api/v4/locationGroups/%d/wristband?%spage=%d&offset=%d&tabletId=%d",
                        locationGroupId,
                        lastUpdateParameter,
                        page,
                        OFFSET,
                        terminalId
                );

                Log.d(TAG, "Downloading wristbands with this path: " + url);

                VolleyManager.executeNewGsonRequest(
                        Request.Method.GET,
                        url,
                        CashlessTagListResponse.class,
                        cashlessTagListResponse -> {
                            if (cashlessTagListResponse.code == FCSResponse.Code.OK) {
                                Log.e(TAG, "Cashless list returns " + cashlessTagListResponse.content.getCashlessTagList().size());
                                if (cashlessTagListResponse.content.getCashlessTagList().size() > 0) {
                                    // Raised before the save starts, so listeners reacting to the
                                    // broadcast see the save in progress.
                                    savingToDB = true;

                                    sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                                    CashlessTagDao cashlessTagDao = new CashlessTagDao(this);
                                    cashlessTagDao.saveList(cashlessTagListResponse.content.getCashlessTagList(),
                                            locationGroupId);
                                }

                                Log.i(TAG, "Page: " + page + " downloaded " + cashlessTagListResponse.content.getCashlessTagList().size() + " tags");

                                // A full page means there may be more tags to fetch
                                if (cashlessTagListResponse.content.getCashlessTagList().size() == OFFSET) {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // Stores the page just fetched, not the next one, so a run
                                    // that resumes from preferences requests that page again
                                    // before moving on.
                                    editor.putInt("com.garbevia.bestring.pref.CASHLESS_TAG_LIST_PAGE", page);
                                    editor.apply();

                                    page++;

                                    isRunning = false;
                                    // Clearing isRunning first lets this recursive call pass the
                                    // guard; each further page is requested from the previous
                                    // page's response handler.
                                    downloadNext();
                                } else {
                                    LastUpdatedDateDao lastUpdatedDateDao = new LastUpdatedDateDao(this);
                                    // Re-reads the row to choose between insert and update, since
                                    // lastUpdated may still be the unsaved example from onCreate.
                                    LastUpdatedDate previousLast = lastUpdatedDateDao.findOneByExample(lastUpdated);
                                    if (previousLast == null) {
                                        lastUpdated.setCashlessTagListDate(cashlessTagListResponse.content.getLastUpdate());
                                        lastUpdatedDateDao.save(lastUpdated);
                                    } else {
                                        previousLast.setCashlessTagListDate(cashlessTagListResponse.content.getLastUpdate());
                                        lastUpdatedDateDao.update(previousLast);
                                    }

                                    SharedPreferences.Editor editor = preferences.edit();
                                    // Resetting the stored page to 0 makes the next run start from
                                    // the first page, filtered by the new date.
                                    editor.putInt("com.garbevia.bestring.pref.CASHLESS_TAG_LIST_PAGE", 0);
                                    editor.apply();

                                    savingToDB = false;

                                    sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                                    // Stopping triggers onDestroy, which schedules the next run.
                                    stopSelf();
                                }
                            } else {
                                Log.e(TAG, "Server message: " + cashlessTagListResponse.message);

                                savingToDB = false;

                                sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                                // The stored sync date is unchanged, so the run scheduled by
                                // onDestroy repeats the sync from the page kept in preferences.
                                stopSelf();
                            }
                        },
                        error -> {
                            Log.e(TAG, error.toString());

                            savingToDB = false;

                            sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                            // A request error ends the run the same way as a server error: flag
                            // cleared, listeners told, retry left to onDestroy's alarm.
                            stopSelf();
                        }
                );
            } else {
                stopSelf();
            }
        }
    }
}
