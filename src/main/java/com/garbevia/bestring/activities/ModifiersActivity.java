package com.garbevia.bestring.activities;

import android.content.Intent;
import android.widget.ListView;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.ModifierAdapter;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ShoppingCart;

import java.util.ArrayList;

/**
 * Full-screen modifier picker used in portrait, the counterpart of ModifiersDialog. OK returns the
 * checked modifiers; back or cancel returns none, so the product is added without modifiers as the
 * dialog does on cancel.
 */
public class ModifiersActivity extends BaseActivity {

    private long productId;
    private ArrayList<Modifier> modifiers;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modifiers;
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_back_only;
    }

    @Override
    protected void buildScreen() {
        productId = getIntent().getLongExtra("com.garbevia.bestring.extra.PRODUCT_ID", 0);
        Product product = ShoppingCart.getInstance().getMenu().getProductMap().get(productId).getProduct();

        modifiers = (ArrayList<Modifier>) product.getModifiers();
        for (Modifier modifier : modifiers) {
            modifier.setChecked(false);
        }

        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(new ModifierAdapter(this, modifiers));

        screenTitle.setText(getString(R.string.dlg_title_modifiers, product.getDisplayName()));

        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            ArrayList<Modifier> selectedModifiers = new ArrayList<>();
            for (Modifier modifier : modifiers) {
                if (modifier.isChecked()) {
                    selectedModifiers.add(modifier);
                }
            }
            returnModifiers(selectedModifiers);
        });
        findViewById(R.id.btn_cancel).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        returnModifiers(new ArrayList<>());
    }

    private void returnModifiers(ArrayList<Modifier> selectedModifiers) {
        Intent data = new Intent();
        data.putExtra("com.garbevia.bestring.extra.PRODUCT_ID", productId);
        data.putParcelableArrayListExtra("com.garbevia.bestring.extra.SELECTED_MODIFIERS", selectedModifiers);
        setResult(RESULT_OK, data);
        finish();
    }
}
