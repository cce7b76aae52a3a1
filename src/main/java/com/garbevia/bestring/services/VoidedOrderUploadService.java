package com.garbevia.bestring.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.garbevia.bestring.daos.HistoricalOrderDao;
import com.garbevia.bestring.daos.VoidedOrderDao;
import com.garbevia.bestring.enums.OrderStatus;
import com.garbevia.bestring.enums.ProcessedPaymentResult;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.VoidedOrder;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.VoidOrderResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads batched voids one at a time from the head of the queue. It stops when the queue is
 * empty, when there is no network, or once every remaining void has failed in this run.
 */
public class VoidedOrderUploadService extends Service {
  private static final String TAG = VoidedOrderUploadService.class.getCanonicalName();
  private VoidedOrderDao dao;
  private boolean mRunning;
  private VoidedOrder currentOrder;
  /**
   * The first void that failed in this run. Meeting it again means the whole queue has been tried.
   */
  private VoidedOrder firstNonProcessedOrder;

  @Override
  public void onCreate() {
    super.onCreate();
    dao = new VoidedOrderDao(this);
    mRunning = false;

    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    alarmManager.cancel(getPendingIntent());
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    executeNext();

    // Always continue running.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    // If a onDestroy is called but there is still voids batched sends an alarm to be called by
    // the OS in 5 minutes.
    if (dao.getBatchedVoidsCount() > 0) {
      long timeInMillis = System.currentTimeMillis();
      timeInMillis += 300000L;

      AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
      alarmManager.set(AlarmManager.RTC, timeInMillis, getPendingIntent());
    }

    super.onDestroy();
  }

  private PendingIntent getPendingIntent() {
    int pendingIntentFlags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0;

    return PendingIntent.getService(
        this, 0, new Intent(this, VoidedOrderUploadService.class), pendingIntentFlags);
  }

  private void executeNext() {
    if (mRunning) {
      return;
    }

    // Both a zero count and a null peek stop the service.
    if (NetworkUtils.hasNetworkConnection(this) && dao.getBatchedVoidsCount() > 0L) {
      currentOrder = dao.peek();

      if (currentOrder != null) {
        mRunning = true;

        Log.i(TAG, "Sending voided order with id: " + currentOrder.getOrderId());

        Gson gson = new Gson();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("orderId", currentOrder.getOrderId());
        paramMap.put("batch", true);
        // The reason is sent as its enum ordinal, so reordering the enum constants changes the
        // values sent.
        paramMap.put("reason", currentOrder.getVoidReason().ordinal());
        // The stored JSON is parsed back into an Order so it is sent as a nested object rather
        // than a string.
        paramMap.put("order", gson.fromJson(currentOrder.getOrderJson(), Order.class));

        VolleyManager.executeOrderServerRequest(
            Request.Method.PUT,
            "/api/v1/orders/void",
            VoidOrderResponse.class,
            paramMap,
            response -> {
              // Only an APPROVED payment result counts as done. Anything else keeps the void
              // queued.
              if (response.code == FCSResponse.Code.OK
                  && response.content != null) {
                if (response.content.getPaymentResult() == ProcessedPaymentResult.APPROVED) {
                  onSuccess();
                } else {
                  Log.e(TAG, "Server message: " + response.content.getResultMessage());
                  onFailure();
                }
              } else {
                Log.e(TAG, "Server message: " + response.message);
                onFailure();
              }
            },
            error -> {
              Log.e(TAG, error.toString());
              onFailure();
            }
        );
      } else {
        stopSelf();
      }
    } else {
      stopSelf();
    }
  }

  private void onSuccess() {
    // If no historical order matches, the void is still removed and counted as sent.
    dao.delete(currentOrder);
    HistoricalOrder templateOrder = new HistoricalOrder();
    templateOrder.setOrderId(currentOrder.getOrderId());

    HistoricalOrderDao orderDao = new HistoricalOrderDao(this);
    HistoricalOrder order = orderDao.findOneByExample(templateOrder);

    if (order != null) {
      order.setStatus(OrderStatus.VOID_SENT);

      orderDao.update(order);
    }

    mRunning = false;
    currentOrder = null;
    // After a success the failure marker is cleared, so the cycle check starts over.
    firstNonProcessedOrder = null;
    executeNext();
  }

  private void onFailure() {
    mRunning = false;

    // If there is at least 1 more transaction than the current one execute the next transaction.
    // If there is only 1 voids batched and it has failed there is no need to continue.
    if (dao.getBatchedVoidsCount() > 1L) {
      // If this is the first time a transaction has failed move that order to last places in the
      // queue and continue processing the next orders.
      if (firstNonProcessedOrder == null) {
        firstNonProcessedOrder = currentOrder;

        moveOrderToEndAndContinue();
      } else {
        // If the current order is the first order that has failed in this session stop the service.
        if (firstNonProcessedOrder.getOrderId().equals(currentOrder.getOrderId())) {
          stopSelf();
        } else {
          moveOrderToEndAndContinue();
        }
      }
    } else {
      stopSelf();
    }
  }

  // Deletes current order and inserts it at the end of the order batch table in the database.
  private void moveOrderToEndAndContinue() {
    VoidedOrder orderCopy = new VoidedOrder();
    // The copy carries only the old row id and is used to delete that row.
    orderCopy.setId(currentOrder.getId());

    // With id 0, save stores the void as a new row, which puts it last in the queue.
    currentOrder.setId(0L);

    try {
      dao.moveOrderToEnd(orderCopy, currentOrder);
    } catch (SQLiteException e) {
      Log.e(TAG, "Move transaction to end failed, could not save it");
      FirebaseCrashlytics.getInstance().recordException(e);
    }

    // Runs even when the move failed. The same void then comes back from peek, matches
    // firstNonProcessedOrder on its next failure, and the service stops.
    executeNext();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
