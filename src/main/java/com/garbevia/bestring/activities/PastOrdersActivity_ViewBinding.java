/*
 * Binds a PastOrdersActivity to its layout. The constructor looks up each required view by
 * resource id under a root view, stores typed references in the activity's fields, and gives
 * clickable views debounced listeners that call the matching activity handler. Each clickable view
 * is also kept in a field of this object so that unbind can detach its listener. unbind undoes the
 * binding once: it nulls the activity's view fields and the listeners, and a second call throws.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PastOrdersActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; set to null by unbind, and that null is how a repeated unbind is
   * detected.
   */
  private PastOrdersActivity target;

  /**
   * The ten View fields hold the views that have click listeners, so unbind can remove them; the
   * date picker, search and clear-filters views have no matching activity field and are reachable
   * only here.
   */
  private View viewNameFilter;

  private View viewLastFourFilter;

  private View viewEmailFilter;

  private View viewUidFilter;

  private View viewAllOrders;

  private View viewRegularOrders;

  private View viewCloudTabs;

  private View viewDatePicker;

  private View viewSearch;

  private View viewClearFilters;

  /**
   * Uses the window's decor view as the root, so ids are searched across the whole window; the
   * activity's content must already be set or the required lookups fail.
   */
  public PastOrdersActivity_ViewBinding(PastOrdersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PastOrdersActivity_ViewBinding(final PastOrdersActivity target, View source) {
    this.target = target;

    // Reused for each clickable view, which is looked up untyped, then cast for the activity field
    // and given its listener.
    View view;
    target.pastOrdersListView = Utils.findRequiredViewAsType(source, R.id.past_orders_list, "field 'pastOrdersListView'", ListView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.leftDrawer = Utils.findRequiredViewAsType(source, R.id.left_drawer, "field 'leftDrawer'", ScrollView.class);
    // The description string names both the field and the handler and appears in the error raised
    // when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.cc_name_filter, "field 'ccNameFilter' and method 'onNameFilterClick'");
    target.ccNameFilter = Utils.castView(view, R.id.cc_name_filter, "field 'ccNameFilter'", CheckBox.class);
    viewNameFilter = view;
    // The debouncing listener filters rapid repeat clicks before doClick forwards to the
    // activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNameFilterClick();
      }
    });
    target.ccNameFilterInput = Utils.findRequiredViewAsType(source, R.id.cc_name_filter_input, "field 'ccNameFilterInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cc_last_four_filter, "field 'ccLastFourFilter' and method 'onLastFourFilterClick'");
    target.ccLastFourFilter = Utils.castView(view, R.id.cc_last_four_filter, "field 'ccLastFourFilter'", CheckBox.class);
    viewLastFourFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLastFourFilterClick();
      }
    });
    target.ccLastFourFilterInput = Utils.findRequiredViewAsType(source, R.id.cc_last_four_filter_input, "field 'ccLastFourFilterInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.email_filter, "field 'emailFilter' and method 'onEmailFilterClick'");
    target.emailFilter = Utils.castView(view, R.id.email_filter, "field 'emailFilter'", CheckBox.class);
    viewEmailFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEmailFilterClick();
      }
    });
    target.emailFilterInput = Utils.findRequiredViewAsType(source, R.id.email_filter_input, "field 'emailFilterInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.uid_filter, "field 'uidFilter' and method 'onUidFilterClick'");
    target.uidFilter = Utils.castView(view, R.id.uid_filter, "field 'uidFilter'", CheckBox.class);
    viewUidFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onUidFilterClick();
      }
    });
    // The uid and date value views are bound as plain TextViews with no listener; only their
    // checkbox or button counterparts react to clicks.
    target.uidFilterView = Utils.findRequiredViewAsType(source, R.id.uid_filter_value, "field 'uidFilterView'", TextView.class);
    target.dateFilterView = Utils.findRequiredViewAsType(source, R.id.date_filter_value, "field 'dateFilterView'", TextView.class);
    target.fragmentContainerView = Utils.findRequiredViewAsType(source, R.id.fragment_container_view, "field 'fragmentContainerView'", FragmentContainerView.class);
    // The three order buttons are both stored on the activity and wired to handlers, so each
    // passes through the untyped lookup and a Button cast.
    view = Utils.findRequiredView(source, R.id.btn_all_orders, "field 'btnAllOrders' and method 'onAllClick'");
    target.btnAllOrders = Utils.castView(view, R.id.btn_all_orders, "field 'btnAllOrders'", Button.class);
    viewAllOrders = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAllClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_regular_orders, "field 'btnRegularOrders' and method 'onOrdersClick'");
    target.btnRegularOrders = Utils.castView(view, R.id.btn_regular_orders, "field 'btnRegularOrders'", Button.class);
    viewRegularOrders = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOrdersClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cloud_tabs, "field 'btnCloudTabs' and method 'onTabsClick'");
    target.btnCloudTabs = Utils.castView(view, R.id.btn_cloud_tabs, "field 'btnCloudTabs'", Button.class);
    viewCloudTabs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTabsClick();
      }
    });
    target.rightLayout = Utils.findRequiredViewAsType(source, R.id.right_layout, "field 'rightLayout'", LinearLayout.class);
    // The date picker, search and clear-filters buttons are bound only to methods, so they get no
    // cast and no activity field.
    view = Utils.findRequiredView(source, R.id.btn_date_picker, "method 'onDatePickerClick'");
    viewDatePicker = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDatePickerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_search, "method 'onSearchPastOrdersClick'");
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSearchPastOrdersClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear_filters, "method 'onClearFiltersClick'");
    viewClearFilters = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClearFiltersClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is copied to a local and cleared before the views are released, so any later
    // unbind call hits the null check and throws IllegalStateException.
    PastOrdersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields drops its references to the bound views; any activity code
    // that reads them after unbind sees null.
    target.pastOrdersListView = null;
    target.drawerLayout = null;
    target.leftDrawer = null;
    target.ccNameFilter = null;
    target.ccNameFilterInput = null;
    target.ccLastFourFilter = null;
    target.ccLastFourFilterInput = null;
    target.emailFilter = null;
    target.emailFilterInput = null;
    target.uidFilter = null;
    target.uidFilterView = null;
    target.dateFilterView = null;
    target.fragmentContainerView = null;
    target.btnAllOrders = null;
    target.btnRegularOrders = null;
    target.btnCloudTabs = null;
    target.rightLayout = null;

    // All ten listener fields are non-null here because the constructor sets every one, so no null
    // checks are needed; removing the listeners stops the views from calling back into the
    // activity after unbinding.
    viewNameFilter.setOnClickListener(null);
    viewNameFilter = null;
    viewLastFourFilter.setOnClickListener(null);
    viewLastFourFilter = null;
    viewEmailFilter.setOnClickListener(null);
    viewEmailFilter = null;
    viewUidFilter.setOnClickListener(null);
    viewUidFilter = null;
    viewAllOrders.setOnClickListener(null);
    viewAllOrders = null;
    viewRegularOrders.setOnClickListener(null);
    viewRegularOrders = null;
    viewCloudTabs.setOnClickListener(null);
    viewCloudTabs = null;
    viewDatePicker.setOnClickListener(null);
    viewDatePicker = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;
    viewClearFilters.setOnClickListener(null);
    viewClearFilters = null;
  }
}
