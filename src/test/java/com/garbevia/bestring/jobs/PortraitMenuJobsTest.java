/*
 * Drives the menu screen of a portrait build through Robolectric, tapping products as a person
 * would and checking what lands in the shared shopping cart. Each test opens the Food page, taps a
 * product cell, follows the full screen it starts, makes choices and confirms. It then hands that
 * screen's result back to the menu by hand so the menu can add the item. The local server is
 * started once for the class, so both tests run against the same seed data, and views are found by
 * the text they show.
 */
package com.garbevia.bestring.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbevia.bestring.Host;
import com.garbevia.bestring.Journeys;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.ModifiersActivity;
import com.garbevia.bestring.activities.SelectProductDetailsActivity;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

/** Categories and products in a portrait build: the menu screen opens full screens instead of the dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartJobsTest.PortraitBuild.class)
public class PortraitMenuJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.freshServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    @Test
    public void aProductWithModifiersIsAddedWithThoseCheckedOnItsScreen() throws Exception {
        MenuActivity menu = foodPage();
        Host.click(cell(menu, "Burger"));
        ModifiersActivity screen = Journeys.followTo(ModifiersActivity.class);
        // The modifier row is matched by its whole label, price included, so a change in price
        // formatting fails here first.
        Host.click(shown(screen.findViewById(R.id.list_view), "Add Cheese +$1.00"));
        Host.click(screen, R.id.btn_ok);
        // Without handing the result back the menu never sees the confirmed choice and the cart
        // stays empty.
        returnTo(menu, screen);

        // The item this test added is read at index 0 of the singleton cart.
        ShoppingCartItem item = ShoppingCart.getInstance().getShoppingCartItems().get(0);
        assertEquals("Burger", item.getProduct().getDisplayName());
        assertEquals(1, item.getModifiers().size());
        assertEquals("Add Cheese +$1.00", item.getModifiers().get(0).getModifier().toString());
        // compareTo rather than equals, so 13.00 and 13.0 count as equal; the cheese's $1.00 is
        // part of this total.
        assertEquals(0, new BigDecimal("13.00").compareTo(item.getTotalPrice()));
        // The chosen modifiers are kept on the cart item; the product itself is left with none
        // selected.
        assertNull(item.getProduct().getSelectedModifiers());
    }

    @Test
    public void aComboIsBuiltOnItsScreenAndAddedInTheChosenQuantity() throws Exception {
        MenuActivity menu = foodPage();
        Host.click(cell(menu, "Burger Combo"));
        SelectProductDetailsActivity screen = Journeys.followTo(SelectProductDetailsActivity.class);
        View selections = screen.findViewById(R.id.selections_view);
        Host.click(shown(selections, "Side Salad +$1.00"));
        // With only the side chosen, OK stays disabled because a drink still has to be picked.
        assertFalse(screen.findViewById(R.id.btn_ok).isEnabled());
        Host.click(shown(selections, "Soda"));
        // Raises the quantity from 1 to 2, which the counter check below reads back.
        Host.click(screen, R.id.btn_increase);
        Host.click(screen, R.id.btn_ok);
        returnTo(menu, screen);

        ShoppingCartItem item = ShoppingCart.getInstance().getShoppingCartItems().get(0);
        assertEquals("Burger Combo", item.getProduct().getDisplayName());
        // The counter reads 2 from the quantity, while the combo itself is the single item at
        // index 0.
        assertEquals(2, ShoppingCart.getInstance().getItemsCounter());
        // Sub-items keep the order of the picks: the side first, the drink second.
        assertEquals("Side Salad", item.getSubShoppingCartItems().get(0).getProduct().getDisplayName());
        assertEquals("Soda", item.getSubShoppingCartItems().get(1).getProduct().getDisplayName());
        // Once added, the product's first selection is cleared, so the next combo starts empty.
        assertNull(item.getProduct().getSelections().get(0).getSelectedProduct());
    }

    /** The seed's menu in the portrait build, on the "Food" page of the page strip. */
    private static MenuActivity foodPage() throws Exception {
        MenuActivity menu = Journeys.toMenu();
        Host.click(shown(menu.findViewById(R.id.category_page_list), "Food"));
        return menu;
    }

    /** The screen finished: the system hands its result to the menu screen. */
    private static void returnTo(MenuActivity menu, Activity screen) {
        assertTrue(screen.isFinishing());
        // Robolectric does not pass results between activities on its own; this delivers the
        // finished screen's result code and data to the menu as the system would.
        shadowOf(menu).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Lets the menu's result handling run on the main looper before the cart is read.
        Host.idle();
    }

    private static View cell(MenuActivity menu, String name) {
        ViewGroup grid = menu.findViewById(R.id.product_list);
        // Asserts the name is under the grid first; that is what ends the unbounded loop below,
        // since the match must sit under one of the grid's children.
        shown(grid, name);
        for (int i = 0; ; i++) {
            if (find(grid.getChildAt(i), name) != null) {
                // The click goes to the cell's product button, not to the label that matched.
                return grid.getChildAt(i).findViewById(R.id.btn_product);
            }
        }
    }

    /** The text view under the root that shows the text, as a person finds it on the screen. */
    private static TextView shown(View root, String text) {
        // Idles first so pending layout and adapter updates have created their views.
        Host.idle();
        TextView found = find(root, text);
        if (found == null) {
            // The message lists every text under the root, showing what was on screen instead.
            throw new AssertionError("no \"" + text + "\" in " + Host.texts(root));
        }
        return found;
    }

    private static TextView find(View view, String text) {
        // Exact match on the whole text; a label that only contains it is not found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // Depth-first over children in order, so the first match in layout order wins; for a view
        // that is not a group the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
