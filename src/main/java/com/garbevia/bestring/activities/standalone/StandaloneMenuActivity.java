/*
 * Runs the self-service ordering screen, where customers browse menu categories and pages, build
 * an order in the shared ShoppingCart singleton, and start card payment. Taps on products, cart
 * rows, pagination and buttons open dialogs, and those dialogs call back into the listener methods
 * declared here. Each handler changes the cart and then refreshes the order list adapter and the
 * total views. A single processing flag blocks a new product, cart-item or payment action until
 * the dialog already open reports a result. A cancel, an empty EMV order or a dismissed thank-you
 * dialog clears the cart and finishes the activity.
 */
package com.garbevia.bestring.activities.standalone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.ShoppingCartItemAdapter;
import com.garbevia.bestring.adapters.StandaloneCategoryAdapter;
import com.garbevia.bestring.adapters.StandaloneProductAdapter;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.dialogs.EMVDialog;
import com.garbevia.bestring.dialogs.standalone.ChangeQuantityDialog;
import com.garbevia.bestring.dialogs.standalone.ComboDialog;
import com.garbevia.bestring.dialogs.standalone.DiningPreferenceDialog;
import com.garbevia.bestring.dialogs.standalone.EditTipDialog;
import com.garbevia.bestring.dialogs.standalone.ModifiersDialog;
import com.garbevia.bestring.dialogs.standalone.OrderNoteAndEmailDialog;
import com.garbevia.bestring.dialogs.standalone.ThankYouDialog;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.listeners.OnPageSelectedListener;
import com.garbevia.bestring.models.Category;
import com.garbevia.bestring.models.ComboSelection;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.FlattenCategory;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentAnywhereCommerce;
import com.garbevia.bestring.models.Page;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.ShoppingCartItemModifier;
import com.garbevia.bestring.models.SubShoppingCartItem;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Implements each dialog's listener so dialogs report results straight back to this activity. The
 * combo and modifier callbacks declared here handle only new products. Editing an existing cart
 * row uses anonymous listeners instead, so the two flows never share callback state.
 */
public class StandaloneMenuActivity extends Activity implements OnPageSelectedListener, ShoppingCartItemAdapter.ShoppingCartItemListener,
        ChangeQuantityDialog.ChangeQuantityListener, EditTipDialog.EditTipListener, ComboDialog.ComboDialogListener,
        DiningPreferenceDialog.DiningPreferenceDialogListener, ModifiersDialog.ModifiersDialogListener, EMVDialog.EMVDialogListener,
        ThankYouDialog.ThankYouDialogListener, OrderNoteAndEmailDialog.OrderNoteAndEmailDialogListener {

    /* Categories */
    @BindView(R.id.category_list)
    ListView categoriesView;
    /**
     * Holds its own copy of the menu's category list, which is built once in onCreate and handed
     * to the category adapter.
     */
    private List<Category> categories;
    private StandaloneCategoryAdapter categoriesAdapter;
    /**
     * Category whose page is shown in the product grid. The pagination buttons read and write the
     * page index stored on this object, so each category keeps its last page when the user comes
     * back to it.
     */
    private Category selectedCategory;

    /* Order */
    @BindView(R.id.items_list)
    ListView itemsListView;
    /**
     * Shows the cart's item list. Every handler that changes the cart calls notifyDataSetChanged
     * on this adapter afterwards.
     */
    private ShoppingCartItemAdapter shoppingCartItemAdapter;
    /**
     * Row index saved by onShoppingCartItemQuantityClick and read back in onQuantityChanged,
     * because the quantity dialog returns only the new number and not the row.
     */
    private int shoppingCartItemsIndex;

    /* Products */
    @BindView(R.id.product_list)
    GridView productsView;
    /**
     * Mutable backing list of the product grid. Page and category changes clear and refill it in
     * place, then notify the adapter, so the adapter keeps the same list instance.
     */
    private List<DisplayProduct> displayProducts;
    private StandaloneProductAdapter productsAdapter;

    /* Information button */
    @BindView(R.id.img_instructions)
    ImageButton instructionsView;

    @BindView(R.id.page_name)
    TextView pageNameView;
    @BindView(R.id.pagination)
    RelativeLayout paginationView;
    @BindView(R.id.btn_page_next)
    ImageButton btnPageNext;
    @BindView(R.id.btn_page_back)
    ImageButton btnPageBack;

    @BindView(R.id.dining_preference)
    TextView diningPreferenceView;
    /**
     * Raw value of the dining preference intent extra until the dialog changes it. It can be null,
     * and null shows the dine-in label. It is passed on to the EMV dialog at payment time.
     */
    private DiningPreference selectedDiningPreference;
    /**
     * Product waiting for the new-product modifiers dialog. It is set on the product click and
     * read and cleared by onModifiersCancelled and onModifierAccepted.
     */
    private DisplayProduct selectedDisplayProduct;

    /**
     * Re-entry guard. It is set before a product, cart-item or payment action opens a dialog.
     * Every path out of that dialog must set it back to false, or later taps on products, cart
     * rows and the payment button are ignored.
     */
    private boolean processing;
    /**
     * Payment object built after the order note and email are entered, then handed to the EMV
     * dialog.
     */
    private OrderPayment tempPayment;



    /* Subtotal, tax and total views */
    @BindView(R.id.tip_row)
    TableRow tipRow;
    @BindView(R.id.label_tip)
    TextView labelTipView;
    @BindView(R.id.subtotal)
    TextView subtotalView;
    @BindView(R.id.tax)
    TextView taxView;
    @BindView(R.id.tip)
    TextView tipView;
    @BindView(R.id.total)
    TextView totalView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standalone_menu);
        // Binding must run after setContentView so the annotated views exist before any handler
        // below touches them.
        ButterKnife.bind(this);
        // screen should not automatically sleep when on this screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Starts every visit with an empty cart, so the order list and totals begin at zero and no
        // order left from an earlier visit carries over.
        ShoppingCart.getInstance().clear();

        categories = new ArrayList<>();
        categories.addAll(ShoppingCart.getInstance().getMenu().getCategories());
        // The menu must have at least one category, and later the first category must have at
        // least one page. With none, these get(0) calls throw IndexOutOfBoundsException.
        selectedCategory = categories.get(0);
        selectedCategory.setSelectedPageIndex(0);
        updatePaginationView();
        categoriesAdapter = new StandaloneCategoryAdapter(this, categories, this);
        categoriesView.setAdapter(categoriesAdapter);

        SharedPreferences prefs = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        LocationGroupDao locationGroupDao = new LocationGroupDao(this);
        LocationGroup locationGroup = new LocationGroup();
        // The location group is found by an example whose only field set is the stored id, which
        // defaults to 0 when the preference is missing.
        locationGroup.setId(prefs.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        locationGroup = locationGroupDao.findOneByExample(locationGroup);
        String cashDiscountName = getString(R.string.discount_type_cash_discount);
        // Falls back to the built-in cash discount label when no location group matches or its
        // custom display name is turned off.
        if (locationGroup != null && locationGroup.isCashDiscountDisplayNameEnabled()) {
            cashDiscountName = locationGroup.getCashDiscountDisplayName();
        }

        // Generate order adapter:
        shoppingCartItemAdapter = new ShoppingCartItemAdapter(this, R.layout.item_standalone_shopping_cart,
                ShoppingCart.getInstance().getShoppingCartItems(), cashDiscountName, ShoppingCartItemAdapter.ViewType.STANDALONE_VIEW,
                this);
        // The adapter is given the cart's item list. Later handlers change that list through
        // ShoppingCart and then notify this adapter.
        itemsListView.setAdapter(shoppingCartItemAdapter);

        // Generate products adapter:
        displayProducts = new ArrayList<>();
        // Always show product from 1st category
        // because this screen will be selected 1st
        // category
        displayProducts.addAll(ShoppingCart.getInstance().getMenu().getCategories().get(0).getPages().get(0).getDisplayProducts());
        productsAdapter = new StandaloneProductAdapter(this, displayProducts);
        productsView.setAdapter(productsAdapter);

        // Product item click
        productsView.setOnItemClickListener((parent, view, position, id) -> {
            // Ignores taps while a dialog from an earlier action is still open. This stops a quick
            // double tap from adding a product twice or stacking dialogs.
            if (!processing) {
                processing = true;
                DisplayProduct displayProduct = displayProducts.get(position);
                // Picks one of three flows. A regular product with modifiers opens the modifiers
                // dialog, which is finished by onModifiersCancelled or onModifierAccepted. A
                // regular product without modifiers is added at once. A combo opens the combo
                // dialog, which is finished by onComboSelected or onComboCancelled.
                if (displayProduct.getProduct().getProductClass() == ProductClass.REGULAR && displayProduct.getProduct().getModifiers() != null
                        && displayProduct.getProduct().getModifiers().size() > 0) {
                    selectedDisplayProduct = displayProduct;
                    ModifiersDialog.newInstance(displayProduct.getProduct().getDisplayName(),
                            (ArrayList<Modifier>) displayProduct.getProduct().getModifiers(), null, this).show(getFragmentManager(),
                            "ModifiersDialog");
                } else if (displayProduct.getProduct().getProductClass() == ProductClass.REGULAR) {
                    // The display counter counts the units of this product in the cart.
                    // onQuantityChanged adjusts it by the difference when a row's quantity is
                    // edited.
                    displayProduct.setCounter(displayProduct.getCounter() + 1);
                    ShoppingCart.getInstance().addProductItem(displayProducts.get(position));
                    shoppingCartItemAdapter.notifyDataSetChanged();
                    updateTotalViews();
                    // No dialog is opened on this path, so the guard is released right away.
                    processing = false;
                } else if (displayProduct.getProduct().getProductClass() == ProductClass.COMBO) {
                    ComboDialog dialog = ComboDialog.newInstance(displayProduct, this);
                    dialog.show(getFragmentManager(), "ComboDialog");
                }
            }
        });

        // Load dining preference.  Default is Dine-in
        selectedDiningPreference = (DiningPreference) getIntent().getSerializableExtra("com.garbevia.bestring.extra.DINING_PREFERENCE");
        // Any value other than TO_GO, including a missing extra, shows the dine-in label.
        if (selectedDiningPreference == DiningPreference.TO_GO) {
            diningPreferenceView.setText(R.string.btn_to_go);
        } else {
            diningPreferenceView.setText(R.string.btn_dine_in);
        }

        // Load default Tips
        int[] percentageValues = ShoppingCart.getInstance().getMenu().getTipSettings().getPercentageValues();
        // The default fixed tip is the largest configured percentage, for example {10, 15, 20}
        // gives 20. An empty array makes Collections.max throw NoSuchElementException.
        ShoppingCart.getInstance().setFixedTipPercentage(maxValue(percentageValues));
        // With tipping enabled, the label shows the rounded percentage, such as 20 for 20, and the
        // tip row is shown. With tipping disabled, the percentage is forced to 0 and the row is
        // hidden.
        if (ShoppingCart.getInstance().getMenu().getTipSettings().isEnabled()) {
            ShoppingCart.getInstance().setFixedTipEnabled(true);
            ShoppingCart.getInstance().setFixedTipDisabledByManager(false);
            labelTipView.setText(getString(R.string.label_standalone_tip, Math.round(ShoppingCart.getInstance().getFixedTipPercentage())));
            tipRow.setVisibility(View.VISIBLE);
        } else {
            ShoppingCart.getInstance().setFixedTipEnabled(false);
            ShoppingCart.getInstance().setFixedTipDisabledByManager(false);
            ShoppingCart.getInstance().setFixedTipPercentage(0);
            tipRow.setVisibility(View.GONE);
        }

        updateTotalViews();
    }

    /**
     * Boxes each int into a list so Collections.max can find the largest. For example, {15, 25,
     * 18} returns 25. A null array throws NullPointerException in the loop.
     */
    public int maxValue(int[] array) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i : array) {
            list.add(i);
        }
        Integer max = Collections.max(list);
        return max;
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave the screen directly. It opens the same cancel-order
        // confirmation as the cancel button.
        onCancelOrderClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the card-reader device manager each time the screen returns to the foreground,
        // before the reader checks in onProceedToPaymentClick run.
        FCSDeviceManager.refresh(false);
    }

    @Override
    public void onPageSelected(Category category) {
        // The category adapter is notified so it can redraw, since the selected category changed.
        selectedCategory = category;
        categoriesAdapter.notifyDataSetChanged();

        displayProducts.clear();
        // Shows the page index stored on the category rather than page 0. For example, a category
        // left on its third page reopens on index 2.
        displayProducts.addAll(category.getPages().get(category.getSelectedPageIndex()).getDisplayProducts());
        productsAdapter.notifyDataSetChanged();

        updatePaginationView();
    }

    @Override
    public void onShoppingCartItemQuantityClick(int index) {
        // Remembered for onQuantityChanged. The dialog is seeded with the row's current quantity.
        shoppingCartItemsIndex = index;
        ChangeQuantityDialog.newInstance(ShoppingCart.getInstance().getShoppingCartItems().get(index).getQuantity(), this).show(
                getFragmentManager(), "ChangeQuantityDialog");
    }

    @Override
    public void onShoppingCartItemClick(int index) {
        // Tapping a cart row edits it. A combo reopens the combo dialog prefilled. A regular
        // product with modifiers reopens the modifiers dialog. Any other row releases the guard at
        // once.
        if (!processing) {
            processing = true;
            ShoppingCartItem shoppingCartItem = ShoppingCart.getInstance().getShoppingCartItems().get(index);
            // The menu's shared display product is looked up by product id, so the dialog edits
            // the same selection objects that new-combo orders use.
            if (shoppingCartItem.getProduct().getProductClass() == ProductClass.COMBO) {
                DisplayProduct displayProduct = ShoppingCart.getInstance().getMenu().getProductMap().get(shoppingCartItem.getProduct().getId());
                // Copies each sub-item back into the combo selection at the same position. This
                // relies on the sub-items being stored in selection order. A sub-item's modifiers
                // are copied into a fresh list so the dialog opens with them checked.
                for (int i = 0; i < shoppingCartItem.getSubShoppingCartItems().size(); i++) {
                    ComboSelection selection = displayProduct.getProduct().getSelections().get(i);
                    SubShoppingCartItem subShoppingCartItem = shoppingCartItem.getSubShoppingCartItems().get(i);
                    selection.setSelectedProduct(subShoppingCartItem.getProduct());
                    if (subShoppingCartItem.getModifiers() != null) {
                        selection.getSelectedProduct().setSelectedModifiers(new ArrayList<>());
                        selection.getSelectedProduct().getSelectedModifiers().addAll(subShoppingCartItem.getModifiersList());
                    }
                }
                // An anonymous listener keeps the tapped index and item in scope, so the
                // activity-level onComboSelected, which adds a new item, is not triggered.
                ComboDialog.newInstance(displayProduct, new ComboDialog.ComboDialogListener() {
                    @Override
                    public void onComboSelected(DisplayProduct displayProduct) {
                        // Rebuilds the sub-items from scratch. Selections the user left empty are
                        // skipped. Each sub-item takes the combo's tax rate, and its modifiers
                        // take the cart item's product tax rate.
                        shoppingCartItem.getSubShoppingCartItems().clear();
                        for (ComboSelection comboSelection : displayProduct.getProduct().getSelections()) {
                            if (comboSelection.getSelectedProduct() != null) {
                                SubShoppingCartItem subShoppingCartItem = new SubShoppingCartItem(displayProduct.getProduct().getTaxRate());
                                subShoppingCartItem.setProduct(comboSelection.getSelectedProduct());
                                if (comboSelection.getSelectedProduct().getSelectedModifiers() != null) {
                                    for (Modifier modifier : comboSelection.getSelectedProduct().getSelectedModifiers()) {
                                        subShoppingCartItem.getModifiers().add(new ShoppingCartItemModifier(modifier, shoppingCartItem
                                                .getProduct().getTaxRate()));
                                    }
                                }
                                shoppingCartItem.getSubShoppingCartItems().add(subShoppingCartItem);
                            }
                        }

                        // If same CartItem is already exist in cart, then consolidate both.
                        ShoppingCartItem similarShoppingCartItem = null;
                        // Skips the edited row itself. The search stops at the first other row the
                        // edited item equals.
                        for (int i = 0; i < ShoppingCart.getInstance().getShoppingCartItems().size(); ++i) {
                            if (i == index) {
                                continue;
                            } else {
                                ShoppingCartItem item = ShoppingCart.getInstance().getShoppingCartItems().get(i);
                                if (shoppingCartItem.equals(item)) {
                                    similarShoppingCartItem = item;
                                    break;
                                }
                            }
                        }

                        // Merges duplicates. For example, if row 2 (quantity 1) now equals row 0
                        // (quantity 3), row 0 becomes quantity 4, takes row 2's adding timestamps,
                        // and row 2 is removed. Otherwise only the edited row's final price is
                        // recalculated.
                        if (similarShoppingCartItem != null) {
                            similarShoppingCartItem.setQuantity(similarShoppingCartItem.getQuantity() + shoppingCartItem.getQuantity());
                            similarShoppingCartItem.getAddingTimestamps().addAll(shoppingCartItem.getAddingTimestamps());
                            ShoppingCart.getInstance().getShoppingCartItems().remove(index);
                        } else {
                            shoppingCartItem.recalculateFinalPrice();
                        }

                        shoppingCartItemAdapter.notifyDataSetChanged();
                        updateTotalViews();

                        // Cleanup from category screen:
                        for (ComboSelection comboSelection : displayProduct.getProduct().getSelections()) {
                            if (comboSelection.getSelectedProduct() != null) {
                                comboSelection.getSelectedProduct().setSelectedModifiers(null);
                            }
                            comboSelection.setSelectedProduct(null);
                        }
                        // Selections on the shared menu product were reset just above, so the next
                        // combo opened from the menu starts empty. Only then is the guard
                        // released.
                        processing = false;
                    }

                    @Override
                    public void onComboCancelled() {
                        processing = false;
                    }
                }).show(getFragmentManager(), "ComboDialog");
            } else if (shoppingCartItem.getProduct().getModifiers() != null && shoppingCartItem.getProduct().getModifiers().size() > 0) {
                // Passes the row's current modifiers as the preselection when it has any, or null
                // otherwise.
                ModifiersDialog.newInstance(shoppingCartItem.getProduct().getDisplayName(),
                        (ArrayList<Modifier>) shoppingCartItem.getProduct().getModifiers(),
                        shoppingCartItem.getModifiers() != null ? shoppingCartItem.getModifiersList() : null, new ModifiersDialog
                                .ModifiersDialogListener() {
                            @Override
                            public void onModifiersCancelled() {
                                processing = false;
                            }

                            @Override
                            public void onModifierAccepted(ArrayList<Modifier> selectedModifiers) {
                                // The row is read again by its index from the cart, and its
                                // modifiers are replaced in full by the dialog's selection, each
                                // with the product's tax rate.
                                ShoppingCartItem shoppingCartItem = ShoppingCart.getInstance().getShoppingCartItems().get(index);
                                shoppingCartItem.getModifiers().clear();
                                for (Modifier modifier : selectedModifiers) {
                                    shoppingCartItem.getModifiers().add(
                                            new ShoppingCartItemModifier(modifier, shoppingCartItem.getProduct().getTaxRate()));
                                }

                                // If same CartItem is already exist in cart, then consolidate both.
                                ShoppingCartItem similarShoppingCartItem = null;
                                // Runs the same duplicate search and merge as the combo edit. The
                                // edited row is removed if it now equals another row.
                                for (int i = 0; i < ShoppingCart.getInstance().getShoppingCartItems().size(); ++i) {
                                    if (i == index) {
                                        continue;
                                    } else {
                                        ShoppingCartItem item = ShoppingCart.getInstance().getShoppingCartItems().get(i);
                                        if (shoppingCartItem.equals(item)) {
                                            similarShoppingCartItem = item;
                                            break;
                                        }
                                    }
                                }

                                if (similarShoppingCartItem != null) {
                                    similarShoppingCartItem.setQuantity(similarShoppingCartItem.getQuantity() + shoppingCartItem.getQuantity());
                                    similarShoppingCartItem.getAddingTimestamps().addAll(shoppingCartItem.getAddingTimestamps());
                                    ShoppingCart.getInstance().getShoppingCartItems().remove(index);
                                } else {
                                    shoppingCartItem.recalculateFinalPrice();
                                }

                                shoppingCartItemAdapter.notifyDataSetChanged();
                                updateTotalViews();
                                processing = false;
                            }
                        }).show(getFragmentManager(), "ModifiersDialog");
            } else {
                processing = false;
            }
        }
    }

    @Override
    public void onQuantityChanged(int quantity) {
        // Uses the row index saved when the quantity dialog was opened. The display product is
        // found through the menu's product map by id.
        ShoppingCartItem shoppingCartItem = ShoppingCart.getInstance().getShoppingCartItems().get(shoppingCartItemsIndex);
        DisplayProduct displayProduct = ShoppingCart.getInstance().getMenu().getProductMap().get(shoppingCartItem.getProduct().getId());

        // Adjust counter quantity:
        int counterDiff = quantity - shoppingCartItem.getQuantity();
        // Moves the counter by the change rather than setting it. For example, a row going from 2
        // to 5 adds 3, and a row going to 0 subtracts its whole quantity.
        displayProduct.setCounter(displayProduct.getCounter() + counterDiff);

        shoppingCartItem.setQuantity(quantity);
        // A quantity of zero removes the row outright. Timestamps are only kept in line for rows
        // that stay in the cart.
        if (quantity == 0) {
            ShoppingCart.getInstance().getShoppingCartItems().remove(shoppingCartItemsIndex);
        } else {
            // Increase/decrease adding-timestamps accordingly if needed
            if (quantity > shoppingCartItem.getAddingTimestamps().size()) {
                // Keeps one adding timestamp per unit. Growing from 2 timestamps to quantity 5
                // appends three timestamps for the current time.
                int increaseCounter = shoppingCartItem.getAddingTimestamps().size();
                for (int i = increaseCounter; i < quantity; ++i) {
                    shoppingCartItem.getAddingTimestamps().add(Calendar.getInstance().getTimeInMillis());
                }
            } else if (quantity < shoppingCartItem.getAddingTimestamps().size()) {
                // Shrinking keeps the earliest timestamps. Going to quantity 1 keeps only the
                // first one. The sublist is copied into a new ArrayList so it no longer depends on
                // the old list.
                shoppingCartItem.setAddingTimestamps(new ArrayList<>(shoppingCartItem.getAddingTimestamps().subList(0, quantity)));
            }
        }
        shoppingCartItemAdapter.notifyDataSetChanged();
        updateTotalViews();
    }

    @Override
    public void onTipChanged() {
        updateTotalViews();
    }

    @Override
    public void onComboSelected(DisplayProduct displayProduct) {
        // Called only for combos picked from the product grid. Edits of cart rows go through the
        // anonymous listener in onShoppingCartItemClick.
        ShoppingCart.getInstance().addProductItem(displayProduct);
        shoppingCartItemAdapter.notifyDataSetChanged();
        updateTotalViews();
        // Cleanup from category screen:
        for (ComboSelection comboSelection : displayProduct.getProduct().getSelections()) {
            if (comboSelection.getSelectedProduct() != null) {
                comboSelection.getSelectedProduct().setSelectedModifiers(null);
            }
            comboSelection.setSelectedProduct(null);
        }
        // The guard is released only after the shared menu selections are reset.
        processing = false;
    }

    @Override
    public void onComboCancelled() {
        processing = false;
    }

    @Override
    public void onDiningPreferenceChanged(DiningPreference selectedDiningPreference) {
        // Stores the new choice for the EMV dialog and mirrors it on the button label in the same
        // way as onCreate.
        this.selectedDiningPreference = selectedDiningPreference;
        if (selectedDiningPreference == DiningPreference.TO_GO) {
            diningPreferenceView.setText(R.string.btn_to_go);
        } else {
            diningPreferenceView.setText(R.string.btn_dine_in);
        }
    }

    @Override
    public void onModifiersCancelled() {
        // Closing the modifiers dialog without accepting still adds one unit of the product, with
        // no modifiers chosen.
        selectedDisplayProduct.setCounter(selectedDisplayProduct.getCounter() + 1);
        ShoppingCart.getInstance().addProductItem(selectedDisplayProduct);
        shoppingCartItemAdapter.notifyDataSetChanged();
        updateTotalViews();
        selectedDisplayProduct = null;
        processing = false;
    }

    @Override
    public void onModifierAccepted(ArrayList<Modifier> selectedModifiers) {
        // The chosen modifiers are set on the shared menu product only around addProductItem and
        // reset to null right after. This keeps the next tap on the same product from starting
        // with them.
        selectedDisplayProduct.getProduct().setSelectedModifiers(selectedModifiers);
        selectedDisplayProduct.setCounter(selectedDisplayProduct.getCounter() + 1);
        ShoppingCart.getInstance().addProductItem(selectedDisplayProduct);
        selectedDisplayProduct.getProduct().setSelectedModifiers(null);
        selectedDisplayProduct = null;
        shoppingCartItemAdapter.notifyDataSetChanged();
        updateTotalViews();
        processing = false;
    }

    @Override
    public void onCreditCardSwiped(EmvSwipeData emvSwipeData, String tip) {
    }

    @Override
    public void onEMVOrderApproved(Order confirmedOrder) {
        // The thank-you dialog's dismissal, handled in onThankYouDialogDismissed, is what clears
        // the cart and closes the screen after a successful payment.
        ThankYouDialog.newInstance(confirmedOrder).show(getFragmentManager(), "ThankYouDialog");
    }

    @Override
    public void onEMVCancelled() {
        processing = false;
    }

    @Override
    public void onEMVOrderEmpty() {
        // Clears the cart before finishing, so no item from this order remains in the ShoppingCart
        // singleton afterwards.
        ShoppingCart.getInstance().clear();
        finish();
    }

    @Override
    public void onThankYouDialogDismissed() {
        ShoppingCart.getInstance().clear();
        finish();
    }

    @OnClick(R.id.img_instructions)
    void onInstructionsClick() {
        // Tapping the instructions image hides it. The info button shows it again.
        instructionsView.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_show_info)
    void onShowInfoClick() {
        instructionsView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_page_next)
    void onPageNextClick() {
        // Back becomes possible as soon as we move forward. updatePaginationView then disables
        // next when the new index is the last page.
        btnPageBack.setEnabled(true);
        selectedCategory.setSelectedPageIndex(selectedCategory.getSelectedPageIndex() + 1);
        updatePaginationView();
        displayProducts.clear();
        displayProducts.addAll(selectedCategory.getPages().get(selectedCategory.getSelectedPageIndex()).getDisplayProducts());
        productsAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btn_page_back)
    void onPageBackClick() {
        btnPageNext.setEnabled(true);
        // Mirrors onPageNextClick. updatePaginationView disables back again once index 0 is
        // reached.
        selectedCategory.setSelectedPageIndex(selectedCategory.getSelectedPageIndex() - 1);
        updatePaginationView();
        displayProducts.clear();
        displayProducts.addAll(selectedCategory.getPages().get(selectedCategory.getSelectedPageIndex()).getDisplayProducts());
        productsAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btn_cancel_order)
    void onCancelOrderClick() {
        // Only Yes clears the cart and finishes. No dismisses the dialog and keeps the order.
        DialogHelper.showAlertDialog(this, getString(R.string.dlg_msg_cancel_order), R.string.dlg_title_cancel_order,
                (dialog, i) -> {
                    ShoppingCart.getInstance().clear();
                    finish();
                }, R.string.btn_yes, (dialog, i) -> {
                }, R.string.btn_no);
    }


    @OnClick(R.id.dining_preference)
    void onDiningPreferenceClick() {
        DiningPreferenceDialog dlg = DiningPreferenceDialog.newInstance(this);
        dlg.show(getFragmentManager(), "DiningPreferenceDialog");
    }

    @OnClick(R.id.btn_edit_tip)
    void onEditTipClick() {
        // The dialog gets the menu's tip settings and reports through onTipChanged, which only
        // refreshes the totals.
        EditTipDialog dlg = EditTipDialog.newInstance(ShoppingCart.getInstance().getMenu().getTipSettings(), this);
        dlg.show(getFragmentManager(), "EditTipDialog");
    }

    @OnClick(R.id.btn_proceed_to_payment)
    void onProceedToPaymentClick() {
        // The guard stops a repeated tap from opening several payment flows. Each alert button
        // below releases it, and so does a zero total.
        if (!processing) {
            processing = true;
            // An order whose grand total is zero or less never starts payment.
            if (ShoppingCart.getInstance().getGrandTotal().compareTo(BigDecimal.ZERO) > 0) {
                // Card payment needs either chip or swipe enabled for credit in the menu tender
                // settings.
                if (ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getChip().isEnabled()
                        || ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSwipe().isEnabled()) {
                    // The reader must be connected and have a valid key. If not, the device
                    // manager is refreshed and an alert explains that card payments are
                    // unavailable.
                    if (EmvSwipeReader.isConnected() && EmvSwipeReader.isValidKey()) {
                        if (NetworkUtils.hasNetworkConnection(this)) {
                            // After OK, the guard stays set through the note and email dialog and
                            // the EMV dialog. onEMVCancelled releases it, or the flow ends by
                            // finishing the activity.
                            DialogHelper.showOKCancelAlert(this, R.string.dlg_msg_proceed_to_payment, 0, (dialog, which) -> {
                                OrderNoteAndEmailDialog.newInstance().show(getFragmentManager(), "OrderNoteAndEmailDialog");
                            }, (dialog, which) -> {
                                processing = false;
                            });

                        } else {
                            DialogHelper.showOKAlert(this, R.string.dlg_msg_wifi_not_available, R.string.title_error_no_connection, (
                                    dialog, which) -> {
                                processing = false;
                            });
                        }
                    } else {
                        FCSDeviceManager.refresh(false);
                        DialogHelper.showOKAlert(this, R.string.dlg_msg_walker_not_connected, R.string
                                        .dlg_title_credit_card_payments_disabled,
                                (dialog, which) -> {
                                    processing = false;
                                });
                    }
                } else {
                    DialogHelper.showOKAlert(this, R.string.dlg_msg_credit_card_payments_disabled, R.string
                                    .dlg_title_credit_card_payments_disabled,
                            (dialog, which) -> {
                                processing = false;
                            });
                }
            } else {
                processing = false;
            }
        }
    }

    @Override
    public void onOrderNoteAndEmailEntered(String orderNote, String emailAddress) {
        // The entered note is stored as the order name.
        ShoppingCart.getInstance().setOrderName(orderNote);
        // Captures the cart amounts as they are now: tip, total before tip, and grand total. The
        // tender type is fixed to CREDIT_DIP.
        tempPayment = new OrderPaymentAnywhereCommerce();
        tempPayment.setTip(ShoppingCart.getInstance().getTip());
        tempPayment.setAmountBeforeTip(ShoppingCart.getInstance().getTotalWithoutTip());
        tempPayment.setAmount(ShoppingCart.getInstance().getGrandTotal());
        tempPayment.setType(TenderType.CREDIT_DIP);
        tempPayment.setEmail(emailAddress);

        // Swipe availability comes from the menu setting. Chip availability comes from
        // isLocallyEnabled, which takes this activity as its context.
        EMVDialog emvDialog = EMVDialog.newInstance(ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSwipe()
                .isEnabled(), ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getChip().isLocallyEnabled(this),
                ShoppingCart.getInstance().getTip(), tempPayment, new ArrayList<>(), EMVDialog.FlowType.STANDALONE);
        // Set after construction so the choice made on this screen travels with the payment.
        emvDialog.setDiningPreference(selectedDiningPreference);
        emvDialog.show(getFragmentManager(), "EMVDialog");
    }

    private void updatePaginationView() {
        // Pagination appears only for categories with more than one page. With three pages, index
        // 0 disables back, index 2 disables next, and index 1 enables both.
        if (selectedCategory.getPages().size() > 1) {
            paginationView.setVisibility(View.VISIBLE);
            pageNameView.setText(selectedCategory.getPages().get(selectedCategory.getSelectedPageIndex()).getName());
            if (selectedCategory.getSelectedPageIndex() == 0) {
                btnPageBack.setEnabled(false);
                btnPageNext.setEnabled(true);
            } else if ((selectedCategory.getSelectedPageIndex() + 1) == selectedCategory.getPages().size()) {
                btnPageBack.setEnabled(true);
                btnPageNext.setEnabled(false);
            } else {
                btnPageBack.setEnabled(true);
                btnPageNext.setEnabled(true);
            }
        } else {
            // The page name is blanked as well, so a one-page category shows no name left over
            // from the previous category.
            paginationView.setVisibility(View.GONE);
            pageNameView.setText("");
        }
    }

    protected void updateTotalViews() {
        // Each amount is formatted with the menu's currency. This runs after every cart or tip
        // change, so the four views track the cart.
        subtotalView.setText(DisplayPriceFormatter.format(ShoppingCart.getInstance().getItemsTotal(), ShoppingCart.getInstance().getMenu()
                .getCurrency()));
        taxView.setText(DisplayPriceFormatter.format(ShoppingCart.getInstance().getTaxesTotal(), ShoppingCart.getInstance().getMenu()
                .getCurrency()));
        tipView.setText(DisplayPriceFormatter.format(ShoppingCart.getInstance().getTip(), ShoppingCart.getInstance().getMenu()
                .getCurrency()));
        totalView.setText(DisplayPriceFormatter.format(ShoppingCart.getInstance().getGrandTotal(), ShoppingCart.getInstance().getMenu()
                .getCurrency()));
        // Once tipping has been disabled by a manager, the label drops the percentage. onCreate
        // resets that flag, so the screen starts with the percentage label.
        if (ShoppingCart.getInstance().isFixedTipDisabledByManager()) {
            labelTipView.setText(R.string.label_tip);
        } else {
            labelTipView.setText(getString(R.string.label_standalone_tip, Math.round(ShoppingCart.getInstance().getFixedTipPercentage())));
        }
    }

    @Override
    public void onPageSelected(FlattenCategory category) {
    }
}
