/*
 * Builds a two-state background for product buttons. The pressed state uses a fixed resource color
 * and the normal state uses the menu item's color; both share one stroke width and corner radius.
 */
package com.garbevia.bestring.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.garbevia.bestring.R;

public class UIUtils {

  public static StateListDrawable getProductButtonSelector(Context context, String menuItemColor) {
    // initialize pressed drawable
    GradientDrawable btnSelected = new GradientDrawable();
    // Casting to int truncates the pixel size, so 2.75 becomes a 2 px stroke.
    btnSelected.setStroke((int) context.getResources().getDimension(R.dimen.product_background_stroke), Color.TRANSPARENT);
    btnSelected.setCornerRadius(context.getResources().getDimension(R.dimen.product_background_corner_radius));
    btnSelected.setColor(context.getResources().getColor(R.color.btn_product_background_pressed));

    // initialize normal (unpressed) drawable
    GradientDrawable btnUnselected = new GradientDrawable();
    btnUnselected.setStroke((int) context.getResources().getDimension(R.dimen.product_background_stroke), Color.TRANSPARENT);
    btnUnselected.setCornerRadius(context.getResources().getDimension(R.dimen.product_background_corner_radius));
    // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for a
    // string it cannot parse.
    btnUnselected.setColor(Color.parseColor(menuItemColor));

    // create button selector
    StateListDrawable buttonSelector = new StateListDrawable();
    buttonSelector.addState(new int[]{android.R.attr.state_pressed}, btnSelected);
    // The empty state set matches every state, and the first matching entry wins, so it must stay
    // after the pressed entry.
    buttonSelector.addState(new int[]{}, btnUnselected);

    return buttonSelector;
  }
}
