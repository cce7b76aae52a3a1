/*
 * Confirms loading or reloading a sponsor funds promotion onto a tag, collects a reason, then
 * hands the funds record, promotion and reason to the host activity. The uid, funds and promotion
 * travel through the fragment arguments from newInstance to onCreate. onCreateDialog fills the
 * same load-promotion layout the item-token dialog uses and formats amounts as USD prices. A funds
 * id above zero shows the current balance beside the promotion amount under the reload title;
 * otherwise only the promotion amount appears, under the load title. The host activity must
 * implement both listener interfaces.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFunds;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

public class SponsorLoadedFundsDialog extends DialogFragment {

    private SponsorLoadedFundsDialogListener mListener;
    private CancelDialogListener mCancelListener;

    /**
     * Treated as an existing funds record when its id is above zero; it is returned to the
     * listener as read from the arguments.
     */
    private SponsorLoadedFunds sponsorLoadedFunds;
    private SponsorLoadedFundsPromotion promotion;
    /**
     * The uid is only displayed; it is not returned through the listener.
     */
    private String uid;

    @BindView(R.id.current_amount)
    TextView currentAmountView;

    @BindView(R.id.new_amount)
    TextView newAmountView;

    @BindView(R.id.arrow)
    ImageView arrowView;

    @BindView(R.id.uid)
    TextView uidView;

    @BindView(R.id.promotion_name)
    TextView promotionNameView;

    @BindView(R.id.reason)
    EditText reasonInput;

    public interface SponsorLoadedFundsDialogListener {
        void onSponsorLoadedFundsEntered(SponsorLoadedFunds sponsorLoadedFunds, SponsorLoadedFundsPromotion promotion, String reason);
    }

    public static SponsorLoadedFundsDialog newInstance(String uid, SponsorLoadedFunds sponsorLoadedFunds,
                                                       SponsorLoadedFundsPromotion promotion) {
        SponsorLoadedFundsDialog dlg = new SponsorLoadedFundsDialog();
        // Back presses and outside taps do not close the dialog, so the host hears back only
        // through the two buttons.
        dlg.setCancelable(false);

        Bundle args = new Bundle();
        args.putParcelable("sponsor_loaded_funds", sponsorLoadedFunds);
        args.putParcelable("promotion", promotion);
        args.putString("uid", uid);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sponsorLoadedFunds = getArguments().getParcelable("sponsor_loaded_funds");
        promotion = getArguments().getParcelable("promotion");
        uid = getArguments().getString("uid");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_load_promotion, null);
        ButterKnife.bind(this, dialogView);

        promotionNameView.setText(promotion.getName());
        uidView.setText(uid);

        String title;
        // For example, id 3 with a current balance of 10 and a promotion amount of 25 shows both
        // formatted amounts with the arrow between them; id 0 shows only the formatted 25.
        if (sponsorLoadedFunds.getId() > 0) {
            title = getString(R.string.dlg_title_sponsor_loaded_funds_reload);
            // Both amounts here are formatted with MenuCurrency.USD.
            currentAmountView.setText(DisplayPriceFormatter.format(sponsorLoadedFunds.getCurrentBalance(), MenuCurrency.USD));
            newAmountView.setText(DisplayPriceFormatter.format(promotion.getAmount(), MenuCurrency.USD));
        } else {
            title = getString(R.string.dlg_title_sponsor_loaded_funds_load);
            arrowView.setVisibility(View.GONE);
            newAmountView.setVisibility(View.GONE);
            currentAmountView.setText(DisplayPriceFormatter.format(promotion.getAmount(), MenuCurrency.USD));
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView)
                .setTitle(title);
        // Create the AlertDialog object and return it
        Dialog dlg = builder.create();
        if (dlg.getWindow() != null) {
            // Keeps the soft keyboard up for the reason field; the null check covers a dialog that
            // has no window.
            dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        return dlg;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Either cast throws ClassCastException if the host activity lacks that interface.
        mListener = (SponsorLoadedFundsDialogListener) activity;
        mCancelListener = (CancelDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onContinueClick() {
        // The dialog is dismissed first, then the reason text is reported; it may be empty,
        // because nothing here checks it.
        dismiss();
        mListener.onSponsorLoadedFundsEntered(sponsorLoadedFunds, promotion, reasonInput.getText().toString());
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
        // Cancel only notifies the host; no funds or promotion data goes with it.
        mCancelListener.onDialogCancel();
    }
}
