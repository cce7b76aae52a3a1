/*
 * Downloads the location group's credit card records in pages of OFFSET, decrypts each card's
 * first-six and last-four fields with a Keyczar Crypter, and saves them locally. onCreate loads
 * the location group, the stored sync date and the page to resume from. onStartCommand starts
 * downloadNext, and each full page chains another request until a short page ends the run, records
 * the server's new sync date and stops. onDestroy re-arms an alarm two minutes ahead unless no
 * location group was configured. The static savingToDB flag, with a BD_USAGE_CHANGE broadcast at
 * each assignment, shows whether a save is under way.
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
import com.garbevia.bestring.daos.CreditCardDao;
import com.garbevia.bestring.daos.LastUpdatedDateDao;
import com.garbevia.bestring.models.CreditCard;
import com.garbevia.bestring.models.LastUpdatedDate;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.CreditCardInfoContent;
import com.garbevia.bestring.webservices.responses.CreditCardInfoResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class CreditCardInfoService extends Service {

    private final static String TAG = CreditCardInfoService.class.getName();

    /**
     * Cards per page; a page of exactly 5000 means more may follow, and anything shorter ends the
     * run.
     */
    private final static int OFFSET = 5000;

    private boolean keepStarting;
    /**
     * Guards against overlapping requests; it is cleared only just before chaining to the next
     * page.
     */
    private boolean isRunning;

    /**
     * Static so isSavingToDB can be read without the running instance; set on every OK response
     * and cleared when the run ends, fails or cannot decrypt.
     */
    private static boolean savingToDB;

    private long locationGroupId;
    /**
     * Sync row for this company and location group; it is only written after the final page, so
     * all pages of one run share the same lastUpdate filter.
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
        // Cancels an alarm left by an earlier instance; getPendingIntent builds an equal
        // PendingIntent, so the cancel matches.
        alarmManager.cancel(getPendingIntent());

        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        locationGroupId = preferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);
        Log.i(TAG, "LOCATION GROUP ID: " + locationGroupId);
        // Zero is the preference default, meaning no location group; the service stops and
        // onDestroy does not reschedule it.
        if (locationGroupId == 0) {
            keepStarting = false;

            stopSelf();
        } else {
            keepStarting = true;

            LastUpdatedDateDao lastUpdatedDateDao = new LastUpdatedDateDao(this);
            LastUpdatedDate lastUpdatedDateExample = new LastUpdatedDate();
            lastUpdatedDateExample.setCompanyId(preferences.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0));
            lastUpdatedDateExample.setLocationGroupId(locationGroupId);

            // If no row matches, the example becomes the row to insert once the first full sync
            // finishes.
            lastUpdated = lastUpdatedDateDao.findOneByExample(lastUpdatedDateExample);

            page = preferences.getInt("com.garbevia.bestring.pref.CC_PAGE", 0);

            if (lastUpdated == null) {
                lastUpdated = lastUpdatedDateExample;
                // An empty date leaves lastUpdate out of the request, so the first sync fetches
                // every card.
                lastUpdatedDateExample.setCreditCardListDate("");
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "ON START COMMAND");

        if (keepStarting) {
            // Alarm restarts also land here; a start during a download is ignored by the isRunning
            // guard.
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
        Log.i(TAG, "ON DESTROY");

        // Schedule the next run of this service
        if (keepStarting) {
            // 2 * 60 * 1000 = 120000 ms from now; RTC alarms do not wake a sleeping device.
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

        // Request code 0 and an explicit intent to this class give an equal PendingIntent each
        // call; FLAG_IMMUTABLE applies only from API 23.
        return PendingIntent.getService(
                CreditCardInfoService.this,
                0,
                new Intent(CreditCardInfoService.this, CreditCardInfoService.class),
                flag);
    }

    private void downloadNext() {
        if (!isRunning) {
            if (NetworkUtils.hasNetworkConnection(this)) {
                isRunning = true;

                String lastUpdateParameter = "";
                if (lastUpdated.getCreditCardListDate() != null
                        && !lastUpdated.getCreditCardListDate().isEmpty()) {
                    // The trailing '&' lets page follow directly: group 42, page 0 and no date
                    // give /api/v2/locationGroups/42/creditCard?page=0&offset=5000, and a date D
                    // inserts lastUpdate=D& before page.
                    lastUpdateParameter = "lastUpdate=" + lastUpdated.getCreditCardListDate() + "&";
                }

                VolleyManager.executeNewGsonRequest(
                        Request.Method.GET,
                        String.format(Locale.US,
                                "/api/v2/locationGroups/%d/creditCard?%spage=%d&offset=%d",
                                locationGroupId,
                                lastUpdateParameter,
                                page,
                                OFFSET
                        ),
                        CreditCardInfoResponse.class,
                        creditCardInfoResponse -> {
                            if (creditCardInfoResponse.code == FCSResponse.Code.OK) {
                                // Set even for an empty page, since every OK response passes
                                // through the save below.
                                savingToDB = true;

                                sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                                // Card number parts arrive encrypted
                                try {
                                    // The Crypter is built from the app resources and the name
                                    // "keys"; if it cannot be built, or any single card fails to
                                    // decrypt, the whole page is dropped.
                                    Crypter keyczar = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));

                                    for (CreditCard creditCard : creditCardInfoResponse.content.getCreditCards()) {
                                        creditCard.setFirstSix(keyczar.decrypt(creditCard.getFirstSix()));
                                        creditCard.setLastFour(keyczar.decrypt(creditCard.getLastFour()));
                                        // saveList is given only the list, so the location group
                                        // is set on each card here.
                                        creditCard.setLocationGroupId(locationGroupId);
                                    }
                                } catch (KeyczarException e) {
                                    Log.d(TAG, "Couldn't load Keyczar keys", e);
                                    FirebaseCrashlytics.getInstance().recordException(e);

                                    savingToDB = false;

                                    sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                                    stopSelf();
                                    // Nothing from this page is saved and the sync date does not
                                    // move, so the run after two minutes resumes from the page
                                    // kept in preferences.
                                    return;
                                }

                                CreditCardDao creditCardDao = new CreditCardDao(this);
                                // Cards are saved before the page check, so what earlier pages
                                // stored is kept even if a later page fails.
                                creditCardDao.saveList(creditCardInfoResponse.content.getCreditCards());

                                // A full page means there may be more cards to fetch
                                if (creditCardInfoResponse.content.getCreditCards().size() == OFFSET) {
                                    SharedPreferences.Editor editor = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit();
                                    // Stores the page just fetched, not the next, so a run resumed
                                    // from preferences requests that page again.
                                    editor.putInt("com.garbevia.bestring.pref.CC_PAGE", page);
                                    editor.apply();

                                    page++;

                                    isRunning = false;

                                    // isRunning was cleared just above so this recursive call
                                    // passes the guard and requests page + 1.
                                    downloadNext();
                                } else {
                                    LastUpdatedDateDao lastUpdatedDateDao = new LastUpdatedDateDao(this);
                                    // Re-reads the row to choose insert or update, since
                                    // lastUpdated may be the unsaved example from onCreate.
                                    LastUpdatedDate previousLast = lastUpdatedDateDao.findOneByExample(lastUpdated);
                                    if (previousLast == null) {
                                        lastUpdated.setCreditCardListDate(creditCardInfoResponse.content.getLastUpdate());
                                        lastUpdatedDateDao.save(lastUpdated);
                                    } else {
                                        previousLast.setCreditCardListDate(creditCardInfoResponse.content.getLastUpdate());
                                        lastUpdatedDateDao.update(previousLast);
                                    }

                                    SharedPreferences.Editor editor = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit();
                                    // Resetting the page to 0 makes the next run start from the
                                    // first page, filtered by the new date.
                                    editor.putInt("com.garbevia.bestring.pref.CC_PAGE", 0);
                                    editor.apply();

                                    savingToDB = false;

                                    sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                                    // Stopping triggers onDestroy, which re-arms the two-minute
                                    // alarm.
                                    stopSelf();
                                }
                            } else {
                                Log.e(TAG, "Server message: " + creditCardInfoResponse.message);

                                savingToDB = false;

                                sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                                // A server error leaves the sync date and stored page as they
                                // were, so the next run repeats the request.
                                stopSelf();
                            }
                        },
                        error -> {
                            Log.e(TAG, error.toString());

                            savingToDB = false;

                            sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                            // A request error ends the run like a server error, with the retry
                            // left to onDestroy's alarm.
                            stopSelf();
                        }
                );
            } else {
                stopSelf();
            }
        }
    }
}
