/*
 * Lets the user name and price a custom item based on an existing menu product, and returns the
 * customised product to the host activity. newInstance stores the product id in the arguments, and
 * onCreate reads it back. onOKClick looks that product up in the shared ShoppingCart menu, works
 * on a copy, and sets the typed name, the price and the same id. The fragment is its own
 * TextWatcher for both fields and keeps OK disabled until the name and price look filled in. The
 * host must implement CustomProductDialogListener, since onAttach casts it.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.widgets.CustomEditText;

import java.math.BigDecimal;
import java.util.Map;

public class CustomProductDialog extends DialogFragment implements TextWatcher {

    private static final String ARG_PRODUCT_ID = "productId";

    @BindView(R.id.dialog_custom_product_name_value)
    CustomEditText customProductName;
    @BindView(R.id.dialog_custom_product_price_value)
    EditText customProductPrice;
    @BindView(R.id.btn_ok)
    Button positiveButton;

    private CustomProductDialogListener mListener;
    /**
     * Read from the arguments in onCreate and used by onOKClick for both the menu lookup and the
     * copy's id.
     */
    private long productId;

    public static CustomProductDialog newInstance(long productId) {
        CustomProductDialog dialog = new CustomProductDialog();
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putLong(ARG_PRODUCT_ID, productId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productId = getArguments().getLong(ARG_PRODUCT_ID);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (CustomProductDialogListener) activity;
    }

    public interface CustomProductDialogListener {
        void onCustomProductEntered(DialogFragment dialog, DisplayProduct customProduct);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View entryView = inflater.inflate(R.layout.dialog_custom_product_details, null);
        ButterKnife.bind(this, entryView);
        customProductName.addTextChangedListener(this);
        customProductName.requestFocus();
        customProductPrice.addTextChangedListener(this);

        // This dialog is built with the app's AppDialogTheme style.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
        dialogBuilder.setTitle(R.string.dialog_custom_product_title)
                     .setView(entryView);

        return dialogBuilder.create();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        Map<Long, DisplayProduct> productMap = ShoppingCart.getInstance().getMenu().getProductMap();
        DisplayProduct product = productMap.get(productId);
        // Edits go to the object returned by copy(), not to the instance held in the menu map.
        product = product.copy();

        product.getProduct().setDisplayName(customProductName.getText().toString());

        BigDecimal price;
        try {
            price = new BigDecimal(customProductPrice.getText().toString());
        } catch (NumberFormatException e) {
            // An unparseable price such as "1.2.3" returns without notifying or dismissing, so the
            // dialog stays open and the partly edited copy is discarded.
            return;
        }
        product.getProduct().setDisplayPrice(price);
        product.getProduct().setId(productId);

        // This handler does not dismiss the dialog; the listener receives the dialog instance
        // along with the product.
        mListener.onCustomProductEntered(CustomProductDialog.this, product);
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // OK needs a name of at least three characters and a non-empty price: "Tea" with "2"
        // enables it, "Te" does not.
        if (customProductName.getText().toString().length() <= 2 ||
                customProductPrice.getText().toString().length() <= 0) {
            positiveButton.setEnabled(false);
        } else {
            positiveButton.setEnabled(true);
        }
    }
}
