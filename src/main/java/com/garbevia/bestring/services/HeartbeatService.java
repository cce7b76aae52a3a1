/*
 * Runs one round of health checks against three backend servers, publishes each result through
 * BaseActivity's static setters and announces the end of the round with the BROADCAST_HEARTBEAT
 * broadcast before stopping itself. onStartCommand starts executeChecks, which fires three GET
 * requests at once. Each callback records its own result, and only the last one to finish ends the
 * round. When that last check fails and neither other server reported a status, a HEAD request to
 * the internet check URL decides whether the device is online. onDestroy sets a one-minute alarm
 * that restarts the service, and onCreate cancels any alarm still pending, so rounds repeat about
 * once a minute.
 */
package com.garbevia.bestring.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.ServerHealthResponse;

public class HeartbeatService extends Service {
  private static final String TAG = HeartbeatService.class.getCanonicalName();

  /**
   * Set when a round starts and cleared wherever the round ends with stopSelf, so a start command
   * that arrives mid-round is ignored.
   */
  private boolean running;
  /**
   * Each flag marks that one server's check has returned, whether it succeeded or failed;
   * executeChecks resets all three before sending requests, and each callback tests the other two
   * to find out if it finished last.
   */
  private boolean orderHandlerCheckDone;
  private boolean posServicesCheckDone;
  private boolean cashlessCheckDone;

  @Override
  public void onCreate() {
    // Cancel alarm for this service
    super.onCreate();
    Log.i(TAG, "ON CREATE");

    // The PendingIntent matches the one onDestroy schedules (same request code 0 and same
    // component), so a start from elsewhere drops the queued restart instead of letting it fire
    // later.
    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

    if (alarmManager != null) {
      alarmManager.cancel(getPendingIntent());
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startID) {
    executeChecks();

    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    // Schedule this service to run again in one minute.
    long timeInMillis = System.currentTimeMillis();
    // 60000 ms is one minute; RTC does not wake a sleeping device, so the restart may come later
    // than this.
    timeInMillis += 60000L;

    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

    if (alarmManager != null) {
      alarmManager.set(AlarmManager.RTC, timeInMillis, getPendingIntent());
    }

    super.onDestroy();
  }

  private void executeChecks() {
    if (running) {
      return;
    }

    running = true;

    Log.i(TAG, "Heart Beat Service started");

    ConnectivityManager connectivityManager =
        (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

    // Without a connectivity service nothing can be checked, so the round ends at once as offline,
    // and every status is cleared so receivers don't show stale values.
    if (connectivityManager == null) {
      BaseActivity.setInternetConnected(false);
      BaseActivity.setOrderHandlerStatus(null);
      BaseActivity.setPosServicesStatus(null);
      BaseActivity.setCashlessServerStatus(null);

      Intent broadcastIntent =
          new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
      sendBroadcast(broadcastIntent);

      stopSelf();
      running = false;
      return;
    }

    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    // A network that is still connecting counts as connected here, so the checks may run and fail
    // while the link comes up.
    boolean isConnected =
        activeNetwork != null && activeNetwork.isConnectedOrConnecting();

    if (isConnected) {
      orderHandlerCheckDone = false;
      posServicesCheckDone = false;
      cashlessCheckDone = false;

      VolleyManager.executeSingleTryGsonRequest(
          Request.Method.GET,
          getString(R.string.server_order_handler_url) + "/management/health",
          ServerHealthResponse.class,
          response -> {
            // Any successful health reply proves internet access, so no HEAD check is needed on
            // this path.
            BaseActivity.setInternetConnected(true);
            BaseActivity.setOrderHandlerStatus(response.status);
            orderHandlerCheckDone = true;

            // Only the callback that finishes last passes this test; for example, if the POS and
            // cashless checks already returned, this order handler reply ends the round.
            if (posServicesCheckDone && cashlessCheckDone) {
              Intent broadcastIntent =
                  new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
              sendBroadcast(broadcastIntent);

              stopSelf();
              running = false;
            }
        }, (error) -> {
            // A null status marks the server as unreachable; the failure callbacks of the other
            // checks read these nulls to decide whether to test the internet.
            BaseActivity.setOrderHandlerStatus(null);
            orderHandlerCheckDone = true;

            if (posServicesCheckDone && cashlessCheckDone) {
              // The internet is in doubt only when no server gave a status: if POS and cashless
              // had both failed too, the HEAD check runs, but if either had answered, the round
              // ends now.
              if (BaseActivity.getPosServicesStatus() == null
                  && BaseActivity.getCashlessServerStatus() == null) {
                checkInternetConnection();
              } else {
                Intent broadcastIntent =
                    new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
                sendBroadcast(broadcastIntent);

                stopSelf();
                running = false;
              }
            }
        });

      VolleyManager.executeSingleTryGsonRequest(
          Request.Method.GET,
          getString(R.string.server_pos_services_url) + "/management/health",
          ServerHealthResponse.class,
          response -> {
            BaseActivity.setInternetConnected(true);
            BaseActivity.setPosServicesStatus(response.status);
            posServicesCheckDone = true;

            if (orderHandlerCheckDone && cashlessCheckDone) {
              Intent broadcastIntent =
                  new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
              sendBroadcast(broadcastIntent);

              stopSelf();
              running = false;
            }
        }, (error) -> {
            BaseActivity.setPosServicesStatus(null);
            posServicesCheckDone = true;

            if (orderHandlerCheckDone && cashlessCheckDone) {
              if (BaseActivity.getOrderHandlerStatus() == null
                  && BaseActivity.getCashlessServerStatus() == null) {
                checkInternetConnection();
              } else {
                Intent broadcastIntent =
                    new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
                sendBroadcast(broadcastIntent);

                stopSelf();
                running = false;
              }
            }
        });

      VolleyManager.executeSingleTryGsonRequest(
          Request.Method.GET,
          getString(R.string.server_cashless_url) + "/management/health",
          ServerHealthResponse.class,
          response -> {
            BaseActivity.setInternetConnected(true);
            BaseActivity.setCashlessServerStatus(response.status);
            cashlessCheckDone = true;

            if (posServicesCheckDone && orderHandlerCheckDone) {
              Intent broadcastIntent =
                  new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
              sendBroadcast(broadcastIntent);

              stopSelf();
              running = false;
            }
        }, (error) -> {
            BaseActivity.setCashlessServerStatus(null);
            cashlessCheckDone = true;

            if (posServicesCheckDone && orderHandlerCheckDone) {
              if (BaseActivity.getOrderHandlerStatus() == null
                  && BaseActivity.getPosServicesStatus() == null) {
                checkInternetConnection();
              } else {
                Intent broadcastIntent =
                    new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
                sendBroadcast(broadcastIntent);

                stopSelf();
                running = false;
              }
            }
        });
    } else {
      // No active network: mark the device offline, clear all three statuses and end the round
      // without any requests.
      BaseActivity.setInternetConnected(false);
      BaseActivity.setOrderHandlerStatus(null);
      BaseActivity.setPosServicesStatus(null);
      BaseActivity.setCashlessServerStatus(null);

      Intent broadcastIntent =
          new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
      sendBroadcast(broadcastIntent);

      stopSelf();
      running = false;
    }
  }

  private PendingIntent getPendingIntent() {
    // FLAG_IMMUTABLE is used from API 23, where it first exists; older versions get no flags.
    int pendingIntentFlags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0;

    return PendingIntent
        .getService(this, 0, new Intent(this, HeartbeatService.class), pendingIntentFlags);
  }

  private void checkInternetConnection() {
    VolleyManager.executeHeadRequest(
        getString(R.string.internet_check_url),
        response -> {
          // The device counts as online only if the HEAD reply has a Server header equal to
          // cloudflare; a null response, a missing header or any other value counts as offline.
          BaseActivity.setInternetConnected(
              response != null
                  && response.get("Server") != null
                  && response.get("Server").equals("cloudflare"));

          Intent broadcastIntent =
              new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
          sendBroadcast(broadcastIntent);

          stopSelf();
          running = false;
        }, (error) -> {
          // Any request error means the internet check URL could not be reached, so the device is
          // treated as offline.
          BaseActivity.setInternetConnected(false);

          Intent broadcastIntent =
              new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
          sendBroadcast(broadcastIntent);

          stopSelf();
          running = false;
        }
    );
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null refuses binding; the service runs through start commands.
    return null;
  }
}
