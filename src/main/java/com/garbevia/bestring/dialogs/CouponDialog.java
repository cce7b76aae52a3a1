/*
 * Shows a non-cancellable list of the coupons passed in its arguments and reports the tapped one
 * to the host activity when OK is pressed. Cancel reports a negative click and closes the dialog
 * itself. OK does not dismiss; the host receives the dialog so it can close it.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.Coupon;

import java.util.ArrayList;

public class CouponDialog extends DialogFragment {

    private static final String ARG_COUPONS = "coupons";

    @BindView(R.id.coupons) ListView couponsView;
    @BindView(R.id.btn_ok) Button positiveButton;

    private CouponDialogListener mListener;
    /**
     * Stays null until a row is tapped, and each later tap replaces it.
     */
    private Coupon selectedPromotion;

    public interface CouponDialogListener {
        void onCouponPositiveClick(DialogFragment dialog, Coupon selectedPromotion);
        void onCouponNegativeClick();
    }

    //Creating a new instance of CouponDialog
    public static CouponDialog newInstance(ArrayList<Coupon> coupons) {
        CouponDialog mCouponDialog = new CouponDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_COUPONS, coupons);
        mCouponDialog.setArguments(args);
        mCouponDialog.setCancelable(false);
        return mCouponDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_coupon, null);
        // The layout's list and OK/Cancel buttons are bound here, so they are only usable after
        // onCreateDialog.
        ButterKnife.bind(this, v);

        final ArrayList<Coupon> promotions = getArguments().getParcelableArrayList(ARG_COUPONS);

        ArrayAdapter<Coupon> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_coupon_promotion, promotions);

        couponsView.setAdapter(adapter);

        // Tapping a row records that coupon and enables the OK button.
        couponsView.setOnItemClickListener((parent, v1, position, id) -> {
            selectedPromotion = promotions.get(position);
            positiveButton.setEnabled(true);
        });

        // The builder gets no buttons of its own. OK and Cancel come from the inflated layout and
        // reach onOKClick and onCancelClick through @OnClick.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_coupon_title)
                .setView(v);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        this.mListener = (CouponDialogListener) activity;
    }

    /**
     * Passes this dialog along with the selection, leaving the dismiss to the host.
     */
    @OnClick(R.id.btn_ok)
    void onOKClick() {
        mListener.onCouponPositiveClick(this, selectedPromotion);
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        mListener.onCouponNegativeClick();
        this.dismiss();
    }

}
