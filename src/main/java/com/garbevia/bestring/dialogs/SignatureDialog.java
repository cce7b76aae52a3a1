/*
 * Shows the order total and a white drawing area to sign in, then hands the signature to a
 * SignatureDialogListener as a Base64 PNG string. onCreateDialog binds the layout, formats the
 * total in the shopping cart's currency and adds a SignatureView to the holder. onOKClick rejects
 * an empty or oversized signature, and onCancelClick goes through an admin code entry before
 * reporting cancellation. Neither path dismisses the dialog; each passes the dialog itself to the
 * listener.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.widgets.SignatureView;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

/**
 * Dialog to enter a signature via touchscreen.
 */
public class SignatureDialog extends DialogFragment {

    public interface SignatureDialogListener {
        void onSignatureEntered(DialogFragment dialog, String signature);
        void onSignatureCancelled(DialogFragment dialog);
    }

    private static final String ARG_TOTAL = "total";

    @BindView(R.id.signature_holder)
    LinearLayout signatureHolder;

    @BindView(R.id.total)
    TextView totalView;

    private SignatureDialogListener mListener;
    /**
     * The signature is rescaled to this fixed size before encoding, whatever its on-screen size.
     */
    private static final int IMAGE_WIDTH = 300;
    private static final int IMAGE_HEIGHT = 187;
    /**
     * Upper bound on the Base64 string length, line breaks included; 65000 characters carry about
     * 48,000 bytes of PNG.
     */
    private static final int MAX_BASE64_LENGTH = 65000;

    private SignatureView signatureView;

    public static SignatureDialog newInstance(BigDecimal total) {
        SignatureDialog f = new SignatureDialog();

        Bundle args = new Bundle();
        args.putSerializable(ARG_TOTAL, total);
        f.setArguments(args);
        f.setCancelable(false);

        return f;
    }

    /**
     * A listener set here takes precedence, because onAttach falls back to the activity only when
     * none has been set.
     */
    public void setSignatureDialogListener(SignatureDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogContent = inflater.inflate(R.layout.dialog_signature, null);

        ButterKnife.bind(this, dialogContent);

        // Put into the arguments by newInstance as a Serializable; formatted in the cart's
        // currency.
        BigDecimal total = (BigDecimal) getArguments().getSerializable(ARG_TOTAL);
        totalView.setText(getString(
                R.string.label_and_value_total,
                DisplayPriceFormatter.format(total, ShoppingCart.getInstance().getShoppingCartCurrency())
        ));

        // Created in code and sized from dimension resources, so the drawing area has a fixed size
        // inside the holder.
        signatureView = new SignatureView(getActivity(), null);
        signatureView.setLayoutParams(new ViewGroup.LayoutParams(
                (int) getResources().getDimension(R.dimen.signature_dialog_width),
                (int) getResources().getDimension(R.dimen.signature_dialog_height)));
        signatureView.setBackgroundColor(Color.WHITE);
        signatureHolder.addView(signatureView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_signature_dialog_title).setView(dialogContent);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (mListener == null) {
            // If no listener was set beforehand, the activity must implement
            // SignatureDialogListener or this cast throws.
            mListener = (SignatureDialogListener) activity;
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // The bitmap is fetched before the emptiness check but is only used when something was
        // drawn.
        Bitmap bitmap = signatureView.getBitmap();

        if (signatureView.isEmpty()) {
            Toast toast = Toast.makeText(getActivity(), R.string.err_signature_empty, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        } else {
            String base64String = encodeBitmapToBase64(bitmap);

            if (base64String.length() <= MAX_BASE64_LENGTH) {
                mListener.onSignatureEntered(SignatureDialog.this, base64String);
            } else {
                Toast toast = Toast.makeText(getActivity(), R.string.err_signature_too_big, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // An oversized signature is wiped, so the user must sign again.
                onClearClick();
            }
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        int displayMsgResId = R.string.dlg_title_admin_code;
        String edtHint = getString(R.string.admin_code);

        // Cancelling opens an admin code entry dialog built with the menu's admin code. The
        // listener hears of the cancellation only through that dialog's callback.
        AdminCodeEntryDialog
                .newInstance(ShoppingCart.getInstance().getMenu().getAdminCode(), displayMsgResId, edtHint, aceDlg -> mListener.onSignatureCancelled(SignatureDialog.this))
                .show(getFragmentManager(), "CancelSignature");
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_clear)
    void onClearClick() {
        signatureView.clear();
    }

    private String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // With filter false the bitmap is scaled without smoothing; the result is always 300 by
        // 187 pixels, whatever the view's aspect ratio.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, IMAGE_WIDTH, IMAGE_HEIGHT, false);
        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] bytes = baos.toByteArray();

        // Base64.DEFAULT inserts line breaks, and these count toward MAX_BASE64_LENGTH.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
