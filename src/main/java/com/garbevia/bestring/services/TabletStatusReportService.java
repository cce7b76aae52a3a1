/*
 * Builds a tablet status report, POSTs it to the tablet's statusReport endpoint and passes on what
 * the server answers. The APK version codes, plus a card reader firmware version when one is
 * given, go out in one broadcast. A menu update checkpoint that is ahead of the tender types
 * triggers a forced menu sync broadcast. A report that can't be sent, or that the server rejects,
 * is saved as a batched log. On Android 12 and later, onStartCommand also registers a Wi-Fi
 * callback that keeps the SSID and channel in BaseActivity current while the service lives.
 * onDestroy unregisters it and sets a one-minute restart alarm, which onCreate cancels.
 */
package com.garbevia.bestring.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.enums.LogType;
import com.garbevia.bestring.models.BatchedLog;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.TabletStatusReport;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyHelper;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.TabletStatusReportResponse;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.google.gson.Gson;

import java.util.Locale;

public class TabletStatusReportService extends Service {
  private static final String TAG = TabletStatusReportService.class.getCanonicalName();
  private ConnectivityManager connectivityManager;
  /**
   * True only while a POST is in flight; both request callbacks clear it, and the offline path
   * never sets it.
   */
  private boolean running;
  /**
   * Kept in a field so onDestroy can unregister the same callback instance that was registered.
   */
  private ConnectivityManager.NetworkCallback networkCallback;

  @Override
  public void onCreate() {
    // Cancel alarm for this service
    super.onCreate();
    Log.i(TAG, "ON CREATE");

    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

    if (alarmManager != null) {
      alarmManager.cancel(getPendingIntent());
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startID) {
    // The NetworkCallback constructor that takes flags exists from Android 12;
    // FLAG_INCLUDE_LOCATION_INFO lets the WifiInfo carry the real SSID.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      NetworkRequest networkRequest = new NetworkRequest.Builder()
          .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
          .build();

      connectivityManager = getSystemService(ConnectivityManager.class);
      networkCallback = new ConnectivityManager.NetworkCallback(
          ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
        @Override
        public void onCapabilitiesChanged(
            Network network,
            NetworkCapabilities networkCapabilities) {
          super.onCapabilitiesChanged(network, networkCapabilities);
          // The cast relies on the request being limited to Wi-Fi transport, whose transport info
          // is a WifiInfo.
          WifiInfo wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo();
          String ssid = wifiInfo.getSSID();
          // getSSID wraps the name in double quotes, so cutting off the first and last characters
          // turns a quoted Cafe into Cafe.
          BaseActivity.setWifiSSID(ssid.substring(1, ssid.length() - 1));
          // The frequency is given in MHz, and NetworkUtils maps it to a channel number.
          BaseActivity.setWifiChannel(NetworkUtils.getChannelFromFrequency(wifiInfo.getFrequency()));
        }
      };

      connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    sendReport();

    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      // The null checks cover a destroy that happens without onStartCommand having registered a
      // callback.
      if (connectivityManager != null && networkCallback != null) {
        connectivityManager.unregisterNetworkCallback(networkCallback);
      }
    }

    // Schedule this service to run again in one minute.
    long timeInMillis = System.currentTimeMillis();
    // 60000 ms puts the restart one minute from now, with the same PendingIntent that onCreate
    // cancels.
    timeInMillis += 60000L;

    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

    if (alarmManager != null) {
      alarmManager.set(AlarmManager.RTC, timeInMillis, getPendingIntent());
    }

    super.onDestroy();
  }

  private PendingIntent getPendingIntent() {
    int pendingIntentFlags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0;

    return PendingIntent
        .getService(this, 0, new Intent(this, TabletStatusReportService.class), pendingIntentFlags);
  }

  private void sendReport() {
    // A report already in flight makes this start a no-op, and no new report is generated.
    if (running) {
      return;
    }

    TabletStatusReport tabletStatusReport =
        NetworkUtils.generateTabletStatusReport(this, LogType.AUTOMATIC_REPORT);

    Gson gson = new Gson();

    Log.d(TAG, "TabletStatusReport: " + gson.toJson(tabletStatusReport));

    // Only with a connection is the report POSTed; otherwise it is batched and the service stops
    // without touching running.
    if (NetworkUtils.hasNetworkConnection(this)) {
      running = true;

      VolleyManager.executeNewGsonRequest(
          Request.Method.POST,
          String.format(Locale.getDefault(), "/api/v2/tablets/%d/statusReport", tabletStatusReport.getTabletId()),
          TabletStatusReportResponse.class,
          tabletStatusReport,
          response -> {
            Log.d(TAG, "response with APK version " + response.apkVersion + " and min apk version " + response.minApkVersion);

            // This version broadcast is built and sent for every reply, whatever its code.
            Intent appVersionCodeIntent = new Intent();
            appVersionCodeIntent.setAction("com.garbevia.bestring.broadcast.APP_VERSION_CODE_RECEIVED");

            appVersionCodeIntent.putExtra("com.garbevia.bestring.extra.APP_VERSION_CODE", response.apkVersion);
            appVersionCodeIntent.putExtra("com.garbevia.bestring.extra.MIN_APP_VERSION_CODE", response.minApkVersion);

            if (response.content != null) {
              // The reader type decides which device settings supply the firmware version; an
              // absent or empty version adds no extra to the intent.
              if (EmvSwipeReader.isWisePOSE()) {
                if (response.content != null
                    && response.content.getWisePOSESettings() != null
                    && response.content.getWisePOSESettings().getFirmwareVersion() != null
                    && !response.content.getWisePOSESettings().getFirmwareVersion().isEmpty()) {
                  String firmwareVersion = response.content.getWisePOSESettings().getFirmwareVersion();

                  Log.d(TAG, "response with handheld firmware version " + firmwareVersion );

                  appVersionCodeIntent.putExtra("com.garbevia.bestring.extra.BBPOS_DEVICE_FIRMWARE_VERSION", firmwareVersion);
                }
              } else {
                if (response.content != null
                    && response.content.getWalkerC2XSettings() != null
                    && response.content.getWalkerC2XSettings().getFirmwareVersion() != null
                    && !response.content.getWalkerC2XSettings().getFirmwareVersion().isEmpty()) {
                  String firmwareVersion = response.content.getWalkerC2XSettings().getFirmwareVersion();

                  Log.d(TAG, "response with walker firmware version " + firmwareVersion );
                  appVersionCodeIntent.putExtra("com.garbevia.bestring.extra.BBPOS_DEVICE_FIRMWARE_VERSION", firmwareVersion);
                }
              }
            }

            VolleyHelper
                .getContext()
                .sendBroadcast(appVersionCodeIntent);

            // Only an OK reply is checked for a menu checkpoint; any other code logs the server
            // message and batches the report.
            if (response.code == FCSResponse.Code.OK) {
              SharedPreferences sharedPreferences = getSharedPreferences(
                  "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

              // The stored location id defaults to 0 when none has been saved.
              long locationId = sharedPreferences.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0L);

              // The checkpoint is applied only when the sync entry matches both the loaded menu's
              // id and the stored location id; any missing part or mismatch just logs.
              if (response.content == null
                  || response.content.getMenuLocationSync() == null
                  || ShoppingCart.getInstance().getMenu() == null
                  || ShoppingCart.getInstance().getMenu().getId() != response.content.getMenuLocationSync().getMenuId()
                  || locationId != response.content.getMenuLocationSync().getLocationId()) {
                Log.d(TAG, "No menu location update checkpoint in the response");
              } else {
                Log.d(TAG, "Getting the update checkpoint as " + response.content.getMenuLocationSync().getUpdateCheckpoint());
                ShoppingCart
                    .getInstance()
                    .getMenu()
                    .setUpdateCheckpoint(response.content.getMenuLocationSync().getUpdateCheckpoint());

                // A menu checkpoint ahead of the tender types' checkpoint forces a sync: menu 105
                // against tender types 100 sends the broadcast, while 100 against 100 does not.
                if (ShoppingCart.getInstance().getMenu().getUpdateCheckpoint()
                    > ShoppingCart.getInstance().getMenu().getTenderTypes().getUpdateCheckpoint()) {
                  Intent menuSyncIntent = new Intent("com.garbevia.bestring.broadcast.FORCE_MENU_SYNC");

                  sendBroadcast(menuSyncIntent);
                }
              }
            } else {
              Log.e(TAG, "Error sending the tablet status report. Message from server: " + response.message);

              batchLog(tabletStatusReport);
            }

            // Both callbacks stop the service and clear running, so onDestroy can schedule the
            // next report.
            stopSelf();
            running = false;
          }, error -> {
            Log.e(TAG, "Error trying to send the tablet status report", error);

            batchLog(tabletStatusReport);

            stopSelf();
            running = false;
          });
    } else {
      batchLog(tabletStatusReport);

      stopSelf();
    }
  }

  /**
   * Serializes the report to JSON and saves it through BatchedLogDao as a batched log, so reports
   * that can't be sent are stored on the device.
   */
  private void batchLog(TabletStatusReport tabletStatusReport) {
    BatchedLogDao batchedLogDao = new BatchedLogDao(this);

    Gson gson = new Gson();
    BatchedLog batchedLog = new BatchedLog(gson.toJson(tabletStatusReport));

    batchedLogDao.save(batchedLog);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
