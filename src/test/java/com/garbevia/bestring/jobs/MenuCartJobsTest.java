/*
 * Drives the menu screen and the cart screen end to end under Robolectric. Each test reaches
 * MenuActivity through Journeys.toMenu, taps grid cells, category rows and dialog rows through the
 * private helpers at the bottom, then checks both the ShoppingCart singleton and the texts the
 * screens show. One local server is started for the whole class. Tests that edit the server's data
 * get it through serverToChange, which raises a static flag so that reseed calls Host.freshServer
 * again after that test. Idle-time work is driven by statusReport, then touch, then idleFor past
 * MenuActivity.DISCONNECT_TIMEOUT on the main looper's clock.
 */
package com.garbevia.bestring.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.ota.BBDeviceOTAController;
import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.activities.LocationListActivity;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.MenuListActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.activities.UserLoginActivity;
import com.garbevia.bestring.dialogs.CouponDialog;
import com.garbevia.bestring.dialogs.CustomProductDialog;
import com.garbevia.bestring.dialogs.ModifyShoppingCartItemDialog;
import com.garbevia.bestring.dialogs.OrderNoteDialog;
import com.garbevia.bestring.dialogs.ProductAttributeSetDialog;
import com.garbevia.bestring.dialogs.TopBarMessageDialog;
import com.garbevia.bestring.dialogs.UpdateRequiredDialog;
import com.garbevia.bestring.dialogs.standalone.ComboDialog;
import com.garbevia.bestring.dialogs.standalone.ModifiersDialog;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.services.CashlessTagListService;
import com.garbevia.bestring.services.CloudTabService;
import com.garbevia.bestring.services.TabletStatusReportService;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/** The menu screen and the cart, from the launcher, against the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MenuCartJobsTest {

    /**
     * Runs once before any test, so the tests that only read the data all share this one server.
     */
    @BeforeClass
    public static void server() throws Exception {
        Host.freshServer();
    }

    /**
     * Runs once after every test in the class has finished, whatever their outcome.
     */
    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    private static boolean serverChanged;

    /** A test that changes the server's data starts from the seed and leaves the seed behind. */
    private static LocalServer serverToChange() throws Exception {
        // The flag is raised before the server is replaced. If freshServer throws here, the @After
        // step still runs and tries again for the next test.
        serverChanged = true;
        return Host.freshServer();
    }

    @After
    public void reseed() throws Exception {
        // The flag is lowered before the restart. A freshServer that throws here is therefore not
        // retried after each later test.
        if (serverChanged) {
            serverChanged = false;
            Host.freshServer();
        }
    }

    @Test
    public void menuScreenShowsTheMenuOfTheChosenLocation() throws Exception {
        // The festival test passes "carol" and gets "Festival Menu - carol". That shows the text
        // after the dash is the user the journey logs in with.
        MenuActivity menu = toMenu();
        assertEquals("Bar Menu - alice", text(menu, R.id.toolbar_title));
        assertEquals("Main Bar", text(menu, R.id.toolbar_subtitle));
        // Host.texts collects every text under the view. containsAll is used rather than equality
        // because product cells also show their counters, such as the "0" seen in the page test,
        // and because the order is left open.
        List<String> categories = Host.texts(menu.findViewById(R.id.category_list));
        assertTrue(categories.toString(), categories.containsAll(List.of("Drinks", "Beer", "Food")));
        List<String> products = Host.texts(menu.findViewById(R.id.product_list));
        assertTrue(products.toString(), products.containsAll(List.of("Draft Lager", "$6.00", "IPA", "$7.00", "Soda", "$3.00")));
        assertEquals("Tabs (0)", text(menu, R.id.btn_tab));
        assertEquals("Dine in", text(menu, R.id.btn_dining_preference));
        assertEquals("0 items", text(menu, R.id.btn_pay_here_items));
        assertEquals("$0.00", text(menu, R.id.btn_pay_here_total));
        // An empty cart keeps the pay button disabled. The first product added turns it on, as the
        // next test checks.
        assertFalse(menu.findViewById(R.id.btn_pay_here).isEnabled());
        ShoppingCart cart = ShoppingCart.getInstance();
        // Menu 1000 is the entry that the idle-sync test edits in the server's "menus" list.
        assertEquals(1000, cart.getMenu().getId());
        assertEquals(100, cart.getMenu().getLocationId());
        assertNotNull(cart.getMenu().getTenderTypes());
        assertEquals(0, cart.getItemsCounter());

        // A recreated screen (e.g. after a configuration change) keeps the cart and its menu
        tapProduct(menu, "IPA");
        // After recreate, the new activity instance is read back from the controller that built
        // the old one. The old reference no longer shows the live screen.
        menu.recreate();
        MenuActivity recreated = (MenuActivity) controller(menu).get();
        // Lets the recreated screen run its posted work before its labels are read.
        Host.idle();
        // The cart is a singleton, so the IPA added before the recreate is still counted. The
        // label uses the singular form for one item.
        assertEquals(1, ShoppingCart.getInstance().getItemsCounter());
        assertEquals("1 item", text(recreated, R.id.btn_pay_here_items));
        assertEquals("Bar Menu - alice", text(recreated, R.id.toolbar_title));
    }

    @Test
    public void plainProductIsAddedByItsButtonAndRemovedByItsCounter() throws Exception {
        MenuActivity menu = toMenu();
        tapProduct(menu, "Draft Lager");
        tapProduct(menu, "Draft Lager");
        tapProduct(menu, "IPA");
        // product_count is a Button in each cell. It shows how many of that product are in the
        // cart, and each click on it removes one.
        Button counter = cell(menu, "Draft Lager").findViewById(R.id.product_count);
        assertEquals("2", counter.getText().toString());
        assertEquals("3 items", text(menu, R.id.btn_pay_here_items));
        // 6 + 6 + 7 = 19.00, tax 8.25 % per line: 0.99 + 0.58 = 1.57
        assertEquals("$20.57", text(menu, R.id.btn_pay_here_total));
        // The pay button turns on as soon as the cart holds a line.
        assertTrue(menu.findViewById(R.id.btn_pay_here).isEnabled());

        // Two clicks take the Draft Lager count from 2 to 0. At zero the button is disabled and
        // the Draft Lager line leaves the cart, leaving only IPA.
        Host.click(counter);
        Host.click(counter);
        assertEquals("0", counter.getText().toString());
        assertFalse(counter.isEnabled());
        assertEquals(1, ShoppingCart.getInstance().getShoppingCartItems().size());
        assertEquals("IPA", ShoppingCart.getInstance().getShoppingCartItems().get(0).getProduct().getDisplayName());
        assertEquals("1 item", text(menu, R.id.btn_pay_here_items));
        // Only IPA is left: 7.00 plus its line tax of 0.58 (7.00 × 8.25 % = 0.5775, rounded) gives
        // 7.58.
        assertEquals("$7.58", text(menu, R.id.btn_pay_here_total));
    }

    @Test
    public void productWithModifiersIsAddedWithTheCheckedOnes() throws Exception {
        MenuActivity menu = toMenu();
        tapCategory(menu, "Food");
        tapProduct(menu, "Burger");
        // A product with modifiers opens ModifiersDialog instead of going straight into the cart.
        ModifiersDialog dialog = Host.dialog(menu, ModifiersDialog.class);
        assertNotNull(dialog);
        ListView list = dialog.getDialog().findViewById(R.id.list_view);
        // Row texts carry the price delta. The lookup matches the whole shown text, price
        // included.
        check(list, "Add Cheese +$1.00");
        check(list, "Add Bacon +$2.00");
        Host.click(dialog.getDialog().findViewById(R.id.btn_ok));

        ShoppingCartItem item = ShoppingCart.getInstance().getShoppingCartItems().get(0);
        assertEquals("Burger", item.getProduct().getDisplayName());
        assertEquals(2, item.getModifiers().size());
        // 15.00 is the Burger's 12.00, the same figure the edit test shows as its subtotal with
        // only cheese at 13.00, plus 1.00 for cheese and 2.00 for bacon.
        assertEquals(0, new BigDecimal("15.00").compareTo(item.getTotalPrice()));
        // The ticked modifiers go to the cart line only. The menu's product is left with none
        // selected, so the next tap starts from an empty choice.
        assertNull(item.getProduct().getSelectedModifiers());
        // 15.00 + 1.24 tax
        assertEquals("$16.24", text(menu, R.id.btn_pay_here_total));

        // Cancelling adds the product without modifiers
        tapProduct(menu, "Burger");
        dialog = Host.dialog(menu, ModifiersDialog.class);
        list = dialog.getDialog().findViewById(R.id.list_view);
        // The list shows three rows. Only the count is checked here.
        assertEquals(3, Host.texts(list).size());
        Host.click(dialog.getDialog().findViewById(R.id.btn_cancel));
        // Cancel still adds a plain Burger, so the cart now has two lines.
        assertEquals(2, ShoppingCart.getInstance().getItemsCounter());
        assertEquals("2 items", text(menu, R.id.btn_pay_here_items));
    }

    @Test
    public void comboIsAddedWithOneProductPerSelection() throws Exception {
        MenuActivity menu = toMenu();
        tapCategory(menu, "Food");
        tapProduct(menu, "Burger Combo");
        ComboDialog dialog = Host.dialog(menu, ComboDialog.class);
        View root = dialog.getDialog().getWindow().getDecorView();
        // Texts come in order: each selection's heading followed by its products, with a price
        // delta only on the product that costs extra, then the two buttons.
        assertEquals(List.of("Choose a side", "Fries", "Side Salad", "+$1.00", "Choose a drink", "Soda", "Draft Lager", "Cancel", "OK"),
                Host.texts(root));
        pick(root, "Side Salad");
        // With only the side picked, OK stays disabled. It turns on once the drink, the second
        // selection, is picked too.
        assertFalse(root.findViewById(R.id.btn_ok).isEnabled());
        pick(root, "Soda");
        assertTrue(root.findViewById(R.id.btn_ok).isEnabled());
        Host.click(root.findViewById(R.id.btn_ok));

        ShoppingCartItem item = ShoppingCart.getInstance().getShoppingCartItems().get(0);
        assertEquals("Burger Combo", item.getProduct().getDisplayName());
        // The combo line gets one sub-item per selection, in the order the selections are shown.
        assertEquals(2, item.getSubShoppingCartItems().size());
        assertEquals("Side Salad", item.getSubShoppingCartItems().get(0).getProduct().getDisplayName());
        assertEquals("Soda", item.getSubShoppingCartItems().get(1).getProduct().getDisplayName());
        // 15.00 + 1.00 for the salad, + 1.32 tax
        assertEquals(0, new BigDecimal("16.00").compareTo(item.getTotalPrice()));
        assertEquals("$17.32", text(menu, R.id.btn_pay_here_total));
        // The pick is stored on the sub-items. The menu's copy of the combo keeps no selected
        // product, so the next combo starts blank.
        assertNull(item.getProduct().getSelections().get(0).getSelectedProduct());

        // A selection product with modifiers asks for them
        tapProduct(menu, "Kids Meal");
        root = Host.dialog(menu, ComboDialog.class).getDialog().getWindow().getDecorView();
        // Picking Burger inside the combo opens ModifiersDialog over it. The combo's root view
        // stays valid and is used again once the modifiers are confirmed.
        pick(root, "Burger");
        ModifiersDialog modifiers = Host.dialog(menu, ModifiersDialog.class);
        check(modifiers.getDialog().findViewById(R.id.list_view), "Add Cheese +$1.00");
        Host.click(modifiers.getDialog().findViewById(R.id.btn_ok));
        pick(root, "Soda");
        Host.click(root.findViewById(R.id.btn_ok));
        item = ShoppingCart.getInstance().getShoppingCartItems().get(1);
        assertEquals("Kids Meal", item.getProduct().getDisplayName());
        assertEquals("Burger", item.getSubShoppingCartItems().get(0).getProduct().getDisplayName());
        assertEquals(1, item.getSubShoppingCartItems().get(0).getModifiers().size());
        // The Kids Meal total of 10.00 includes the 1.00 for the cheese picked on its Burger.
        assertEquals(0, new BigDecimal("10.00").compareTo(item.getTotalPrice()));
        assertNull(ShoppingCart.getInstance().getMenu().getProductMap().get(10010L).getProduct().getSelectedModifiers());
        assertEquals("2 items", text(menu, R.id.btn_pay_here_items));
    }

    @Test
    public void customPricedProductIsAddedUnderTheEnteredNameAndPrice() throws Exception {
        MenuActivity menu = toMenu();
        tapCategory(menu, "Food");
        tapProduct(menu, "Open Food");
        CustomProductDialog dialog = Host.dialog(menu, CustomProductDialog.class);
        View root = dialog.getDialog().getWindow().getDecorView();
        // With the short name "Ca", OK stays disabled even though a price is filled in.
        Host.type(root, R.id.dialog_custom_product_name_value, "Ca");
        Host.type(root, R.id.dialog_custom_product_price_value, "8.50");
        assertFalse(root.findViewById(R.id.btn_ok).isEnabled());
        Host.type(root, R.id.dialog_custom_product_name_value, "Cake slice");
        // A price of just "." adds nothing, even when OK is clicked.
        Host.type(root, R.id.dialog_custom_product_price_value, ".");
        Host.click(root.findViewById(R.id.btn_ok));
        assertTrue(ShoppingCart.getInstance().getShoppingCartItems().isEmpty());
        // Once a real price is typed, with the longer name, OK turns on and the line is added.
        Host.type(root, R.id.dialog_custom_product_price_value, "8.50");
        assertTrue(root.findViewById(R.id.btn_ok).isEnabled());
        Host.click(root.findViewById(R.id.btn_ok));

        ShoppingCartItem item = ShoppingCart.getInstance().getShoppingCartItems().get(0);
        assertEquals("Cake slice", item.getProduct().getDisplayName());
        // The line takes the typed price of 8.50, not a price from the menu.
        assertEquals(0, new BigDecimal("8.50").compareTo(item.getTotalPrice()));
        // The typed name goes only on the cart line. The menu's product 10030 still reads "Open
        // Food".
        assertEquals("Open Food", ShoppingCart.getInstance().getMenu().getProductMap().get(10030L).getProduct().getDisplayName());
        // 8.50 + 0.70 tax
        assertEquals("$9.20", text(menu, R.id.btn_pay_here_total));
        // The dialog closes itself after adding the line.
        assertNull(Host.dialog(menu, CustomProductDialog.class));
    }

    @Test
    public void productGroupLeadsThroughItsAttributeSetsToOneProduct() throws Exception {
        MenuActivity menu = toMenu();
        tapCategory(menu, "Food");
        tapProduct(menu, "T-Shirt");
        ProductAttributeSetDialog dialog = Host.dialog(menu, ProductAttributeSetDialog.class);
        View root = dialog.getDialog().getWindow().getDecorView();
        // The dialog shows one attribute set per page. Choosing a value moves on to the next set,
        // and Back returns to the previous one.
        assertEquals(List.of("Select Size", "S", "M", "L", "Back", "Next"), Host.texts(root));
        attribute(root, "M");
        assertEquals(List.of("Select Color", "Black", "White", "Back", "Next"), Host.texts(root));
        Host.click(root.findViewById(R.id.btn_back));
        assertEquals(List.of("Select Size", "S", "M", "L", "Back", "Next"), Host.texts(root));
        attribute(root, "M");
        attribute(root, "White");
        // After the last set, the label names the resolved product: the group's name followed by
        // the values chosen, in order.
        assertEquals("T-Shirt M White", ((TextView) root.findViewById(R.id.label_product_name)).getText().toString());
        // The quantity chosen in the dialog goes onto the cart line, so 2 here becomes the line's
        // quantity.
        Host.click(root.findViewById(R.id.btn_increase));
        assertEquals("2", ((TextView) root.findViewById(R.id.item_quantity)).getText().toString());
        Host.click(root.findViewById(R.id.btn_next));

        ShoppingCartItem item = ShoppingCart.getInstance().getShoppingCartItems().get(0);
        assertEquals("T-Shirt M White", item.getProduct().getDisplayName());
        assertEquals(2, item.getQuantity());
        // The head of attributesSelected holds the colour pair, the later of the two choices. Its
        // second element is the value shown.
        assertEquals("White", item.getProduct().getAttributesSelected().peek().second);
        // 2 x 22.00 + 3.63 tax
        assertEquals("$47.63", text(menu, R.id.btn_pay_here_total));
        // Next both adds the line and closes the dialog.
        assertNull(Host.dialog(menu, ProductAttributeSetDialog.class));
    }

    @Test
    public void categoriesAndPagesRefillTheProductGrid() throws Exception {
        MenuActivity menu = toMenu();
        // Each category row carries its own page back and next buttons. On the first page, back is
        // disabled.
        View drinks = categoryRow(menu, "Drinks");
        assertFalse(drinks.findViewById(R.id.btn_page_back).isEnabled());
        Host.click(drinks.findViewById(R.id.btn_page_next));
        // The row is fetched again after the page change. The list redraws its rows, so the
        // earlier view is not relied on.
        drinks = categoryRow(menu, "Drinks");
        assertEquals("Cocktails", ((TextView) drinks.findViewById(R.id.page_name)).getText().toString());
        // The second Drinks page holds only Margarita. The "0" is that cell's counter.
        assertEquals(List.of("Margarita", "$10.00", "0"), Host.texts(menu.findViewById(R.id.product_list)));
        // Cocktails is the last page, so next is disabled. Going back then refills the grid with
        // the first page.
        assertFalse(drinks.findViewById(R.id.btn_page_next).isEnabled());
        Host.click(drinks.findViewById(R.id.btn_page_back));
        assertTrue(Host.texts(menu.findViewById(R.id.product_list)).contains("Draft Lager"));

        tapCategory(menu, "Food");
        List<String> food = Host.texts(menu.findViewById(R.id.product_list));
        assertTrue(food.toString(), food.containsAll(List.of("Burger", "Fries", "Burger Combo", "Open Food", "T-Shirt")));
    }

    @Test
    public void clearEmptiesTheCartAndResetsTheButtons() throws Exception {
        MenuActivity menu = toMenu();
        tapProduct(menu, "Soda");
        enterOrderNote(menu, "Table 4");
        // Clear resets the whole cart, not just its lines: the items, the order note, the pay
        // labels, the pay button and each cell's counter.
        Host.click(menu, R.id.btn_clear);
        assertEquals(0, ShoppingCart.getInstance().getItemsCounter());
        assertNull(ShoppingCart.getInstance().getOrderNote());
        assertEquals("0 items", text(menu, R.id.btn_pay_here_items));
        assertEquals("$0.00", text(menu, R.id.btn_pay_here_total));
        assertFalse(menu.findViewById(R.id.btn_pay_here).isEnabled());
        assertEquals("Order note", text(menu, R.id.btn_order_note));
        assertEquals("0", ((TextView) cell(menu, "Soda").findViewById(R.id.product_count)).getText().toString());
    }

    @Test
    public void orderNoteIsKeptOnTheCartAndAnEmptyOneClearsIt() throws Exception {
        MenuActivity menu = toMenu();
        // The note is stored and shown trimmed: "  Table 4  " becomes "Table 4".
        enterOrderNote(menu, "  Table 4  ");
        assertEquals("Table 4", ShoppingCart.getInstance().getOrderNote());
        assertEquals("Table 4", text(menu, R.id.btn_order_note));
        // An empty note sets the cart's note back to null, and the button falls back to its "Order
        // note" label.
        enterOrderNote(menu, "");
        assertNull(ShoppingCart.getInstance().getOrderNote());
        assertEquals("Order note", text(menu, R.id.btn_order_note));
    }

    @Test
    public void diningPreferenceTogglesBetweenDineInAndToGo() throws Exception {
        MenuActivity menu = toMenu();
        assertEquals(DiningPreference.DINE_IN, ShoppingCart.getInstance().getDiningPreference());
        // Each click flips the preference between the two values, and the button's label follows
        // it.
        Host.click(menu, R.id.btn_dining_preference);
        assertEquals(DiningPreference.TO_GO, ShoppingCart.getInstance().getDiningPreference());
        assertEquals("To go", text(menu, R.id.btn_dining_preference));
        Host.click(menu, R.id.btn_dining_preference);
        assertEquals(DiningPreference.DINE_IN, ShoppingCart.getInstance().getDiningPreference());
        assertEquals("Dine in", text(menu, R.id.btn_dining_preference));
    }

    // A location group with cashless tenders and a custom fee
    @Test
    public void festivalMenuStartsWithItsCustomFeeAndTheCashlessService() throws Exception {
        // This test logs in to the "Summer Festival" location group as carol. cover pauses and
        // stops the screens left under the menu.
        MenuActivity menu = cover(Journeys.toMenu("Summer Festival", "carol", "3333", null, null));
        assertEquals("Festival Menu - carol", text(menu, R.id.toolbar_title));
        ShoppingCart cart = ShoppingCart.getInstance();
        assertEquals(1, cart.getEnabledCustomFees().size());
        assertEquals("Festival fee", cart.getEnabledCustomFees().get(0).getName());
        // startedServices drains Robolectric's record of started services. A second call would
        // return only services started after this one.
        List<String> services = startedServices();
        assertTrue(services.toString(), services.containsAll(List.of(CashlessTagListService.class.getName(), CloudTabService.class.getName())));
        // The festival menu hides the dining-preference button.
        assertEquals(View.GONE, menu.findViewById(R.id.btn_dining_preference).getVisibility());
        tapProduct(menu, "Water");
        // 2.00 without tax, + the 2.5 % fee
        assertEquals("$2.05", text(menu, R.id.btn_pay_here_total));
        ShoppingCartActivity cartScreen = openCart(menu);
        // The cart screen lists each enabled fee by name with its amount: 2.5 % of 2.00 is 0.05.
        assertEquals(List.of("Festival fee:", "$0.05"), Host.texts(cartScreen.findViewById(R.id.custom_fee_list)));
        assertEquals("$2.05", text(cartScreen, R.id.order_total));
        // The cashless button appears here, unlike on the Bar Menu cart, where it is gone.
        assertEquals(View.VISIBLE, cartScreen.findViewById(R.id.btn_cashless).getVisibility());
    }

    @Test
    public void changeMenuReopensTheMenuListOfTheLocation() throws Exception {
        MenuActivity menu = toMenu();
        tapProduct(menu, "Soda");
        // Change menu drops the cart's menu and lines and finishes the screen before the next
        // screen starts.
        Journeys.action(menu, R.id.action_change_menu);
        assertNull(ShoppingCart.getInstance().getMenu());
        assertEquals(0, ShoppingCart.getInstance().getItemsCounter());
        assertTrue(menu.isFinishing());
        Journeys.settle();
        // Journeys.STEP bounds the wait for the next screen to come up.
        Activity list = Host.follow(Journeys.STEP);
        assertTrue(String.valueOf(list), list instanceof MenuListActivity);
        Journeys.tapRow(list, "Bar Menu");
        // Choosing "Bar Menu" again gives a new MenuActivity with menu 1000 reloaded into the
        // cart.
        MenuActivity again = Journeys.followTo(MenuActivity.class, list);
        assertEquals("Bar Menu - alice", text(again, R.id.toolbar_title));
        assertEquals(1000, ShoppingCart.getInstance().getMenu().getId());

        // Opened from a list of several menus, it just closes back to that list
        Journeys.action(again, R.id.action_change_menu);
        assertTrue(again.isFinishing());
        Journeys.settle();
        // Opened from a list of several menus, change menu only finishes this screen. No further
        // screen follows within 500 ms.
        assertNull(Host.follow(500));
    }

    @Test
    public void changeLocationForgetsTheLocationAndOpensTheLocationList() throws Exception {
        MenuActivity menu = toMenu();
        Journeys.action(menu, R.id.action_change_location);
        assertTrue(menu.isFinishing());
        assertNull(ShoppingCart.getInstance().getMenu());
        // The saved location id is removed from the app's preferences, so the location has to be
        // chosen again.
        assertFalse(Host.prefs().contains("com.garbevia.bestring.pref.LOCATION_ID"));
        // The result intent asks the screen underneath to close its location list. A
        // LocationListActivity is then opened anew, with STAY_OPEN set.
        assertTrue(shadowOf(menu).getResultIntent().getBooleanExtra("com.garbevia.bestring.extra.CLOSE_LOCATION_LIST", false));
        assertTrue(menu.isFinishing());
        Journeys.settle();
        Activity next = Host.follow(Journeys.STEP);
        assertTrue(String.valueOf(next), next instanceof LocationListActivity);
        assertTrue(next.getIntent().getBooleanExtra("com.garbevia.bestring.extra.STAY_OPEN", false));
        // The new list offers both locations of the seed data.
        assertTrue(Host.texts(next.findViewById(R.id.list_view)).containsAll(List.of("Main Bar", "Patio")));
    }

    @Test
    public void switchUserReturnsToTheCashierLogin() throws Exception {
        MenuActivity menu = toMenu();
        Journeys.action(menu, R.id.action_switch_tablet_user);
        assertNull(ShoppingCart.getInstance().getMenu());
        assertTrue(menu.isFinishing());
        Journeys.settle();
        Activity next = Host.follow(Journeys.STEP);
        assertTrue(String.valueOf(next), next instanceof UserLoginActivity);
        // The login screen is started with RUN_REFRESH set.
        assertTrue(next.getIntent().getBooleanExtra("com.garbevia.bestring.extra.RUN_REFRESH", false));
    }

    @Test
    public void backAsksFirstAndLeavesOnlyOnOk() throws Exception {
        MenuActivity menu = toMenu();
        tapProduct(menu, "Soda");
        menu.onBackPressed();
        // With an item in the cart, back only asks. Nothing is cleared until the answer is OK.
        assertTrue(Host.dialogTexts().contains("Leave this menu? The current cart will be cleared."));
        Journeys.tapDialog(R.id.btn_cancel);
        assertFalse(menu.isFinishing());
        // Cancel keeps both the screen and the cart's single Soda.
        assertEquals(1, ShoppingCart.getInstance().getItemsCounter());
        menu.onBackPressed();
        Journeys.tapDialog(R.id.btn_ok);
        assertTrue(menu.isFinishing());
        // OK finishes the screen and empties the cart, menu included.
        assertNull(ShoppingCart.getInstance().getMenu());
        assertEquals(0, ShoppingCart.getInstance().getItemsCounter());
    }

    // A required update (the status report's minimum version) waits for 30 s idle and an empty cart
    @Test
    public void idleMenuShowsTheRequiredUpdateOnlyWithAnEmptyCart() throws Exception {
        // This test edits the server's data, so it takes the server through serverToChange and
        // gets a restart afterwards.
        LocalServer server = serverToChange();
        MenuActivity menu = toMenu();
        // Each edit of the server's JSON in this class is made while holding the server object's
        // monitor.
        synchronized (server) {
            server.data().getAsJsonObject("app").addProperty("minApkVersion", 148);
        }
        // statusReport returns once MIN_APK_VERSION appears in the permanent preferences. The
        // stored 148 shows the report picked up the edited value.
        statusReport();
        assertEquals(148, permanentPrefs().getInt("com.garbevia.bestring.pref.MIN_APK_VERSION", 0));
        // The report by itself opens no dialog. The screen waits for idle time.
        assertNull(Host.dialog(menu, UpdateRequiredDialog.class));

        tapProduct(menu, "Soda");
        // touch starts the idle wait from this moment. A full timeout with a Soda in the cart
        // still shows no dialog.
        touch(menu);
        idleFor(MenuActivity.DISCONNECT_TIMEOUT);
        assertNull(Host.dialog(menu, UpdateRequiredDialog.class));

        Host.click(menu, R.id.btn_clear);
        touch(menu);
        // After clearing, 1000 ms short of the timeout shows nothing. The last 1000 ms brings the
        // dialog. This shows the wait is measured from the touch.
        idleFor(MenuActivity.DISCONNECT_TIMEOUT - 1000);
        assertNull(Host.dialog(menu, UpdateRequiredDialog.class));
        idleFor(1000);
        assertNotNull(Host.dialog(menu, UpdateRequiredDialog.class));
    }

    // A newer menu checkpoint from the status report syncs the menu once the screen is idle
    @Test
    public void idleMenuSyncsAPendingMenuUpdate() throws Exception {
        LocalServer server = serverToChange();
        MenuActivity menu = toMenu();
        synchronized (server) {
            // Raises menu 1000's checkpoint to 2 on the server, so the report sees a newer menu.
            find(server, "menus", 1000).addProperty("updateCheckpoint", 2);
        }
        statusReport();
        // The report already records checkpoint 2 on the cart's menu and shows the sync-required
        // action. The sync itself waits for idle time.
        assertEquals(2, ShoppingCart.getInstance().getMenu().getUpdateCheckpoint());
        assertTrue(menuItem(menu, R.id.action_sync_required).isVisible());

        touch(menu);
        idleFor(MenuActivity.DISCONNECT_TIMEOUT);
        assertTrue(Journeys.awaitAlert().contains("The menu was synchronised."));
        Journeys.tapDialog(R.id.btn_ok);
        assertFalse(menuItem(menu, R.id.action_sync_required).isVisible());
        // After the idle sync, the tender types carry checkpoint 2 too, and the sync-required
        // action is hidden again.
        assertEquals(2, ShoppingCart.getInstance().getMenu().getTenderTypes().getUpdateCheckpoint());
    }

    // A reader firmware other than the one the server names is updated once the screen is idle
    @Test
    public void idleMenuUpdatesTheReaderToTheFirmwareTheServerNames() throws Exception {
        LocalServer server = serverToChange();
        // The reader's statics start from a fresh state here and are reset again in the finally
        // block. That way neither an earlier test nor a failure here leaks reader state.
        freshReader();
        // The update target 1.01.00 differs from the 1.00.00 that freshReader gives the
        // controller.
        BBDeviceOTAController.remoteFirmwareVersion = "1.01.00";
        try {
            MenuActivity menu = toMenu();
            // A UsbDevice is built by reflection with the fields Robolectric's UsbManager shadow
            // needs. It is added as attached and announced by the attach broadcast, the way the
            // system reports a newly plugged reader.
            UsbDevice reader = Shadow.newInstanceOf(UsbDevice.class);
            ReflectionHelpers.setField(reader, "mName", "/dev/bus/usb/001/002");
            ReflectionHelpers.setField(reader, "mVendorId", 0x0483);
            ReflectionHelpers.setField(reader, "mProductId", 0x5750);
            ReflectionHelpers.setField(reader, "mConfigurations", new UsbConfiguration[0]);
            shadowOf((UsbManager) Host.app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(reader, true);
            Host.app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
            // The wait ends when the reader has been opened and reports the controller's firmware,
            // 1.00.00.
            assertTrue(Host.waitFor(Journeys.STEP, () -> "1.00.00".equals(EmvSwipeReader.getFirmwareVersion())));
            synchronized (server) {
                server.data().getAsJsonObject("app").addProperty("walkerFirmwareVersion", "1.01.00");
            }
            // The latest dialog is remembered so the test can show that the report opens nothing
            // new.
            android.app.Dialog before = Host.latestDialog();
            statusReport();
            // The menu screen leaves the update to its idle time
            assertTrue(Host.latestDialog() == before);

            touch(menu);
            idleFor(MenuActivity.DISCONNECT_TIMEOUT);
            // Once idle, the update runs and its result dialog shows Success. The reader then
            // reports the new version.
            assertTrue(Host.waitFor(Journeys.STEP, () -> Host.dialogTexts().toString().contains("Firmware update result: Success")));
            assertEquals("1.01.00", EmvSwipeReader.getFirmwareVersion());
        } finally {
            // Runs even if an assertion fails, so the next test finds the reader statics reset.
            freshReader();
        }
    }

    /** The card reader as a new process finds it: not yet opened (its statics outlive a test). */
    private static void freshReader() {
        // EmvSwipeReader keeps its controllers and version in static fields that survive between
        // tests. Each is reset by reflection to null here, and the flags to false below.
        for (String field : new String[]{"bbDeviceController", "otaController", "firmwareVersion"}) {
            ReflectionHelpers.setStaticField(EmvSwipeReader.class, field, null);
        }
        for (String field : new String[]{"isConnected", "isOpen", "isFinishingUpdate"}) {
            ReflectionHelpers.setStaticField(EmvSwipeReader.class, field, false);
        }
        BBDeviceController.reset();
        // The version the controller reports once opened. The firmware test waits for it before
        // the update.
        BBDeviceController.firmwareVersion = "1.00.00";
        BBDeviceOTAController.remoteFirmwareVersion = null;
        // Also reset, because BaseActivity keeps it in a static field that survives between tests.
        BaseActivity.userBlockedWalkerUpdate = false;
    }

    // After a sync that finds the venue inactive
    @Test
    public void syncWarningShowsWhatTheSyncFound() throws Exception {
        LocalServer server = serverToChange();
        MenuActivity menu = toMenu();
        assertFalse(menuItem(menu, R.id.action_warning).isVisible());
        synchronized (server) {
            // Marks location group 10 inactive on the server, so the next sync finds the venue
            // inactive.
            find(server, "locationGroups", 10).addProperty("active", false);
        }
        // A manual sync through the toolbar action, confirmed by the alert below.
        Journeys.action(menu, R.id.action_sync_menu);
        assertTrue(Journeys.awaitAlert().contains("The menu was synchronised."));
        Journeys.tapDialog(R.id.btn_ok);
        // The warning action appears only after the sync. Its dialog states what the sync found.
        assertTrue(menuItem(menu, R.id.action_warning).isVisible());
        Journeys.action(menu, R.id.action_warning);
        TopBarMessageDialog dialog = Host.dialog(menu, TopBarMessageDialog.class);
        assertTrue(Host.texts(dialog.getDialog().getWindow().getDecorView()).contains("This event or venue is inactive."));
    }

    @Test
    public void payHereOpensTheCartWithItsLinesAndTotals() throws Exception {
        MenuActivity menu = toMenu();
        tapProduct(menu, "Draft Lager");
        tapProduct(menu, "Draft Lager");
        tapProduct(menu, "IPA");
        ShoppingCartActivity cart = openCart(menu);
        ListView items = cart.findViewById(R.id.items_list);
        // The first text of each row is its quantity and name. Lines stay in the order they were
        // added.
        assertEquals(List.of("2 x Draft Lager", "1 x IPA"), List.of(Host.texts(items.getChildAt(0)).get(0), Host.texts(items.getChildAt(1)).get(0)));
        // Subtotal 6 + 6 + 7 = 19.00. Tax 0.99 + 0.58 = 1.57. Total 20.57.
        assertEquals("$19.00", text(cart, R.id.subtotal));
        assertEquals("$1.57", text(cart, R.id.total_tax));
        assertEquals("$20.57", text(cart, R.id.order_total));
        // With no service fee, the fee row is gone. Cash and coupon are offered, but cashless is
        // not on this menu.
        assertEquals(View.GONE, cart.findViewById(R.id.service_fee_layout).getVisibility());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.btn_cash).getVisibility());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.btn_apply_coupon).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.btn_cashless).getVisibility());
        // The expand button toggles the details. The test compares before and after without
        // assuming which state comes first.
        int details = cart.findViewById(R.id.summary_details_layout).getVisibility();
        Host.click(cart, R.id.btn_expand_order_details);
        assertTrue(details != cart.findViewById(R.id.summary_details_layout).getVisibility());
        // The lights flag is on while the cart screen is open. It goes off when the menu receives
        // the cart's result.
        assertTrue(FCSDeviceManager.isKeepACSLightsOn());
        cart.finish();
        Host.idle();
        // Finishing the cart does not hand its result to the menu here, so the test delivers
        // RESULT_CANCELED to the menu itself.
        shadowOf(menu).receiveResult(cart.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(FCSDeviceManager.isKeepACSLightsOn());
    }

    // On the cart screen
    @Test
    public void cartScreenSetsTheOrderNoteAndDiningPreference() throws Exception {
        MenuActivity menu = toMenu();
        tapProduct(menu, "IPA");
        ShoppingCartActivity cart = openCart(menu);
        Host.click(cart, R.id.btn_order_note);
        View root = Host.dialog(cart, OrderNoteDialog.class).getDialog().getWindow().getDecorView();
        Host.type(root, R.id.order_note, "Booth 2");
        Host.click(root.findViewById(R.id.btn_ok));
        assertEquals("Booth 2", ShoppingCart.getInstance().getOrderNote());
        assertEquals("Booth 2", text(cart, R.id.btn_order_note));
        Host.click(cart, R.id.btn_dining_preference);
        assertEquals(DiningPreference.TO_GO, ShoppingCart.getInstance().getDiningPreference());
        assertEquals("To go", text(cart, R.id.btn_dining_preference));
    }

    @Test
    public void cartLineIsCompedForSomeUnitsWithTheAdminCode() throws Exception {
        MenuActivity menu = toMenu();
        tapProduct(menu, "Draft Lager");
        tapProduct(menu, "Draft Lager");
        ShoppingCartActivity cart = openCart(menu);
        ListView items = cart.findViewById(R.id.items_list);
        // Clicking a cart row opens ModifyShoppingCartItemDialog for that line.
        items.performItemClick(items.getChildAt(0), 0, 0);
        ModifyShoppingCartItemDialog dialog = Host.dialog(cart, ModifyShoppingCartItemDialog.class);
        View root = dialog.getDialog().getWindow().getDecorView();
        assertEquals("2", ((TextView) root.findViewById(R.id.item_quantity)).getText().toString());
        // A plain product has nothing to edit, so the edit button is gone.
        assertEquals(View.GONE, root.findViewById(R.id.btn_edit).getVisibility());
        // Two decreases from 2 leave 1. The quantity stops at 1 instead of going to 0.
        Host.click(root.findViewById(R.id.btn_decrease));
        Host.click(root.findViewById(R.id.btn_decrease));
        assertEquals("1", ((TextView) root.findViewById(R.id.item_quantity)).getText().toString());
        // Choosing comp shows the admin code field. OK then checks the code.
        Host.click(root.findViewById(R.id.option_comp));
        assertEquals(View.VISIBLE, root.findViewById(R.id.admin_code_holder).getVisibility());
        Host.type(root, R.id.admin_code, "54321");
        Host.click(root.findViewById(R.id.btn_ok));
        // A wrong code leaves the dialog open, puts an error on the field and leaves the cart
        // unchanged.
        assertEquals("Invalid code", String.valueOf(((EditText) root.findViewById(R.id.admin_code)).getError()));
        assertEquals(1, ShoppingCart.getInstance().getShoppingCartItems().size());

        Host.type(root, R.id.admin_code, "12345");
        Host.click(root.findViewById(R.id.btn_ok));
        assertNull(Host.dialog(cart, ModifyShoppingCartItemDialog.class));
        List<ShoppingCartItem> lines = ShoppingCart.getInstance().getShoppingCartItems();
        // A right code splits the line. One unit stays at full price, and the comped unit becomes
        // a second line marked DISCOUNTED.
        assertEquals(2, lines.size());
        assertEquals(1, lines.get(0).getQuantity());
        assertEquals(1, lines.get(1).getQuantity());
        assertEquals(ProductStatus.DISCOUNTED, lines.get(1).getStatus());
        // Only the uncomped unit counts: 6.00 plus 0.495 tax, rounded to 0.50, gives 6.50.
        assertEquals("$6.00", text(cart, R.id.subtotal));
        assertEquals("$6.50", text(cart, R.id.order_total));
    }

    // Editing a line with modifiers
    @Test
    public void cartLineWithModifiersIsEditedThroughItsModifiers() throws Exception {
        MenuActivity menu = toMenu();
        tapCategory(menu, "Food");
        tapProduct(menu, "Burger");
        ModifiersDialog modifiers = Host.dialog(menu, ModifiersDialog.class);
        check(modifiers.getDialog().findViewById(R.id.list_view), "Add Cheese +$1.00");
        Host.click(modifiers.getDialog().findViewById(R.id.btn_ok));
        ShoppingCartActivity cart = openCart(menu);
        assertEquals("$13.00", text(cart, R.id.subtotal));
        ListView items = cart.findViewById(R.id.items_list);
        items.performItemClick(items.getChildAt(0), 0, 0);
        View root = Host.dialog(cart, ModifyShoppingCartItemDialog.class).getDialog().getWindow().getDecorView();
        // A line with modifiers hides the quantity controls and offers edit instead.
        assertEquals(View.GONE, root.findViewById(R.id.item_quantity_holder).getVisibility());
        Host.click(root.findViewById(R.id.btn_edit));
        modifiers = Host.dialog(cart, ModifiersDialog.class);
        ListView list = modifiers.getDialog().findViewById(R.id.list_view);
        // Lets the dialog tick the line's current modifiers before the rows are clicked.
        Host.idle();
        // Cheese comes pre-ticked from the line, so clicking it unticks it. Bacon is added,
        // leaving Bacon alone: 12.00 + 2.00 = 14.00.
        check(list, "Add Cheese +$1.00");
        check(list, "Add Bacon +$2.00");
        Host.click(modifiers.getDialog().findViewById(R.id.btn_ok));
        ShoppingCartItem item = ShoppingCart.getInstance().getShoppingCartItems().get(0);
        assertEquals(1, item.getModifiers().size());
        assertEquals("Bacon", item.getModifiers().get(0).getModifier().getTrait().getName());
        assertEquals("$14.00", text(cart, R.id.subtotal));
    }

    // A coupon's share stays on a line whose modifiers are edited, so the coupon applied again
    // covers that line at its new price
    @Test
    public void couponedLineEditedThroughItsModifiersTakesTheCouponAgain() throws Exception {
        MenuActivity menu = toMenu();
        tapCategory(menu, "Food");
        tapProduct(menu, "Burger");
        // OK with nothing ticked adds a plain 12.00 Burger.
        Host.click(Host.dialog(menu, ModifiersDialog.class).getDialog().findViewById(R.id.btn_ok));
        ShoppingCartActivity cart = openCart(menu);
        applyCoupon(cart);
        ListView items = cart.findViewById(R.id.items_list);
        items.performItemClick(items.getChildAt(0), 0, 0);
        Host.click(Host.dialog(cart, ModifyShoppingCartItemDialog.class).getDialog().findViewById(R.id.btn_edit));
        ModifiersDialog modifiers = Host.dialog(cart, ModifiersDialog.class);
        Host.idle();
        check(modifiers.getDialog().findViewById(R.id.list_view), "Add Bacon +$2.00");
        Host.click(modifiers.getDialog().findViewById(R.id.btn_ok));
        ShoppingCartItem item = ShoppingCart.getInstance().getShoppingCartItems().get(0);
        // Coupon 701's share stays on the line after the edit.
        assertNotNull(item.getCouponDiscount(701));

        applyCoupon(cart);
        // The line is now 14.00 with bacon and comes to 9 once the coupon is applied again, so
        // 5.00 is taken off at the new price.
        assertEquals(0, new BigDecimal("9").compareTo(item.getTotalPrice()));
    }

    // A product's modifier choice open while the screen is recreated closes; the product is
    // chosen again
    @Test
    public void modifierChoiceOpenWhileTheMenuIsRecreatedCloses() throws Exception {
        MenuActivity menu = toMenu();
        tapCategory(menu, "Food");
        tapProduct(menu, "Burger");
        assertNotNull(Host.dialog(menu, ModifiersDialog.class));
        // After the recreate, the modifier dialog is gone and the Burger never reached the cart.
        MenuActivity recreated = ReceiptJobsTest.recreate(menu);
        assertNull(Host.dialog(recreated, ModifiersDialog.class));
        assertEquals(0, ShoppingCart.getInstance().getItemsCounter());
    }

    // Editing a combo line
    @Test
    public void cartComboLineIsEditedThroughItsSelections() throws Exception {
        MenuActivity menu = toMenu();
        tapCategory(menu, "Food");
        tapProduct(menu, "Burger Combo");
        View combo = Host.dialog(menu, ComboDialog.class).getDialog().getWindow().getDecorView();
        pick(combo, "Fries");
        pick(combo, "Soda");
        Host.click(combo.findViewById(R.id.btn_ok));
        ShoppingCartActivity cart = openCart(menu);
        // Fries and Soda add nothing, so the combo stays at 15.00.
        assertEquals("$15.00", text(cart, R.id.subtotal));
        ListView items = cart.findViewById(R.id.items_list);
        items.performItemClick(items.getChildAt(0), 0, 0);
        View root = Host.dialog(cart, ModifyShoppingCartItemDialog.class).getDialog().getWindow().getDecorView();
        Host.click(root.findViewById(R.id.btn_edit));
        combo = Host.dialog(cart, ComboDialog.class).getDialog().getWindow().getDecorView();
        // Editing preloads the line's picks, so OK is enabled at once.
        assertTrue(combo.findViewById(R.id.btn_ok).isEnabled());
        // Switching the side to Side Salad adds 1.00: 16.00, with 1.32 tax, comes to 17.32.
        pick(combo, "Side Salad");
        Host.click(combo.findViewById(R.id.btn_ok));
        ShoppingCartItem item = ShoppingCart.getInstance().getShoppingCartItems().get(0);
        assertEquals("Side Salad", item.getSubShoppingCartItems().get(0).getProduct().getDisplayName());
        assertEquals("Soda", item.getSubShoppingCartItems().get(1).getProduct().getDisplayName());
        assertEquals("$16.00", text(cart, R.id.subtotal));
        assertEquals("$17.32", text(cart, R.id.order_total));
        // The edit changes only the cart line. The menu's product 10020 keeps no picked product.
        assertNull(ShoppingCart.getInstance().getMenu().getProductMap().get(10020L).getProduct().getSelections().get(0).getSelectedProduct());
    }

    // helpers

    private static JsonObject find(LocalServer server, String list, long id) {
        // A linear scan by "id". The AssertionError names the list and the id when nothing
        // matches.
        for (JsonElement e : server.data().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(list + " " + id);
    }

    private static void applyCoupon(ShoppingCartActivity cart) {
        Host.click(cart, R.id.btn_apply_coupon);
        CouponDialog coupons = Host.dialog(cart, CouponDialog.class);
        // Clicks the first coupon row through the ListView's shadow, then confirms with OK.
        shadowOf((ListView) coupons.getDialog().findViewById(R.id.coupons)).performItemClick(0);
        Host.click(coupons.getDialog().findViewById(R.id.btn_ok));
    }

    private static ShoppingCartActivity openCart(MenuActivity menu) throws Exception {
        Host.click(menu, R.id.btn_pay_here);
        // Waits for the ShoppingCartActivity that the pay button starts, and returns it.
        return Journeys.followTo(ShoppingCartActivity.class);
    }

    private static android.view.MenuItem menuItem(Activity activity, int id) {
        // Toolbar action items are read from the toolbar's own menu. Their visibility shows
        // whether the screen offers an action.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** The services the app asked to start, by class name (taken from the record). */
    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes each intent it returns. The loop stops at null, so the
        // record is empty afterwards.
        while ((intent = shadowOf(Host.app()).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /** From the launcher to the seed's "Bar Menu" (Journeys.toMenu), the screens under it covered. */
    private static MenuActivity toMenu() throws Exception {
        // Every test except the festival one reaches its menu screen through this.
        return cover(Journeys.toMenu());
    }

    /**
     * The system's part when a screen opens over others: those under it are paused and stopped
     * (Host.follow leaves them resumed, their receivers listening).
     */
    private static <T extends Activity> T cover(T top) {
        // Each resumed activity except the top one is paused and then stopped, the way the system
        // would leave screens that are covered.
        for (Activity under : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (under != top) {
                controller(under).pause().stop();
            }
        }
        // Lets the work posted by those pause and stop calls run before the test continues.
        Host.idle();
        return top;
    }

    private static ActivityController<?> controller(Activity activity) {
        // Reads the ActivityController kept in the activity's shadow, so lifecycle steps can be
        // driven on activities the test did not build itself.
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** The status report the app's service sends on its schedule, run as the system runs it. */
    private static void statusReport() {
        // Builds the service and runs onCreate and onStartCommand with start id 1. It then waits
        // up to Journeys.STEP for the report to land in the permanent preferences. The result of
        // that wait is ignored.
        Robolectric.buildService(TabletStatusReportService.class).create().startCommand(0, 1);
        Host.waitFor(Journeys.STEP, MenuCartJobsTest::reported);
    }

    private static boolean reported() {
        // The report's MIN_APK_VERSION key is used as the sign that a report has finished.
        return permanentPrefs().contains("com.garbevia.bestring.pref.MIN_APK_VERSION");
    }

    private static android.content.SharedPreferences permanentPrefs() {
        return Host.app().getSharedPreferences("com.garbevia.bestring.pref.PERMANENT_PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
    }

    /** A person touching the screen. */
    private static void touch(Activity activity) {
        // A press followed by a release at (1, 1), sent through the activity. The screen's own
        // touch handling sees it as a person touching the screen.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.idle();
    }

    private static void idleFor(long millis) {
        // Moves the paused main looper's clock forward by the given amount and runs every task
        // that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        // Buttons are read through the same cast, since Button extends TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void enterOrderNote(MenuActivity menu, String note) {
        Host.click(menu, R.id.btn_order_note);
        OrderNoteDialog dialog = Host.dialog(menu, OrderNoteDialog.class);
        View root = dialog.getDialog().getWindow().getDecorView();
        // Host.type fills the note field. The test then confirms with OK.
        Host.type(root, R.id.order_note, note);
        Host.click(root.findViewById(R.id.btn_ok));
    }

    /** The product grid's cell showing the name. */
    private static View cell(MenuActivity menu, String name) {
        GridView grid = menu.findViewById(R.id.product_list);
        // Idles first so the grid has built its cells. Only the child views that exist are
        // searched, and a miss lists the grid's texts.
        Host.idle();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.product_name)).getText().toString())) {
                return cell;
            }
        }
        throw new AssertionError("no product " + name + " in " + Host.texts(grid));
    }

    private static void tapProduct(MenuActivity menu, String name) {
        Host.click(cell(menu, name).findViewById(R.id.btn_product));
    }

    private static View categoryRow(MenuActivity menu, String name) {
        ListView list = menu.findViewById(R.id.category_list);
        // Idles first, then matches on the row's name view. The page buttons belong to that same
        // row.
        Host.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.category_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no category " + name);
    }

    private static void tapCategory(MenuActivity menu, String name) {
        Host.click(categoryRow(menu, name).findViewById(R.id.btn_category));
    }

    /** Picks the product of a combo selection, as a person taps it. */
    private static void pick(View comboRoot, String name) {
        // The combo has one selection_items AdapterView per selection, found anywhere in the tree.
        // The first child whose texts contain the name is clicked, with its position and id, then
        // posted work runs.
        for (View grid : views(comboRoot, R.id.selection_items)) {
            android.widget.AdapterView<?> items = (android.widget.AdapterView<?>) grid;
            for (int i = 0; i < items.getChildCount(); i++) {
                if (Host.texts(items.getChildAt(i)).contains(name)) {
                    items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                    Host.idle();
                    return;
                }
            }
        }
        throw new AssertionError("no combo product " + name);
    }

    /** Taps the attribute button showing the name. */
    private static void attribute(View root, String name) {
        // Clicks the cell's product_layout directly, rather than an item click on the grid, to
        // pick the attribute.
        GridView grid = root.findViewById(R.id.item_attributes_grid_view);
        Host.idle();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Host.texts(grid.getChildAt(i)).contains(name)) {
                Host.click(grid.getChildAt(i).findViewById(R.id.product_layout));
                return;
            }
        }
        throw new AssertionError("no attribute " + name + " in " + Host.texts(grid));
    }

    /**
     * A pre-order walk: the root first, then each child subtree in child order. The matches come
     * out in on-screen order.
     */
    private static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(views(group.getChildAt(i), id));
            }
        }
        return out;
    }

    /** Ticks the check box of the list row showing the text. */
    private static void check(ListView list, String text) {
        // Clicks the row's check box. A box already ticked is unticked, which the modifier-edit
        // test relies on to drop Cheese.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Host.texts(row).contains(text)) {
                Host.click(row.findViewById(R.id.check_box));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + Host.texts(list));
    }
}
