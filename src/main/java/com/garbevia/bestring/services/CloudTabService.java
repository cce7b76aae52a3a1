/*
 * Polls the server for cloud tabs of the current menu and location group and mirrors them in the
 * local database, one incremental request per run. onCreate takes the menu from the ShoppingCart
 * singleton, and onStartCommand calls downloadTabs. Its response handler saves open tabs, deletes
 * the rest, stores the server's lastUpdated marker and stops the service. onDestroy then sets an
 * alarm 30 seconds ahead, so the service keeps looping as long as a menu is loaded each time it is
 * created.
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
import com.garbevia.bestring.daos.CloudTabDao;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.cloudtabs.SummarizedCloudTab;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.CloudTabListContent;
import com.garbevia.bestring.webservices.responses.CloudTabListResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;

import java.util.ArrayList;
import java.util.Locale;

public class CloudTabService extends Service {

    private final static String TAG = CloudTabService.class.getName();

    /**
     * When false, onDestroy does not re-arm the alarm; it is false only when no menu is loaded.
     */
    private boolean keepStarting;
    /**
     * Keeps a second start command from sending an overlapping request; both callbacks clear it
     * once the response is handled.
     */
    private boolean isRunning;

    private long menuId;
    private long locationGroupId;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "ON CREATE");

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Drops any pending restart so only one alarm-driven run is queued; getSystemService
            // may return null, hence the check.
            alarmManager.cancel(getPendingIntent());
        }

        // Tabs are requested per menu, so without a loaded menu there is nothing to sync and
        // polling stops.
        if (ShoppingCart.getInstance().getMenu() == null) {
            keepStarting = false;

            stopSelf();
        } else {
            menuId = ShoppingCart.getInstance().getMenu().getId();

            SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

            // Used to stamp saved tabs and to build the preference key; the request path reads the
            // same preference again instead of this field.
            locationGroupId = preferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);

            keepStarting = true;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "ON START COMMAND");

        if (keepStarting) {
            downloadTabs();
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "ON DESTROY, keepStarting is " + keepStarting);

        // Schedule the next run of this service
        if (keepStarting) {
            // 30 * 1000 = 30000 ms from now, with RTC, which does not wake a sleeping device.
            long when = System.currentTimeMillis() + 30 * 1000;
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.RTC, when, getPendingIntent());
            }
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private PendingIntent getPendingIntent() {
        int flag = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }

        // Request code 0 and an explicit intent to this class make every call yield an equal
        // PendingIntent, so onCreate's cancel matches the alarm set in onDestroy.
        return PendingIntent.getService(
                CloudTabService.this,
                0,
                new Intent(CloudTabService.this, CloudTabService.class),
                flag);
    }

    private void downloadTabs() {
        if (!isRunning) {
            if (NetworkUtils.hasNetworkConnection(this)) {
                isRunning = true;

                SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                // The marker is kept per location group and menu: group 42 and menu 5 give the key
                // suffix _42_5, and "0" is sent when nothing has been stored yet.
                String cloudTabLastUpdated = preferences.getString(String.format(Locale.getDefault(),
                        "com.garbevia.bestring.pref.CLOUD_TAB_LAST_UPDATED_%d_%d",
                        locationGroupId,
                        menuId),
                        "0");

                // With menu 5, group 42, tablet 7 and no stored marker the path is
                // /api/v2/tabs/menus/5/locationGroups/42?lastUpdated=0&tabletId=7.
                VolleyManager.executeNewGsonRequest(
                        Request.Method.GET,
                        String.format(Locale.US,
                                "/api/v2/tabs/menus/%d/locationGroups/%d?lastUpdated=%s&tabletId=%d",
                                menuId,
                                preferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0),
                                cloudTabLastUpdated,
                                preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0)),
                        CloudTabListResponse.class,
                        cloudTabListResponse -> {
                            if (cloudTabListResponse.code == FCSResponse.Code.OK) {
                                boolean changed = false;

                                // Open tabs are stored, all others are removed
                                ArrayList<SummarizedCloudTab> tabsToSave = new ArrayList<>();
                                ArrayList<SummarizedCloudTab> tabsToDelete = new ArrayList<>();
                                for (SummarizedCloudTab tab : cloudTabListResponse.content.getTabList()) {
                                    if (tab.getStatus() == TabStatus.REGULAR_PRICE
                                            || tab.getStatus() == TabStatus.DISCOUNTED) {
                                        // Saved tabs take the menu and location group this service
                                        // was created with.
                                        tab.setMenuId(menuId);
                                        tab.setLocationGroupId(locationGroupId);
                                        tabsToSave.add(tab);
                                    } else {
                                        tabsToDelete.add(tab);
                                    }
                                }

                                if (tabsToSave.size() > 0) {
                                    changed = true;

                                    CloudTabDao cloudTabDao = new CloudTabDao(this);
                                    cloudTabDao.saveList(tabsToSave);
                                }

                                if (tabsToDelete.size() > 0) {
                                    changed = true;

                                    CloudTabDao cloudTabDao = new CloudTabDao(this);
                                    cloudTabDao.deleteList(tabsToDelete);
                                }

                                // The count broadcast goes out only when something was saved or
                                // deleted, so an empty response sends nothing.
                                if (changed) {
                                    Intent newIntent = new Intent();
                                    newIntent.setAction("com.garbevia.bestring.broadcast.CLOUD_TABS_COUNT");
                                    sendBroadcast(newIntent);
                                }

                                SharedPreferences.Editor editor = preferences.edit();
                                // The marker is written only after the database changes, so a
                                // server or request error leaves it as it was and the next run
                                // asks for the same changes again.
                                editor.putString(String.format(Locale.getDefault(),
                                        "com.garbevia.bestring.pref.CLOUD_TAB_LAST_UPDATED_%d_%d",
                                        locationGroupId,
                                        menuId),
                                        cloudTabListResponse.content.getLastUpdated());
                                editor.apply();

                                // Each run makes one request; the next one comes from the alarm
                                // onDestroy sets.
                                stopSelf();
                            } else {
                                Log.e(TAG, "Server message: " + cloudTabListResponse.message);

                                stopSelf();
                            }
                            isRunning = false;
                        },
                        error -> {
                            Log.e(TAG, error.toString());

                            stopSelf();
                            isRunning = false;
                        }
                );
            } else {
                // No network: stop at once and let onDestroy retry in 30 seconds.
                stopSelf();
            }
        }
    }
}
