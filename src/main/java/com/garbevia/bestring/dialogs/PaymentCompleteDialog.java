/*
 * Shows a receipt-style summary of a processed order once payment completes, and tells the host
 * activity when the dialog closes. newInstance parcels the Order, onCreate unpacks it, and
 * onAttach captures the activity as PaymentCompleteDialogListener. onCreateDialog binds the layout
 * and fills subtotal, taxes, optional tip, surcharge and service fee rows, the total, three lists
 * and branding images. onDismiss forwards each dismissal, by button or by cancelling, to the
 * listener. Amounts use the current ShoppingCart currency, and the cash discount label comes from
 * the saved location group.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.OrderItemAdapter;
import com.garbevia.bestring.adapters.ShoppingCartCustomFeeAdapter;
import com.garbevia.bestring.adapters.ShoppingCartPaymentAdapter;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.AppliedCustomFee;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.BrandingUtils;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PaymentCompleteDialog extends DialogFragment {

    private static final String ARG_PROCESSED_ORDER = "processed_order";

    @BindView(R.id.subtotal)
    TextView subtotalView;
    @BindView(R.id.taxes)
    TextView taxesView;
    @BindView(R.id.coupon)
    TextView couponView;
    @BindView(R.id.row_tip)
    TableRow rowTip;
    @BindView(R.id.tip)
    TextView tipView;
    @BindView(R.id.grand_total)
    TextView grandTotalView;
    @BindView(R.id.label_grand_total)
    TextView grandTotalLabelView;
    @BindView(R.id.items_list)
    ListView itemsListView;
    @BindView(R.id.payments_list)
    ListView paymentsListView;
    @BindView(R.id.custom_fee_list)
    ListView customFeesListView;
    @BindView(R.id.right_branding)
    ImageView imgRightBranding;
    @BindView(R.id.left_branding)
    ImageView imgLeftBranding;
    @BindView(R.id.row_coupon)
    TableRow rowCoupon;
    @BindView(R.id.btn_dismiss)
    Button btnDismiss;
    @BindView(R.id.row_service_fee)
    TableRow rowServiceFee;
    @BindView(R.id.label_service_fee)
    TextView labelServiceFee;
    @BindView(R.id.service_fee)
    TextView serviceFeeView;
    @BindView(R.id.banner_branding)
    ImageView imgBannerBranding;
    @BindView(R.id.row_surcharge_total)
    TableRow surchargeTotalRow;
    @BindView(R.id.surcharge_label)
    TextView labelSurcharge;
    @BindView(R.id.surcharge_total)
    TextView surchargeTotalView;


    /**
     * Set in onCreate, which runs before onCreateDialog reads it.
     */
    private Order processedOrder;

    /**
     * Set in onAttach; onDismiss calls it with no null check.
     */
    private PaymentCompleteDialogListener mListener;

    public interface PaymentCompleteDialogListener {
        void onPaymentCompleteDialogDismiss();
    }

    public static PaymentCompleteDialog newInstance(Order order) {
        PaymentCompleteDialog dialog = new PaymentCompleteDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROCESSED_ORDER, order);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processedOrder = getArguments().getParcelable(ARG_PROCESSED_ORDER);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_payment_complete, null);
        ButterKnife.bind(this, view);

        MenuCurrency currency = ShoppingCart.getInstance().getShoppingCartCurrency();

        subtotalView.setText(DisplayPriceFormatter.format(processedOrder.getSubtotal(), currency));
        taxesView.setText(DisplayPriceFormatter.format(processedOrder.getTaxesTotal(), currency));

        BigDecimal tip = processedOrder.getTip();
        // The tip row is shown only for a positive tip, so a zero tip keeps the layout's default;
        // getTip must not return null.
        if (tip.compareTo(BigDecimal.ZERO) > 0) {
            rowTip.setVisibility(View.VISIBLE);
            tipView.setText(DisplayPriceFormatter.format(tip, currency));
        }

        // Starts at the order's grand total, and sponsor-loaded payments are subtracted from it in
        // the loop below.
        BigDecimal grandTotal = processedOrder.getGrandTotal();

        ArrayList<OrderPayment> nonDepositedPayments = new ArrayList<>();

        BigDecimal roundedGrandTotal = BigDecimal.ZERO;
        BigDecimal payment;
        boolean isCashPaymentPresent = false;
        // Sorts payments two ways. SPONSOR_LOADED_FUNDS payments are collected for the payments
        // list and subtracted from grandTotal. Every other payment's amount is added to
        // roundedGrandTotal, and any with a non-zero coin-rounded amount sets
        // isCashPaymentPresent. For example, a 20.00 order paid with 5.00 sponsor funds and 15.00
        // card gives grandTotal 15.00, roundedGrandTotal 15.00 and no cash flag.
        for (OrderPayment orderPayment : processedOrder.getPayments()) {
            if (orderPayment.getType() == TenderType.SPONSOR_LOADED_FUNDS) {
                nonDepositedPayments.add(orderPayment);
                grandTotal = grandTotal.subtract(orderPayment.getAmount());

            } else {
                if (orderPayment.getCoinRoundedAmount().compareTo(BigDecimal.ZERO) != 0) {
                    payment = orderPayment.getAmount();
                    roundedGrandTotal = roundedGrandTotal.add(payment);
                    isCashPaymentPresent = true;
                } else {
                    payment = orderPayment.getAmount();
                    roundedGrandTotal = roundedGrandTotal.add(payment);
                }
            }
        }

        ArrayList<AppliedCustomFee> customFeeList = processedOrder.getCustomFees();

        // Custom fees are listed as returned by the order, with no visibility change to their
        // list.
        ShoppingCartCustomFeeAdapter customFeeAdapter = new ShoppingCartCustomFeeAdapter(getActivity(), R.layout.item_payment_complete_custom_fee, customFeeList);
        customFeesListView.setAdapter(customFeeAdapter);


        // Only sponsor-loaded payments reach the payments list, which is hidden when there are
        // none.
        if (nonDepositedPayments.size() > 0) {
            paymentsListView.setVisibility(View.VISIBLE);
            ShoppingCartPaymentAdapter paymentAdapter = new ShoppingCartPaymentAdapter(getActivity(), R.layout.item_payment_complete_payment, nonDepositedPayments);
            paymentsListView.setAdapter(paymentAdapter);
        } else {
            paymentsListView.setVisibility(View.GONE);
        }

        // The surcharge row appears only for a positive surcharge, labelled with the
        // branding-specific text.
        if (processedOrder.getSurchargeTotal().compareTo(BigDecimal.ZERO) > 0) {
            surchargeTotalRow.setVisibility(View.VISIBLE);
            labelSurcharge.setText(BrandingUtils.getSurchargeLabel(getActivity()));
            surchargeTotalView.setText(DisplayPriceFormatter.format(processedOrder.getSurchargeTotal(), currency));
        }

        // With a cash payment, the total shows the sum of non-sponsor payment amounts under the
        // rounded-total label; otherwise it shows grand total minus sponsor payments. For example,
        // cash 10.00 plus sponsor 2.00 displays 10.00 as the rounded total.
        if(isCashPaymentPresent){
            grandTotalLabelView.setText(R.string.label_rounded_total);
            grandTotalView.setText(DisplayPriceFormatter.format(roundedGrandTotal, currency));
        }else {
            grandTotalLabelView.setText(R.string.label_total);
            grandTotalView.setText(DisplayPriceFormatter.format(grandTotal, currency));
        }


        // Shown only for a positive rate; the rate is inserted into the label string and the fee
        // amount is formatted separately.
        if (processedOrder.getServiceFeeRate() > 0) {
            rowServiceFee.setVisibility(View.VISIBLE);
            labelServiceFee.setText(getString(R.string.label_service_fee_rate, processedOrder.getServiceFeeRate()));
            serviceFeeView.setText(DisplayPriceFormatter.format(processedOrder.getServiceFee(), currency));
        }


        // The location group id comes from shared preferences and defaults to 0L when unset. If
        // findOneByExample finds no group, the default cash discount string is kept.
        SharedPreferences prefs = getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        LocationGroupDao locationGroupDao = new LocationGroupDao(getActivity());
        LocationGroup queryGroup = new LocationGroup();
        queryGroup.setId(prefs.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L));
        LocationGroup locationGroup = locationGroupDao.findOneByExample(queryGroup);
        String newDiscountName=getString(R.string.discount_type_cash_discount);
        // A custom discount name replaces the default only when a group was found and its
        // display-name flag is enabled.
        if(locationGroup!=null && locationGroup.isCashDiscountDisplayNameEnabled())
         newDiscountName= locationGroup.getCashDiscountDisplayName();

        OrderItemAdapter itemAdapter = new OrderItemAdapter(getActivity(), R.layout.item_order_item, processedOrder.getItems(), newDiscountName ,true);
        itemsListView.setAdapter(itemAdapter);

        // Portrait-only layouts and banner mode use the single banner image; otherwise left and
        // right images are set independently. A resource id of 0 or less means no image, and that
        // view stays hidden.
        if (getActivity().getResources().getBoolean(R.bool.portrait_only) || BrandingUtils.useBanner(getActivity())) {
            int bannerBranding = BrandingUtils.getBannerBrandingImage(getActivity());
            if (bannerBranding > 0) {
                imgBannerBranding.setImageResource(bannerBranding);
                imgBannerBranding.setVisibility(View.VISIBLE);
            }
        } else {
            int leftBranding = BrandingUtils.getLeftBrandingImage(getActivity());
            if (leftBranding > 0) {
                imgLeftBranding.setImageResource(leftBranding);
                imgLeftBranding.setVisibility(View.VISIBLE);
            }

            int rightBranding = BrandingUtils.getRightBrandingImage(getActivity());
            if (rightBranding > 0) {
                imgRightBranding.setImageResource(rightBranding);
                imgRightBranding.setVisibility(View.VISIBLE);
            }
        }

        // The dismiss button appears only on portrait-only layouts; elsewhere the dialog closes by
        // cancelling, which the builder allows.
        if(getResources().getBoolean(R.bool.portrait_only)){
            btnDismiss.setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setCancelable(true);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast runs at attach time, so a host without the listener fails immediately with a
        // ClassCastException naming the activity, rather than failing later at dismissal.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as PaymentCompleteDialogListener so we can send events to it
            mListener = (PaymentCompleteDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal path, including the button and cancelling, so the host is
        // notified exactly once per close.
        mListener.onPaymentCompleteDialogDismiss();
    }

    @OnClick(R.id.btn_dismiss)
    void onDismissClick(){
        // dismiss leads to onDismiss, which is where the listener is told.
        dismiss();
    }
}
