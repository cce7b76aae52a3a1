/*
 * Callback for cart screens: one method reports a tapped DisplayProduct, and the other signals
 * that the cart contents changed.
 */
package com.garbevia.bestring.listeners;

import com.garbevia.bestring.models.DisplayProduct;

public interface OnShoppingCartChangeListener {

    public void onProductClick(DisplayProduct product);

    public void onShoppingCartChange();
}
