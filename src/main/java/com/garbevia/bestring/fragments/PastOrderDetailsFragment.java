/*
 * Shows one historical order's details and lets staff email, reprint or void it. The order arrives
 * as a Parcelable argument. onCreateView binds the views and sets up item and payment adapters
 * over two lists, then fills them through onPastOrderSelected, which parses the stored order JSON
 * for amounts and items and keeps a filtered payment list. Reprints rebuild an Order from that
 * JSON, replace its payments with ones built from the filtered list, and hand it to the receipt
 * printer; emails and voids go to the order server over Volley. A void the server approves marks
 * the order VOIDED, a request error queues a VoidedOrder locally and marks it VOID_BATCHED, and
 * both paths persist the new status and remove any BatchedOrder row.
 */
package com.garbevia.bestring.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.OrderItemAdapter;
import com.garbevia.bestring.adapters.PastOrderPaymentsAdapter;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.HistoricalOrderDao;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.daos.VoidedOrderDao;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.dialogs.ChooseReceiptTypeDialog;
import com.garbevia.bestring.dialogs.SendEmailOrderDialog;
import com.garbevia.bestring.enums.OrderStatus;
import com.garbevia.bestring.enums.ProcessedPaymentResult;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.enums.VoidReason;
import com.garbevia.bestring.models.BatchedOrder;
import com.garbevia.bestring.models.CreditCardInfo;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.models.HistoricalOrderPayment;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.OpenLoopInformation;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderItem;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentCreditCard;
import com.garbevia.bestring.models.OrderPaymentOpenLoop;
import com.garbevia.bestring.models.OrderPaymentPatronLoadedFunds;
import com.garbevia.bestring.models.OrderPaymentSponsorLoadedFunds;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.SponsorLoadedFundsInformation;
import com.garbevia.bestring.models.VoidedOrder;
import com.garbevia.bestring.printutils.PrintingJobResult;
import com.garbevia.bestring.printutils.ProcessPrintingJobResult;
import com.garbevia.bestring.printutils.ReceiptPrinterManager;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.GenericResponse;
import com.garbevia.bestring.webservices.responses.VoidOrderResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

import rx.android.schedulers.AndroidSchedulers;

public class PastOrderDetailsFragment extends Fragment implements SendEmailOrderDialog.SendEmailOrderDialogListener, ChooseReceiptTypeDialog.ChooseReceiptTypeListener {

    private static final String TAG = PastOrderDetailsFragment.class.getCanonicalName();

    /**
     * Bundle key under which newInstance stores the order and onCreate reads it back.
     */
    private static final String ARG_HISTORICAL_ORDER = "historical_order";

    @BindView(R.id.order_id)
    TextView orderIdView;
    @BindView(R.id.order_note_label)
    TextView orderNoteLabel;
    @BindView(R.id.order_note)
    TextView orderNoteView;
    @BindView(R.id.order_status)
    TextView statusView;
    @BindView(R.id.order_date)
    TextView dateView;
    @BindView(R.id.order_items_list)
    ListView itemsListView;

    @BindView(R.id.order_subtotal)
    TextView subtotalView;
    @BindView(R.id.order_tips)
    TextView tipView;
    @BindView(R.id.order_total_taxes)
    TextView taxesView;
    @BindView(R.id.order_total)
    TextView totalView;
    @BindView(R.id.order_type)
    TextView orderTypeView;

    @BindView(R.id.btn_void)
    Button btnVoid;

    @BindView(R.id.payments_view)
    RecyclerView paymentsListView;

    @BindView(R.id.btn_send_email)
    Button btnSendEmail;

    @BindView(R.id.btn_print)
    Button btnPrint;

    @BindView(R.id.order_summary)
    GridLayout summaryGrid;

    /**
     * Order currently shown, first taken from the arguments and replaced on every
     * onPastOrderSelected call; the email, print and void button paths do nothing while it is
     * null.
     */
    private HistoricalOrder selectedHistoricalOrder;

    /**
     * Backing lists for the two adapters; created in onCreateView and then only cleared and
     * refilled by onPastOrderSelected, never reassigned.
     */
    private List<OrderItem> orderItems;
    private OrderItemAdapter orderItemsAdapter;

    /**
     * Holds only the payments that pass filterPayments, and the reprint callbacks rebuild order
     * payments from this filtered list, not from the order's full payment list.
     */
    private List<HistoricalOrderPayment> payments;
    private PastOrderPaymentsAdapter pastOrderPaymentsAdapter;

    /**
     * Storing the order in the arguments bundle lets the fragment be recreated with the same
     * order; onCreate relies on arguments existing, so instances are meant to come from here.
     */
    public static PastOrderDetailsFragment newInstance(HistoricalOrder historicalOrder) {
        PastOrderDetailsFragment fragment = new PastOrderDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_HISTORICAL_ORDER, historicalOrder);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is non-null only when the fragment was built through newInstance.
        selectedHistoricalOrder = getArguments().getParcelable(ARG_HISTORICAL_ORDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_past_order_details, container, false);

        ButterKnife.bind(this, view);

        // The location group id comes from the app's private preference file and selects the
        // cash-discount label passed to the item adapter.
        SharedPreferences sharedPref = getContext().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        LocationGroupDao locationGroupDao = new LocationGroupDao(getContext());
        LocationGroup searchEntity = new LocationGroup();
        // A missing preference yields id 0, and the lookup is then made with that id.
        searchEntity.setId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        // A null result from the lookup is allowed and simply leaves the default discount name in
        // place.
        LocationGroup locationGroup = locationGroupDao.findOneByExample(searchEntity);

        String discountName;

        // Default Cash Discount name
        discountName = getString(R.string.discount_type_cash_discount);

        // Override with location group configured cash discount name
        if (locationGroup != null && locationGroup.isCashDiscountDisplayNameEnabled())
            discountName = locationGroup.getCashDiscountDisplayName();

        orderItems = new ArrayList<>();
        // The discount label is fixed when the adapter is built, so it is not re-read when a
        // different order is selected later.
        orderItemsAdapter = new OrderItemAdapter(getContext(), R.layout.item_order_item, orderItems, discountName, false);
        itemsListView.setAdapter(orderItemsAdapter);

        paymentsListView.setHasFixedSize(false);
        payments = new ArrayList<>();
        pastOrderPaymentsAdapter = new PastOrderPaymentsAdapter(getContext(), payments);
        paymentsListView.setAdapter(pastOrderPaymentsAdapter);
        // Payments are laid out as one horizontal row, with no fixed item size.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        paymentsListView.setLayoutManager(layoutManager);

        // Runs after the adapters exist because onPastOrderSelected writes into their lists and
        // notifies them.
        if (selectedHistoricalOrder != null) {
            onPastOrderSelected(selectedHistoricalOrder);
        }

        // INVISIBLE rather than GONE keeps the print button's space in the layout when no printer
        // is configured or menu receipts are disabled.
        if (ReceiptPrinterManager.isPrinterConfigured(getContext()) && ShoppingCart.getInstance().getMenu().getReceiptOptions().isEnabled())
            btnPrint.setVisibility(View.VISIBLE);
        else
            btnPrint.setVisibility(View.INVISIBLE);

        return view;
    }

    @OnClick(R.id.btn_void)
    void onVoidClick() {
        // The callback passed to this manager-code dialog is the only caller of voidSelectedOrder
        // in this class.
        AdminCodeEntryDialog dlg = AdminCodeEntryDialog.newInstance(
                ShoppingCart.getInstance().getMenu().getManagerCode(),
                R.string.dlg_title_manager_code,
                getString(R.string.manager_code),
                (dialog) -> {
                    voidSelectedOrder();
                });


        dlg.show(getActivity().getFragmentManager(), "AdminCodeEntryDialog");
    }

    @OnClick(R.id.btn_send_email)
    void onSendEmailClick() {
        sendSelectedOrderByEmail();
    }

    @OnClick(R.id.btn_print)
    void onPrintClick() {
        chooseReceiptCopy();
    }

    @Override
    public void onSendEmailOrderClick(String emailAddress) {
        // The progress dialog is dismissed in both the response and error callbacks, so it closes
        // whatever the outcome.
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(getActivity(), getString(R.string.dlg_msg_sending_email));
        Map<String, Object> params = new HashMap<>();
        params.put("email", emailAddress);

        // The order id is put into the path; Locale.US keeps the formatted number free of
        // locale-specific digits.
        VolleyManager.executeOrderServerRequest(
                Request.Method.PUT,
                String.format(Locale.US, "/api/v1/orders/%s/sendEmail", selectedHistoricalOrder.getOrderId()),
                GenericResponse.class,
                params,
                (response) -> {
                    progressDialog.dismiss();

                    // Only an OK response code counts as sent; any other code logs the server
                    // message and shows the failure alert.
                    if (response.code == FCSResponse.Code.OK) {
                        DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_send_email_success, R.string.dlg_title_send_email_success);
                    } else {
                        Log.e(TAG, "Server message: " + response.message);
                        DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_send_email_failed, R.string.dlg_title_send_email_failed);
                    }
                },
                (volleyError) -> {
                    progressDialog.dismiss();
                    DialogHelper.showVolleyError(getActivity(), volleyError);
                }
        );
    }

    @Override
    public void onMerchantCopySelected() {
        // Works on the value returned by clone() and sets only the copy counts (customer 0,
        // merchant 1) on it before printing.
        ReceiptOptions receiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions().clone();
        receiptOptions.setCustomerCopies(0);
        receiptOptions.setMerchantCopies(1);
        // The order is parsed fresh from the stored JSON on every reprint, so each print starts
        // from the saved state.
        Order order = new Gson().fromJson(selectedHistoricalOrder.getOrderJson(), Order.class);
        restoreOrderPayments(order, payments);
        printOrder(order, receiptOptions);
    }

    @Override
    public void onCustomerCopySelected() {
        ReceiptOptions receiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions().clone();
        receiptOptions.setCustomerCopies(1);
        receiptOptions.setMerchantCopies(0);
        Order order = new Gson().fromJson(selectedHistoricalOrder.getOrderJson(), Order.class);
        restoreOrderPayments(order, payments);
        printOrder(order, receiptOptions);
    }

    @Override
    public void onBothReceiptsSelected() {
        ReceiptOptions receiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions().clone();
        receiptOptions.setCustomerCopies(1);
        receiptOptions.setMerchantCopies(1);
        Order order = new Gson().fromJson(selectedHistoricalOrder.getOrderJson(), Order.class);
        restoreOrderPayments(order, payments);
        printOrder(order, receiptOptions);
    }

    /**
     * Opens the email dialog pre-filled with the first payment email found, or with null when no
     * payment has one.
     */
    private void sendSelectedOrderByEmail() {
        if (selectedHistoricalOrder != null) {
            String emailAddress = null;

            // Reads the order's unfiltered payment list, so even a NO_PAYMENT_NEEDED payment's
            // email can be used.
            for (HistoricalOrderPayment payment : selectedHistoricalOrder.getPayments()) {
                if (payment.getEmail() != null && !payment.getEmail().isEmpty()) {
                    emailAddress = payment.getEmail();
                    break;
                }
            }

            SendEmailOrderDialog sendEmailOrderDlg = SendEmailOrderDialog.newInstance(emailAddress, this);
            sendEmailOrderDlg.setTargetFragment(this, 0);
            sendEmailOrderDlg.show(getParentFragmentManager(), "SendEmailOrderDialog");
        }
    }

    private void chooseReceiptCopy() {
        if (selectedHistoricalOrder != null) {
            ChooseReceiptTypeDialog chooseReceiptTypeDlg = ChooseReceiptTypeDialog.newInstance(this);
            chooseReceiptTypeDlg.setTargetFragment(this, 0);
            chooseReceiptTypeDlg.show(getParentFragmentManager(), "ChooseReceiptTypeDialog");
        }
    }

    private void printOrder(Order order, ReceiptOptions receiptOptions) {
        // Each call, retries included, opens its own progress dialog, and both outcome handlers
        // dismiss it.
        ProgressDialog pdlg = DialogHelper.showProgressDialog(getContext(), getString(R.string.dlg_msg_printing_receipts));
        ReceiptPrinterManager.printReceipt(getContext(), order, receiptOptions)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    pdlg.dismiss();
                    // Any result other than SUCCESS shows the printer error dialog, whose listener
                    // reprints the same order with the same options.
                    if (result.getType() != PrintingJobResult.SUCCESS) {
                        DialogHelper.showPrinterErrorDialog(getActivity(), result,
                                (dialog, i) -> printOrder(order, receiptOptions),
                                null);
                    }
                }, (error) -> {
                    pdlg.dismiss();
                    // A thrown error is wrapped as an UNKNOWN result carrying its message, so it
                    // goes through the same error dialog and retry as a failed job.
                    DialogHelper.showPrinterErrorDialog(getActivity(),
                            new ProcessPrintingJobResult(PrintingJobResult.UNKNOWN, error.getMessage()),
                            (dialog, i) -> printOrder(order, receiptOptions),
                            null);

                    Log.e(TAG, "Unable to print", error);
                });
    }

    private void restoreOrderPayments(Order order, List<HistoricalOrderPayment> historicalPayments) {
        // With a null or empty list the order keeps the payments parsed from its JSON; otherwise
        // they are replaced entirely.
        if (historicalPayments != null && historicalPayments.size() > 0) {
            order.setPayments(new ArrayList<>());

            for (HistoricalOrderPayment hp : historicalPayments) {
                // Builds one payment object per historical payment according to its tender type; a
                // type with no case here adds nothing.
                switch (hp.getType()) {
                    case CASH:
                    case FAST_CASH:
                        OrderPayment cashPayment = new OrderPayment();
                        cashPayment.setType(hp.getType());
                        cashPayment.setEmail(hp.getEmail());
                        cashPayment.setAmount(hp.getAmount());
                        order.getPayments().add(cashPayment);
                        break;
                    // Card payments keep only the last four digits and the signature, plus the
                    // cardholder name encrypted below.
                    case CREDIT_MANUAL:
                    case CREDIT_SWIPE:
                        OrderPaymentCreditCard creditCardPayment = new OrderPaymentCreditCard();
                        creditCardPayment.setType(hp.getType());
                        creditCardPayment.setAmount(hp.getAmount());
                        creditCardPayment.setEmail(hp.getEmail());
                        creditCardPayment.setSignature(hp.getSignature());
                        creditCardPayment.setCreditCardInfo(new CreditCardInfo());
                        creditCardPayment.getCreditCardInfo().setLastFour(hp.getCreditCardLastFour());

                        try {
                            // The key set is loaded from the app resources under "keys" anew for
                            // each card payment, and the name is stored encrypted.
                            Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                            creditCardPayment.getCreditCardInfo().setCardholderName(crypter.encrypt(hp.getCreditCardName()));
                        } catch (KeyczarException ex) {
                            Log.d(TAG, "Couldn't load Keyczar keys", ex);
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }

                        order.getPayments().add(creditCardPayment);
                        break;
                    // Open-loop payments carry their uid inside a new OpenLoopInformation object.
                    case OPEN_LOOP:
                        OrderPaymentOpenLoop openLoopPayment = new OrderPaymentOpenLoop();
                        openLoopPayment.setType(hp.getType());
                        openLoopPayment.setAmount(hp.getAmount());
                        openLoopPayment.setSignature(hp.getSignature());
                        openLoopPayment.setEmail(hp.getEmail());
                        openLoopPayment.setOpenLoopInformation(new OpenLoopInformation());
                        openLoopPayment.getOpenLoopInformation().setUid(hp.getUid());
                        order.getPayments().add(openLoopPayment);
                        break;
                    // Sponsor payments copy the uid, sponsor id and sponsor name into a new
                    // information object.
                    case SPONSOR_LOADED_FUNDS:
                        OrderPaymentSponsorLoadedFunds sponsorLoadedFundsPayment = new OrderPaymentSponsorLoadedFunds();
                        sponsorLoadedFundsPayment.setType(hp.getType());
                        sponsorLoadedFundsPayment.setAmount(hp.getAmount());
                        sponsorLoadedFundsPayment.setEmail(hp.getEmail());
                        sponsorLoadedFundsPayment.setSponsorLoadedFundsInformation(new SponsorLoadedFundsInformation());
                        sponsorLoadedFundsPayment.getSponsorLoadedFundsInformation().setUid(hp.getUid());
                        sponsorLoadedFundsPayment.getSponsorLoadedFundsInformation().setSponsorId(hp.getSponsorId());
                        sponsorLoadedFundsPayment.getSponsorLoadedFundsInformation().setSponsorName(hp.getSponsorName());
                        order.getPayments().add(sponsorLoadedFundsPayment);
                        break;
                    case PATRON_LOADED_FUNDS:
                        OrderPaymentPatronLoadedFunds patronLoadedFundsPayment = new OrderPaymentPatronLoadedFunds();
                        patronLoadedFundsPayment.setType(hp.getType());
                        patronLoadedFundsPayment.setAmount(hp.getAmount());
                        patronLoadedFundsPayment.setEmail(hp.getEmail());
                        patronLoadedFundsPayment.getPatronLoadedFundsInformation().setUid(hp.getUid());
                        order.getPayments().add(patronLoadedFundsPayment);
                        break;
                    // The type is set from the constant, which is the same value as hp.getType()
                    // in this case.
                    case COUPON_VARIABLE_VALUE:
                        OrderPayment couponPayment = new OrderPayment();
                        couponPayment.setType(TenderType.COUPON_VARIABLE_VALUE);
                        couponPayment.setEmail(hp.getEmail());
                        couponPayment.setAmount(hp.getAmount());
                        order.getPayments().add(couponPayment);
                        break;
                }
            }
        }
    }

    private void deleteBatchedOrder(HistoricalOrder selectedHistoricalOrder) {
        // For a BATCHED order, its BatchedOrder row is deleted by order id. This happens once the
        // server has approved the void, or once the void is queued locally.
        if (selectedHistoricalOrder.getStatus() == OrderStatus.BATCHED) {
            BatchedOrder batchedOrder = new BatchedOrder();
            batchedOrder.setOrderId(selectedHistoricalOrder.getOrderId());

            BatchedOrderDao dao = new BatchedOrderDao(getContext());
            dao.delete(batchedOrder);
        }
    }

    /**
     * Needs the views bound and both lists created by onCreateView. It can be called again to
     * switch the screen to another order, and it overwrites every field it shows.
     */
    public void onPastOrderSelected(HistoricalOrder historicalOrder) {
        selectedHistoricalOrder = historicalOrder;

        // Subtotal, tip, taxes, total, note and items come from the parsed JSON, while id, status,
        // time, type and payments come from the HistoricalOrder itself.
        Order order = new Gson().fromJson(selectedHistoricalOrder.getOrderJson(), Order.class);
        orderIdView.setText(String.valueOf(selectedHistoricalOrder.getOrderId()));

        // A null or empty note hides both the note and its label with GONE, so they take no space.
        if (order.getOrderNote() != null && !order.getOrderNote().isEmpty()) {
            orderNoteView.setText(order.getOrderNote());
            orderNoteView.setVisibility(View.VISIBLE);
            orderNoteLabel.setVisibility(View.VISIBLE);
        } else {
            orderNoteView.setVisibility(View.GONE);
            orderNoteLabel.setVisibility(View.GONE);
        }

        statusView.setText(selectedHistoricalOrder.getStatus().toString());

        // Month/day/year with a 24-hour clock, in the device locale.
        DateFormat dateTimeFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
        // The timestamp is used as milliseconds since the epoch, as Date(long) expects.
        Date orderDate = new Date(selectedHistoricalOrder.getTimestamp());
        dateView.setText(dateTimeFormatter.format(orderDate));

        // All four amounts use the currency of the currently loaded menu.
        subtotalView.setText(DisplayPriceFormatter.format(order.getSubtotal(), ShoppingCart.getInstance().getMenu().getCurrency()));
        tipView.setText(DisplayPriceFormatter.format(order.getTip(), ShoppingCart.getInstance().getMenu().getCurrency()));
        taxesView.setText(DisplayPriceFormatter.format(order.getTaxesTotal(), ShoppingCart.getInstance().getMenu().getCurrency()));
        totalView.setText(DisplayPriceFormatter.format(order.getGrandTotal(), ShoppingCart.getInstance().getMenu().getCurrency()));
        orderTypeView.setText(selectedHistoricalOrder.getType().toString());

        // Cleared and refilled rather than reassigned, so the list objects handed to the adapters
        // stay the same, followed by a change notification.
        orderItems.clear();
        orderItems.addAll(order.getItems());
        orderItemsAdapter.notifyDataSetChanged();

        payments.clear();
        payments.addAll(filterPayments(selectedHistoricalOrder.getPayments()));
        pastOrderPaymentsAdapter.notifyDataSetChanged();

        summaryGrid.setVisibility(View.VISIBLE);
        btnSendEmail.setEnabled(true);
        btnPrint.setEnabled(true);

        // Void stays disabled for an order that is already voided, sent for voiding or queued for
        // voiding; any other status enables it.
        if (selectedHistoricalOrder.getStatus() == OrderStatus.VOIDED ||
                selectedHistoricalOrder.getStatus() == OrderStatus.VOID_SENT ||
                selectedHistoricalOrder.getStatus() == OrderStatus.VOID_BATCHED) {
            btnVoid.setEnabled(false);
        } else {
            btnVoid.setEnabled(true);
        }

        btnSendEmail.setEnabled(true);
    }

    /**
     * Drops NO_PAYMENT_NEEDED entries and keeps order: [CASH, NO_PAYMENT_NEEDED, CREDIT_SWIPE]
     * becomes [CASH, CREDIT_SWIPE]. The input must be non-null.
     */
    private List<HistoricalOrderPayment> filterPayments(List<HistoricalOrderPayment> payments) {
        List<HistoricalOrderPayment> filteredPayments = new ArrayList<>();

        for (HistoricalOrderPayment payment : payments) {
            if (payment.getType() != TenderType.NO_PAYMENT_NEEDED) {
                filteredPayments.add(payment);
            }
        }

        return filteredPayments;
    }

    /**
     * Void Order
     */
    private void voidSelectedOrder() {
        if (selectedHistoricalOrder != null) {
            ProgressDialog progressDialog = DialogHelper.showProgressDialog(getActivity(), getString(R.string.dlg_msg_voiding_order));
            Map<String, Object> params = new HashMap<>();
            params.put("orderId", selectedHistoricalOrder.getOrderId());
            params.put("batch", false);
            // The reason is sent as the enum's ordinal, so reordering VoidReason constants changes
            // the number the server receives.
            params.put("reason", VoidReason.MANUAL_VOID.ordinal());
            // The BatchedOrder row is removed only after the outcome is known; see deleteBatchedOrder.
            params.put("order", new Gson().fromJson(selectedHistoricalOrder.getOrderJson(), Order.class));

            VolleyManager.executeOrderServerRequest(
                    Request.Method.PUT,
                    "/api/v1/orders/void",
                    VoidOrderResponse.class,
                    params,
                    (response) -> {
                        progressDialog.dismiss();
                        // Success needs all three: an OK code, non-null content, and an APPROVED
                        // payment result.
                        if (response.code == FCSResponse.Code.OK && response.content != null &&
                                response.content.getPaymentResult() == ProcessedPaymentResult.APPROVED) {
                            // Must run before the status changes, because deleteBatchedOrder acts
                            // only while the status is still BATCHED.
                            deleteBatchedOrder(selectedHistoricalOrder);
                            selectedHistoricalOrder.setStatus(OrderStatus.VOIDED);

                            HistoricalOrderDao dao = new HistoricalOrderDao(getActivity());
                            // The new status is persisted so the order history shows it as voided.
                            dao.update(selectedHistoricalOrder);

                            statusView.setText(selectedHistoricalOrder.getStatus().toString());
                            DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_void_success, R.string.dlg_title_void_success);
                            btnVoid.setEnabled(false);
                        } else {
                            // A reply that is not an approval changes nothing locally and leaves
                            // the void button enabled, so the void can be tried again.
                            Log.e(TAG, "Server message: " + response.message);
                            DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_void_failed, R.string.dlg_title_void_failed);
                        }
                    }, (volleyError) -> {
                        progressDialog.dismiss();
                        // Any request error, not only lost connectivity, queues the void locally
                        // as a VoidedOrder with the same ids, JSON and reason.
                        VoidedOrder voidedOrder = new VoidedOrder();
                        voidedOrder.setOrderId(selectedHistoricalOrder.getOrderId());
                        voidedOrder.setLocationId(selectedHistoricalOrder.getLocationId());
                        voidedOrder.setMenuId(selectedHistoricalOrder.getMenuId());
                        voidedOrder.setOrderJson(selectedHistoricalOrder.getOrderJson());
                        voidedOrder.setVoidReason(VoidReason.MANUAL_VOID);

                        VoidedOrderDao voidedOrderDao = new VoidedOrderDao(getActivity());
                        voidedOrderDao.save(voidedOrder);

                        // As on the success path, this runs before the status becomes VOID_BATCHED
                        // so the BATCHED check can still match.
                        deleteBatchedOrder(selectedHistoricalOrder);
                        selectedHistoricalOrder.setStatus(OrderStatus.VOID_BATCHED);

                        HistoricalOrderDao historicalOrderDao = new HistoricalOrderDao(getActivity());
                        historicalOrderDao.update(selectedHistoricalOrder);

                        statusView.setText(selectedHistoricalOrder.getStatus().toString());

                        // Timeouts and network errors show the no-connection message; every other
                        // error shows the server-error message, while the local queuing is the
                        // same for both.
                        if (volleyError instanceof TimeoutError || volleyError instanceof NetworkError) {
                            DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_void_batch_no_connection, R.string.dlg_title_void_batch);
                        } else {
                            DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_void_batch_server_error, R.string.dlg_title_void_batch);
                        }

                        // The button is disabled either way; the order is now VOID_BATCHED, which
                        // onPastOrderSelected also treats as not voidable.
                        btnVoid.setEnabled(false);
                    }
            );
        }
    }
}
