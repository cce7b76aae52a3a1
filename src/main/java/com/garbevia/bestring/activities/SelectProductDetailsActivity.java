package com.garbevia.bestring.activities;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.PortraitComboSelectionsAdapter;
import com.garbevia.bestring.models.ComboSelection;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.ShoppingCart;

/**
 * Full-screen combo builder used in portrait, the counterpart of ComboDialog. The choices are
 * written onto the menu's product, which MenuActivity reads when OK returns the product id and the
 * quantity.
 */
public class SelectProductDetailsActivity extends BaseActivity
        implements PortraitComboSelectionsAdapter.ComboSelectionsAdapterListener {

    private DisplayProduct displayProduct;
    private Button btnOk;
    private TextView quantityView;
    private int quantity = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_product_details;
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_back_only;
    }

    @Override
    protected void buildScreen() {
        long productId = getIntent().getLongExtra("com.garbevia.bestring.extra.PRODUCT_ID", 0);
        displayProduct = ShoppingCart.getInstance().getMenu().getProductMap().get(productId);

        screenTitle.setText(displayProduct.getProduct().getDisplayName());

        btnOk = findViewById(R.id.btn_ok);
        quantityView = findViewById(R.id.item_quantity);
        quantityView.setText(String.valueOf(quantity));

        // Same rule as ComboDialog: OK only once every selection has a product.
        onComboSelectionProductSelected();

        RecyclerView selectionsView = findViewById(R.id.selections_view);
        selectionsView.setLayoutManager(new LinearLayoutManager(this));
        selectionsView.setAdapter(new PortraitComboSelectionsAdapter(this, displayProduct.getProduct().getSelections(), this));

        findViewById(R.id.btn_decrease).setOnClickListener(v -> {
            if (quantity > 1) {
                quantityView.setText(String.valueOf(--quantity));
            }
        });
        findViewById(R.id.btn_increase).setOnClickListener(v -> quantityView.setText(String.valueOf(++quantity)));
        findViewById(R.id.btn_cancel).setOnClickListener(v -> onBackPressed());
        btnOk.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("com.garbevia.bestring.extra.PRODUCT_ID", displayProduct.getProduct().getId());
            data.putExtra("com.garbevia.bestring.extra.PRODUCT_QUANTITY", quantity);
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Same as ComboDialog's cancel: the choices made on the shared product are dropped.
        for (ComboSelection selection : displayProduct.getProduct().getSelections()) {
            if (selection.getSelectedProduct() != null) {
                selection.getSelectedProduct().setSelectedModifiers(null);
                selection.setSelectedProduct(null);
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onComboSelectionProductSelected() {
        boolean hasUnselected = false;

        for (ComboSelection selection : displayProduct.getProduct().getSelections()) {
            if (selection.getSelectedProduct() == null) {
                hasUnselected = true;
                break;
            }
        }

        btnOk.setEnabled(!hasUnselected);
    }
}
