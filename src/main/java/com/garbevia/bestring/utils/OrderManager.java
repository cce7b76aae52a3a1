/*
 * Decides, for each checkout, whether an order goes to the order server at once, goes as
 * store-only, or is batched in local storage for later upload, and records what happened.
 * processOrder stamps the order, adds a no-payment tender when the total is zero and numbers the
 * payments. It then returns a cold Observable whose body checks the network and server health and
 * calls sendRealTimeOrder. From the result type it saves a processed HistoricalOrder, voids the
 * order, or batches it. batchOrder and voidOrder write the order as JSON through their DAOs and
 * start the matching upload service. batchLog writes a status report for each outcome.
 */
package com.garbevia.bestring.utils;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.HistoricalOrderDao;
import com.garbevia.bestring.daos.VoidedOrderDao;
import com.garbevia.bestring.enums.LogType;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.enums.OrderStatus;
import com.garbevia.bestring.enums.ProcessOrderResultType;
import com.garbevia.bestring.enums.ProcessedPaymentResult;
import com.garbevia.bestring.enums.ServerStatus;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.enums.VoidReason;
import com.garbevia.bestring.models.BatchedLog;
import com.garbevia.bestring.models.BatchedOrder;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentAnywhereCommerce;
import com.garbevia.bestring.models.OrderPaymentCreditCard;
import com.garbevia.bestring.models.OrderPaymentEMV;
import com.garbevia.bestring.models.ProcessOrderResult;
import com.garbevia.bestring.models.TabletStatusReport;
import com.garbevia.bestring.models.VoidedOrder;
import com.garbevia.bestring.services.BatchedLogUploadService;
import com.garbevia.bestring.services.BatchedOrderUploadService;
import com.garbevia.bestring.services.VoidedOrderUploadService;
import com.garbevia.bestring.webservices.VolleyHelper;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.ProcessPaymentResponse;
import com.garbevia.bestring.webservices.responses.ServerHealthResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class OrderManager {
    private static final String TAG = OrderManager.class.getName();

    /**
     * Made once per manager and used by batchOrder and saveRealTimeHistoricalOrder, while
     * voidOrder and batchLog build their own DAOs on each call.
     */
    private BatchedOrderDao batchedOrderDao;
    private HistoricalOrderDao historicalOrderDao;

    public OrderManager(Context context) {

        batchedOrderDao = new BatchedOrderDao(context);
        historicalOrderDao = new HistoricalOrderDao(context);
    }

    /**
     * This method will send an order to the server, check the type of order to
     * select how to proceed with the order. Check private helper methods for
     * further details.
     *
     * @param context - An app context {@link android.content.Context}
     * @param order   - The order that wants to be proccessed.
     * @return - Returns an observable, this observable will return a {@link ProcessOrderResult}
     * object and will complete the subscription. This is NOT a hot
     * observable, so don't forget to subscribe to it.
     */
    public Observable<ProcessOrderResult> processOrder(final Context context,
                                                       final Order order,
                                                       final OrderSendingType sendType) {
        // Stamped before any subscription, so the processing time that batchLog reports counts
        // from this call, and a tab gets the same close time.
        order.setTimestamp(Calendar.getInstance().getTimeInMillis());
        if(order.isTab()) {
            order.getTab().setCloseTimestamp(order.getTimestamp());
        }
        // compareTo is used instead of equals because BigDecimal.equals checks scale, so 0.00
        // would not equal ZERO. The tender is added before numbering so it also gets an id.
        if(order.getGrandTotalBeforeVariableCharges().compareTo(BigDecimal.ZERO) == 0) {
            final OrderPayment noPaymentNeeded = new OrderPayment();
            noPaymentNeeded.setType(TenderType.NO_PAYMENT_NEEDED);
            noPaymentNeeded.setSendType(order.getSendType());
            order.getPayments().add(noPaymentNeeded);
        }

        // Ids follow list order with a post-increment: order "A7" with a cash payment and then a
        // card payment gives "A7-1" and "A7-2". This loop and the add above call getPayments()
        // directly, so the list must be non-null here.
        int paymentNumber = 1;
        for(OrderPayment payment : order.getPayments()) {
            payment.setOrderPaymentTabletGeneratedId(order.getOrderId() + "-" + paymentNumber ++);
        }

        // The body runs again on every subscription, repeating the whole send and the storage
        // writes, and nothing happens until someone subscribes.
        return Observable.create((Subscriber<? super ProcessOrderResult> subscriber) -> {
            ProcessOrderResult orderResult;
            // An order with no items is neither sent nor stored; only a log entry is written.
            if (order.getItems() == null || order.getItems().isEmpty()) {
                batchLog(context, order, "Order has no items, no attempt to send it.");
                subscriber.onNext(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_CAN_NOT_PROCESS_EMPTY_ORDER));
            } else {
                // Starts true, so a null or empty payment list counts as all cash. For example,
                // [CASH, COUPON_VARIABLE_VALUE] stays true, while [CASH, card] becomes false at
                // the card. The NO_PAYMENT_NEEDED tender added above is not a cash type, so a
                // zero-total order does not take the cash batching path.
                boolean allPaymentsCash = true;
                if (order.getPayments() != null) {
                    for (OrderPayment payment : order.getPayments()) {
                        if (payment.getType() == TenderType.CASH || payment.getType() == TenderType.FAST_CASH || 
                                payment.getType() == TenderType.COUPON_VARIABLE_VALUE) {
                            continue;
                        } else {
                            allPaymentsCash = false;
                            break;
                        }
                    }
                }

                // Computed once for every branch, even ones that ignore it. isOrderServerAvailable
                // runs only when a connection exists, because && short-circuits, and it can block
                // for up to 10 seconds.
                boolean networkCheck = NetworkUtils.hasNetworkConnection(context)
                        && isOrderServerAvailable(context);

                // Checked before the cash rule, so store-only orders are never batched. The
                // historical record and success log are written only when the send is processed;
                // failures are voided as in the real-time branch.
                if (sendType == OrderSendingType.SERVER_STORE_ONLY) {
                    if (networkCheck) {
                        orderResult = sendRealTimeOrder(context, order, Order.SendType.STORE_ONLY);
                        if (orderResult.getType() == ProcessOrderResultType.RESPONSE_ORDER_PROCESSED) {
                            saveRealTimeHistoricalOrder(context, order);
                            batchLog(context, order, "Order successfully sent to store");
                        } else if (orderResult.getType() == ProcessOrderResultType.RESPONSE_PROCESS_SERVER_ERROR) {
                            voidOrder(context, order, VoidReason.SERVER_RESPONSE_IS_ERROR);
                            batchLog(context, order, "Sending order to store received a server error, the order will be voided");
                        } else if (orderResult.getType() != ProcessOrderResultType.RESPONSE_ORDER_DECLINED) {
                            voidOrder(context, order, VoidReason.COMMUNICATION_FAILED);
                            batchLog(context, order, "Error sending order to store:" + orderResult.getType() + ", the order will be voided");
                        }
                        subscriber.onNext(orderResult);
                    } else {
                        batchLog(context, order, "Could not send order to store, no internet");
                        subscriber.onNext(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_NO_INTERNET));
                    }
                } else if (allPaymentsCash || sendType == OrderSendingType.BATCH) {
                    for(final OrderPayment payment : order.getPayments()) {
                        payment.setSendType(Order.SendType.BATCHED);
                    }
                    try {
                        batchOrder(context, order);
                        batchLog(context, order, "Order batched");
                        orderResult = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_BATCHED);
                        subscriber.onNext(orderResult);
                    } catch (SQLiteException e) {
                        Log.wtf(TAG, "An error occurred trying to batch an order", e);
                        MathUtils.increaseErrorCount(context);
                        subscriber.onNext(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_BATCH_ERROR));
                    }
                } else if (sendType == OrderSendingType.REAL_TIME) {
                    if (networkCheck) {
                        orderResult = sendRealTimeOrder(context, order, Order.SendType.REAL_TIME);
                        if (orderResult.getType() == ProcessOrderResultType.RESPONSE_ORDER_PROCESSED) {
                            saveRealTimeHistoricalOrder(context, order);
                            batchLog(context, order, "Order processed");
                        } else if (orderResult.getType() == ProcessOrderResultType.RESPONSE_PROCESS_SERVER_ERROR) {
                            voidOrder(context, order, VoidReason.SERVER_RESPONSE_IS_ERROR);
                            batchLog(context, order, "Order processing received a server error, the order will be voided");
                        } else if (orderResult.getType() != ProcessOrderResultType.RESPONSE_ORDER_DECLINED) {
                            voidOrder(context, order, VoidReason.COMMUNICATION_FAILED);
                            batchLog(context, order, "Error processing order:" + orderResult.getType() + ", the order will be voided");
                        }
                        subscriber.onNext(orderResult);
                    } else {
                        batchLog(context, order, "Order processing error, no internet");
                        subscriber.onNext(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_NO_INTERNET));
                    }
                } else {
                    // Reached for non-cash orders when the send type is none of the three handled
                    // above. The order tries real time first and falls back to the local batch.
                    if (networkCheck) {
                        orderResult = sendRealTimeOrder(context, order, Order.SendType.REAL_TIME);
                        Log.i(TAG, "Server result: " + orderResult.getType());
                        if (orderResult.getType() == ProcessOrderResultType.RESPONSE_ORDER_PROCESSED) {
                            saveRealTimeHistoricalOrder(context, order);
                            batchLog(context, order, "Order processed");
                            subscriber.onNext(orderResult);
                        } else if (orderResult.getType() == ProcessOrderResultType.RESPONSE_ORDER_DECLINED) {
                            batchLog(context, order, "Order declined");
                            subscriber.onNext(orderResult);
                        } else {
                            try {
                                batchOrder(context, order);
                                batchLog(context, order, "Order batched");
                                orderResult = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_BATCHED);
                                subscriber.onNext(orderResult);
                            } catch (SQLiteException e) {
                                Log.wtf(TAG, "An error occurred trying to batch an order", e);
                                MathUtils.increaseErrorCount(context);
                                subscriber.onNext(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_BATCH_ERROR));
                            }
                        }
                    } else {
                        // With no network nothing has been sent yet, so the payments are marked
                        // BATCHED as in the batch branch.
                        for(final OrderPayment payment : order.getPayments()) {
                            payment.setSendType(Order.SendType.BATCHED);
                        }
                        try {
                            batchOrder(context, order);
                            batchLog(context, order, "Order batched");
                            orderResult = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_BATCHED);
                            subscriber.onNext(orderResult);
                        } catch (SQLiteException e) {
                            Log.wtf(TAG, "An error occurred trying to batch an order", e);
                            MathUtils.increaseErrorCount(context);
                            subscriber.onNext(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_BATCH_ERROR));
                        }
                    }
                }
            }

            // Each branch above emits exactly one result, so a subscriber always gets one onNext
            // before completion unless an exception escapes.
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .doOnError(e -> {
                    // Any exception that escapes the body voids the order with
                    // COMMUNICATION_FAILED. doOnError still passes the error on to the
                    // subscriber's onError.
                    voidOrder(context, order, VoidReason.COMMUNICATION_FAILED);
                    Log.wtf(TAG, "An unexpected error occurred trying to process an order", e);
                });
    }

    /**
     * This method will batch the order inside a {@link BatchedOrder}
     * and then save the order in the {@link HistoricalOrder} and it will
     * start the service that will be uploading the batched orders to the
     * server.
     *
     * @param context The application context of this app {@link android.content.Context}
     * @param order   The order object that is being sent to batch {@link Order}
     * @see BatchedOrder
     * @see HistoricalOrder
     * @see BatchedOrderUploadService
     */
    private void batchOrder(final Context context, final Order order) throws SQLiteException {
        // Set before the JSON is written so the stored copy says BATCHED.
        order.setSendType(Order.SendType.BATCHED);
        BatchedOrder batchedOrder = new BatchedOrder();
        batchedOrder.setOrderId(order.getOrderId());
        batchedOrder.setMenuId(order.getMenuId());
        batchedOrder.setLocationId(order.getLocationId());

        Gson gson = new GsonBuilder().create();
        // The JSON is written before cleanOrderPayments runs, so the batched copy keeps the
        // unstripped payment fields, while the historical record gets the stripped ones.
        batchedOrder.setOrderJson(gson.toJson(order, Order.class));
        batchedOrderDao.save(batchedOrder);

        // Stripping changes the caller's Order object in place.
        cleanOrderPayments(order);

        HistoricalOrder historicalOrder = new HistoricalOrder(context, order);
        historicalOrder.setStatus(OrderStatus.BATCHED);
        historicalOrderDao.save(historicalOrder);

        // Started on every batch; calling startService on a running service just delivers another
        // start command to it.
        context.startService(new Intent(context, BatchedOrderUploadService.class));
    }

    /**
     * This method will void the order inside a {@link VoidedOrder} object
     * and then start the service that will be uploading the voided orders
     * to the server.
     *
     * @param context The application context of this app {@link android.content.Context}
     * @param order   The order object that is being voided {@link Order}
     * @param reason  The enum type of {@link VoidReason} to store in the database.
     * @see VoidedOrder
     * @see VoidReason
     * @see VoidedOrderUploadService
     */
    private void voidOrder(final Context context, final Order order, final VoidReason reason) throws SQLiteException {
        VoidedOrder voidedOrder = new VoidedOrder();
        voidedOrder.setOrderId(order.getOrderId());
        voidedOrder.setVoidReason(reason);
        voidedOrder.setMenuId(order.getMenuId());
        voidedOrder.setLocationId(order.getLocationId());

        VoidedOrderDao voidedOrderDao = new VoidedOrderDao(context);
        Gson gson = new GsonBuilder().create();
        // Payments are nulled on the order itself, so the voided JSON has none. After this call,
        // code must not iterate the order's payments.
        order.setPayments(null);
        voidedOrder.setOrderJson(gson.toJson(order, Order.class));
        voidedOrderDao.save(voidedOrder);

        context.startService(new Intent(context, VoidedOrderUploadService.class));
    }

    /**
     * Strips sensitive payment data from the order and saves it as a processed
     * {@link HistoricalOrder}.
     *
     * @param context context
     * @param order   the order that was processed in real time
     */
    public void saveRealTimeHistoricalOrder(Context context, Order order) {
        // Uses the same stripping as batchOrder, but the record is marked PROCESSED instead of
        // BATCHED. It must run only after the order has been sent, because it erases card data the
        // upload carries.
        cleanOrderPayments(order);

        HistoricalOrder historicalOrder = new HistoricalOrder(context, order);
        historicalOrder.setStatus(OrderStatus.PROCESSED);
        historicalOrderDao.save(historicalOrder);
    }

    /**
     * Queries the order server health endpoint, waiting up to 10 seconds.
     *
     * @param context context
     * @return true if the server reports its status as UP
     */
    private boolean isOrderServerAvailable(final Context context) {
        // The future serves as both success and error listener, so get() either returns the JSON
        // or throws the request's error wrapped in an ExecutionException.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        String url = context.getString(R.string.server_order_handler_url) + "/management/health";

        // A null request body makes Volley's JsonObjectRequest use GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, future, future);

        VolleyHelper.addSingleTryRequest(request);
        try {
            // Blocks the calling thread for up to 10 seconds, which is why processOrder only calls
            // this inside its Observable on a pool thread.
            JSONObject response = future.get(10, TimeUnit.SECONDS);
            Gson gson = new Gson();
            ServerHealthResponse healthResponse = gson.fromJson(response.toString(), ServerHealthResponse.class);
            Log.i(TAG, response.toString());

            // Returns true only when the reply parses and its status is UP; any other status, or a
            // reply Gson reads as null, gives false.
            return healthResponse != null && healthResponse.status == ServerStatus.UP;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            MathUtils.increaseErrorCount(context);
            return false;
        }
    }

    /**
     * Sets the send type on the order and on each payment, posts the order to the orders endpoint,
     * and maps the reply or any exception to a ProcessOrderResult type without ever throwing.
     */
    private ProcessOrderResult sendRealTimeOrder(final Context context, final Order order, final Order.SendType sendType) {
        order.setSendType(sendType);
        for(final OrderPayment payment : order.getPayments()) {
            payment.setSendType(sendType);
        }

        try {
            ProcessPaymentResponse response = VolleyManager.executeUploadOrderRequest("/api/v2/orders", order);

            // A reply code other than OK gives RESPONSE_PROCESS_SERVER_ERROR with the reply
            // message. With OK, APPROVED gives PROCESSED, DECLINED gives DECLINED, and any other
            // payment result gives RESPONSE_PROCESS_ERROR with the result message.
            if (response.code == FCSResponse.Code.OK) {
                if (response.content.getPaymentResult() == ProcessedPaymentResult.APPROVED) {
                    // An approval carries EMV data when that is non-empty, or else the server
                    // order id and reference when the id is above zero and the reference is
                    // non-empty. For example, empty EMV data with id 0 gives a plain PROCESSED
                    // result.
                    if (response.content.getEmvData() != null && !response.content.getEmvData().isEmpty()) {
                        return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_PROCESSED, response.content.getEmvData());
                    } else if (response.content.getOrderId() > 0L && response.content.getReference() != null && !response.content.getReference().isEmpty()) {
                        return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_PROCESSED, response.content.getOrderId(), response.content.getReference());
                    }

                    return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_PROCESSED);
                } else if (response.content.getPaymentResult() == ProcessedPaymentResult.DECLINED) {
                    return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_DECLINED, response.content.getResultMessage());
                } else {
                    return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR, response.content.getResultMessage());
                }
            } else {
                return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_SERVER_ERROR, response.message);
            }
        } catch (TimeoutException e) {
            Log.e(TAG, e.toString());
            MathUtils.increaseErrorCount(context);
            return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_SERVER_TIMEOUT);
        } catch (InterruptedException e) {
            Log.e(TAG, e.toString());
            MathUtils.increaseErrorCount(context);
            return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED);
        } catch (ExecutionException e) {
            Log.e(TAG, e.toString());
            MathUtils.increaseErrorCount(context);
            return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            MathUtils.increaseErrorCount(context);
            return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED);
        }
    }

    /**
     * Changes the payments in place: card numbers and encrypted expiry dates are cleared, swipe
     * data is cut down to two fields, and the EMV encrypted message and KSN are cleared. Other
     * tender types are left as they are.
     */
    private void cleanOrderPayments(final Order order) {
        for(final OrderPayment payment : order.getPayments()) {
            if(payment instanceof OrderPaymentCreditCard) {
                OrderPaymentCreditCard orderPaymentCreditCard = (OrderPaymentCreditCard) payment;
                orderPaymentCreditCard.getCreditCardInfo().setEncryptedExpirationYear(null);
                orderPaymentCreditCard.getCreditCardInfo().setEncryptedExpirationMonth(null);
                orderPaymentCreditCard.getCreditCardInfo().setNumber(null);
            } else if (payment instanceof OrderPaymentAnywhereCommerce) {
                OrderPaymentAnywhereCommerce orderPaymentAnywhereCommerce = (OrderPaymentAnywhereCommerce) payment;
                // Save the needed elements
                EmvSwipeData emvSwipeData = new EmvSwipeData();
                emvSwipeData.setCardholderName(orderPaymentAnywhereCommerce.getEmvSwipeData().getCardholderName());
                emvSwipeData.setMaskedPAN(orderPaymentAnywhereCommerce.getEmvSwipeData().getMaskedPAN());
                orderPaymentAnywhereCommerce.setEmvSwipeData(emvSwipeData);
            } else if (payment instanceof OrderPaymentEMV) {
                OrderPaymentEMV orderPaymentEMV = (OrderPaymentEMV) payment;
                orderPaymentEMV.getEmvData().setEncOnlineMessage(null);
                orderPaymentEMV.getEmvData().setOnlineMessageKsn(null);
            }
        }
    }

    /**
     * Builds a status report, saves it as a JSON BatchedLog and starts the log upload service.
     * Every failure is logged and counted but never thrown, so logging cannot change an order's
     * result.
     */
    private void batchLog(final Context context, final Order order, final String message) {
        try {
            long processTime = Calendar.getInstance().getTimeInMillis();
            TabletStatusReport report = NetworkUtils.generateTabletStatusReport(context, LogType.ORDER_PROCESSING);
            // Measured from the stamp set in processOrder: stamped at 1000 ms and logged at 3500
            // ms gives 2500.
            report.setProcessingTime(processTime - order.getTimestamp());
            report.setTabletGeneratedId(order.getOrderId());
            report.setEventTabletMessage(message);

            // Has its own try, so a missing SSID only skips that field and the log is still saved.
            try {
                WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String wifiSsid = manager.getConnectionInfo().getSSID();
                // Removes the first and last characters, which drops the double quotes Android
                // puts around a UTF-8 SSID, so "\"Shop\"" becomes "Shop". A shorter string throws
                // and is caught below.
                report.setWifiSSID(wifiSsid.substring(1, wifiSsid.length() - 1));
            } catch (Exception e) {
                Log.e(TAG, "Could not add SSID to Order Processing Time batched log", e);
                MathUtils.increaseErrorCount(context);
            }

            BatchedLog batchedLog = new BatchedLog();
            batchedLog.setJson(new Gson().toJson(report));

            BatchedLogDao dao = new BatchedLogDao(context);
            dao.save(batchedLog);

            context.startService(new Intent(context, BatchedLogUploadService.class));
        } catch (Exception e) {
            Log.e(TAG, "Unable to batch the log or start the service for order processing time", e);
            MathUtils.increaseErrorCount(context);
        }
    }
}
