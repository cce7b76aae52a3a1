/*
 * Connects the menu screen's views to fields of MenuActivity and wires its buttons to click
 * handlers, and unbind undoes both. Every lookup is required, so a missing id or wrong view type
 * throws while binding. Clicks go through ButterKnife's debouncing listener, which ignores
 * repeated clicks that arrive too quickly. Each clickable view is also kept in a private field, so
 * unbind can remove its listener after the target's fields are nulled.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.AutoResizeTextView;

public class MenuActivity_ViewBinding implements Unbinder {
  private MenuActivity target;

  /**
   * Holds the clicked views separately from the target's fields, because the clear buttons have no
   * target field and unbind needs every view to remove its listener.
   */
  private View btnTabView;
  private View btnPayHereView;
  private View btnOrderNoteView;
  private View ibtnOrderNoteView;
  private View btnDiningPreferenceView;
  private View ibtnDiningPreferenceView;
  private View btnClearView;
  private View ibtnClearView;

  /**
   * Looks views up from the window's decor view, so the content must already be set.
   */
  public MenuActivity_ViewBinding(MenuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MenuActivity_ViewBinding(final MenuActivity target, View source) {
    this.target = target;

    target.categoriesView = Utils.findRequiredViewAsType(source, R.id.category_list, "field 'categoriesView'", ListView.class);
    target.categoriesPagesView = Utils.findRequiredViewAsType(source, R.id.category_page_list, "field 'categoriesPagesView'", RecyclerView.class);
    target.productsView = Utils.findRequiredViewAsType(source, R.id.product_list, "field 'productsView'", GridView.class);
    // Reused for each clickable view: found once, cast into the target field, stored for unbind,
    // then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.btn_tab, "field 'btnTab' and method 'onTabsClick'");
    target.btnTab = Utils.castView(view, R.id.btn_tab, "field 'btnTab'", Button.class);
    btnTabView = view;
    // Captures target, so the listener keeps the activity reachable until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pay_here, "field 'btnPayHere' and method 'onPayHereClick'");
    target.btnPayHere = Utils.castView(view, R.id.btn_pay_here, "field 'btnPayHere'", LinearLayout.class);
    btnPayHereView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayHereClick();
      }
    });
    target.payHereItems = Utils.findRequiredViewAsType(source, R.id.btn_pay_here_items, "field 'payHereItems'", TextView.class);
    target.payHereTotal = Utils.findRequiredViewAsType(source, R.id.btn_pay_here_total, "field 'payHereTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_order_note, "field 'btnOrderNote' and method 'onOrderNoteClick'");
    target.btnOrderNote = Utils.castView(view, R.id.btn_order_note, "field 'btnOrderNote'", AutoResizeTextView.class);
    btnOrderNoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOrderNoteClick();
      }
    });
    // Both order note views call the same handler.
    view = Utils.findRequiredView(source, R.id.ibtn_order_note, "field 'ibtnOrderNote' and method 'onOrderNoteClick'");
    target.ibtnOrderNote = Utils.castView(view, R.id.ibtn_order_note, "field 'ibtnOrderNote'", ImageView.class);
    ibtnOrderNoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOrderNoteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_dining_preference, "field 'btnDiningPreference' and method 'onDiningPreferenceClick'");
    target.btnDiningPreference = Utils.castView(view, R.id.btn_dining_preference, "field 'btnDiningPreference'", Button.class);
    btnDiningPreferenceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDiningPreferenceClick();
      }
    });
    // Unlike the order note pair, the image button calls onIDiningPreferenceClick, a different
    // handler from the text button.
    view = Utils.findRequiredView(source, R.id.ibtn_dining_preference, "field 'ibtnDiningPreference' and method 'onIDiningPreferenceClick'");
    target.ibtnDiningPreference = Utils.castView(view, R.id.ibtn_dining_preference, "field 'ibtnDiningPreference'", ImageButton.class);
    ibtnDiningPreferenceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIDiningPreferenceClick();
      }
    });
    // The clear buttons have no field in MenuActivity, only a click handler, so this class holds
    // the only reference to them.
    view = Utils.findRequiredView(source, R.id.btn_clear, "method 'onClearClick'");
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick();
      }
    });
    // Both clear views call the same onClearClick.
    view = Utils.findRequiredView(source, R.id.ibtn_clear, "method 'onClearClick'");
    ibtnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick();
      }
    });
  }

  @Override
  public void unbind() {
    MenuActivity target = this.target;
    // Nulling target on the first call makes a second unbind throw instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoriesView = null;
    target.categoriesPagesView = null;
    target.productsView = null;
    target.btnTab = null;
    target.btnPayHere = null;
    target.payHereItems = null;
    target.payHereTotal = null;
    target.btnOrderNote = null;
    target.ibtnOrderNote = null;
    target.btnDiningPreference = null;
    target.ibtnDiningPreference = null;

    // Removing each listener drops its captured reference to the activity; the clear buttons are
    // reached only through these stored views.
    btnTabView.setOnClickListener(null);
    btnTabView = null;
    btnPayHereView.setOnClickListener(null);
    btnPayHereView = null;
    btnOrderNoteView.setOnClickListener(null);
    btnOrderNoteView = null;
    ibtnOrderNoteView.setOnClickListener(null);
    ibtnOrderNoteView = null;
    btnDiningPreferenceView.setOnClickListener(null);
    btnDiningPreferenceView = null;
    ibtnDiningPreferenceView.setOnClickListener(null);
    ibtnDiningPreferenceView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    ibtnClearView.setOnClickListener(null);
    ibtnClearView = null;
  }
}
