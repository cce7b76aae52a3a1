/*
 * Confirms loading or reloading a promotion's item tokens onto a tag, collects a reason, and hands
 * the token, promotion and reason to the host activity. newInstance packs the uid, token and
 * promotion into the arguments, onCreate unpacks them, and onCreateDialog fills the shared
 * load-promotion layout. A token id above zero is treated as an existing token, and its current
 * quantity is shown beside the promotion quantity; otherwise only the promotion quantity is shown.
 * The host activity must implement both listener interfaces.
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
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.cashlessapp.ItemToken;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;

public class SponsorItemTokensDialog extends DialogFragment {

    private SponsorItemTokensDialogListener mListener;
    private CancelDialogListener mCancelListener;

    private ItemToken itemToken;
    private ItemTokenPromotion promotion;
    /**
     * The uid is only displayed; it is not passed back through the listener.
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

    public interface SponsorItemTokensDialogListener {
        void onSponsorItemTokensEntered(ItemToken itemToken, ItemTokenPromotion promotion, String reason);
    }

    public static SponsorItemTokensDialog newInstance(String uid, ItemToken itemToken, ItemTokenPromotion promotion) {
        SponsorItemTokensDialog dlg = new SponsorItemTokensDialog();
        // Back presses and outside taps do not close the dialog, so the host hears back only
        // through the continue and cancel buttons.
        dlg.setCancelable(false);

        Bundle args = new Bundle();
        args.putParcelable("item_token", itemToken);
        args.putParcelable("promotion", promotion);
        args.putString("uid", uid);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        itemToken = getArguments().getParcelable("item_token");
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
        // For example, a token with id 7 and current quantity 2, against a promotion of 5, shows
        // "2", the arrow and "5" under the reload title; an id of 0 shows just "5" under the load
        // title.
        if (itemToken.getId() > 0) {
            title = getString(R.string.dlg_title_sponsor_item_tokens_reload);
            currentAmountView.setText(String.valueOf(itemToken.getCurrentQuantity()));
            newAmountView.setText(String.valueOf(promotion.getQuantity()));
        } else {
            title = getString(R.string.dlg_title_sponsor_item_tokens_load);
            // Hiding the arrow and the second amount leaves the promotion quantity alone in
            // currentAmountView.
            arrowView.setVisibility(View.GONE);
            newAmountView.setVisibility(View.GONE);
            currentAmountView.setText(String.valueOf(promotion.getQuantity()));
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView)
                .setTitle(title);
        // Create the AlertDialog object and return it
        Dialog dlg = builder.create();
        if (dlg.getWindow() != null) {
            // Asks for the keyboard to stay visible so the reason can be typed straight away; the
            // null check covers a dialog that has no window.
            dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        return dlg;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Either cast throws ClassCastException if the host activity does not implement that
        // interface.
        mListener = (SponsorItemTokensDialogListener) activity;
        mCancelListener = (CancelDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onContinueClick() {
        // The dialog is dismissed first; the token and promotion read from the arguments are
        // passed back with the reason text, which nothing here checks.
        dismiss();
        mListener.onSponsorItemTokensEntered(itemToken, promotion, reasonInput.getText().toString());
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
        mCancelListener.onDialogCancel();
    }
}
