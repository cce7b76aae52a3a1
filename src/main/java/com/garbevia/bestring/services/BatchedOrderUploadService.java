/*
 * Sends queued orders one at a time, taking the head order from dao.peek and posting it to
 * /api/v2/orders. Success deletes the queued row, marks the matching historical order SENT and
 * continues. Failure moves the order to the end of the queue and tries the next one. A pass stops
 * when the first failed order reaches the head again or only one order remains. onDestroy sets an
 * alarm to restart the service five minutes later while orders remain, and onCreate cancels it.
 */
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
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.HistoricalOrderDao;
import com.garbevia.bestring.enums.OrderStatus;
import com.garbevia.bestring.models.BatchedOrder;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.GenericResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BatchedOrderUploadService extends Service {
    private static final String TAG = BatchedOrderUploadService.class.getName();

    private BatchedOrderDao dao;
    private BatchedOrder currentOrder;
    /**
     * The first order that failed in the current pass. When it comes back to the head and fails
     * again, every queued order has failed once since then. Any success resets it.
     */
    private BatchedOrder firstNonProcessedOrder;
    private boolean mRunning;

    public BatchedOrderUploadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        dao = new BatchedOrderDao(this);
        mRunning = false;
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executeNext();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (dao.getBatchedOrdersCount() > 0) {
            // retry remaining orders in five minutes
            long nextRunTime = System.currentTimeMillis() + 300000L;
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The delay is 300000 ms, which is five minutes. RTC does not wake the device.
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
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        return PendingIntent.getService(this, 0, new Intent(this, BatchedOrderUploadService.class), flag);
    }

    private void executeNext() {
        if(mRunning){
            return;
        }

        // Checking the count first avoids a peek on an empty queue.
        if (NetworkUtils.hasNetworkConnection(this) && dao.getBatchedOrdersCount() > 0) {
            currentOrder = dao.peek();

            if (currentOrder != null) {
                mRunning = true;
                Log.i(TAG, "Sending batched order with id: " + currentOrder.getOrderId());

                VolleyManager.executeOrderServerRequest(Request.Method.POST, "/api/v2/orders", GenericResponse.class, currentOrder.getOrderJson(), response -> {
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
        dao.delete(currentOrder);
        HistoricalOrderDao orderDao = new HistoricalOrderDao(this);
        HistoricalOrder example = new HistoricalOrder();
        example.setOrderId(currentOrder.getOrderId());
        // The example has only the order id set. If no historical order matches, only the queued
        // row is removed.
        HistoricalOrder order = orderDao.findOneByExample(example);

        if (order != null) {
            order.setStatus(OrderStatus.SENT);
            orderDao.update(order);
        }

        mRunning = false;
        currentOrder = null;
        // Clearing the marker here means a later failure starts a new pass.
        firstNonProcessedOrder = null;
        executeNext();
    }

    private void onFailure() {
        mRunning = false;

        // With one order left there is nothing to rotate to, so the service stops and leaves the
        // retry to the alarm.
        if (dao.getBatchedOrdersCount() > 1) {
            if (firstNonProcessedOrder == null) {
                firstNonProcessedOrder = currentOrder;

                moveOrderToEndAndContinue();
            } else if (firstNonProcessedOrder.getOrderId().equals(currentOrder.getOrderId())) {
                stopSelf();
            } else {
                moveOrderToEndAndContinue();
            }
        } else {
            stopSelf();
        }
    }

    private void moveOrderToEndAndContinue() {
        try {
            dao.moveOrderToEnd(currentOrder);
        } catch (SQLiteException e) {
            Log.e(TAG, "Move transaction to end failed, could not save it");
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // mRunning is already false here, so executeNext goes on to the order now at the head.
        executeNext();
    }
}
