/*
 * Looks up TabsHomeActivity's widgets under a root view, stores them in the activity's fields, and
 * routes each button's clicks to a no-argument handler on the activity. The constructor does every
 * lookup and listener attach in one pass, and unbind undoes both. The private View fields are the
 * only state shared between the two, holding each clickable view so its listener can be removed
 * later. Where a Button and an ImageButton form a pair, both listeners call the same handler, so
 * the activity cannot tell which one was pressed. Calling unbind twice throws.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds TabsHomeActivity's views and click handlers. Each button and its image-button twin call
 * the same handler.
 */
public class TabsHomeActivity_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound/unbound flag: it is non-null from construction until unbind, and unbind
   * checks it before doing anything else.
   */
  private TabsHomeActivity target;
  /**
   * Raw references to every view that got a listener, kept only so unbind can detach it. The
   * search and show-all views have no field on the activity, so these references are the only way
   * to reach them.
   */
  private View btnCloseTabView;
  private View ibtnCloseTabView;
  private View btnPrintTabView;
  private View ibtnPrintTabView;
  private View btnMergeTabsView;
  private View ibtnMergeTabsView;
  private View btnCreateTabView;
  private View ibtnCreateTabView;
  private View btnCompTabView;
  private View btnSpillTabView;
  private View btnTabDiscountView;
  private View btnDeleteTabView;
  private View ibtnDeleteTabView;
  private View btnAddCartTabView;
  private View ibtnAddCartToTabView;
  private View ibtnEditTabView;
  private View btnSearchTabsView;
  private View ibtnShowAllTabsView;
  private View btnShowAllTabsView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set. Otherwise every required lookup below fails with an exception.
   */
  public TabsHomeActivity_ViewBinding(TabsHomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes an explicit root so the same lookups can run against any view tree that contains these
   * ids. The target parameter is final because each anonymous listener below captures it.
   */
  public TabsHomeActivity_ViewBinding(final TabsHomeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType looks up the view and casts it in one call. If the id is absent or
    // the view has the wrong type, it throws, and the quoted description goes into the error
    // message.
    target.tabsListView = Utils.findRequiredViewAsType(source, R.id.tab_list, "field 'tabsListView'", ListView.class);
    // The pattern repeated for each clickable view is: find it once, cast it into the activity
    // field, remember the raw view, then attach the listener. The description names both the field
    // and the method, so a failure points at either.
    view = Utils.findRequiredView(source, R.id.btn_close_tab, "field 'btnCloseTab' and method 'onCloseClick'");
    target.btnCloseTab = Utils.castView(view, R.id.btn_close_tab, "field 'btnCloseTab'", Button.class);
    btnCloseTabView = view;
    // DebouncingOnClickListener shares a single gate across all its instances. A second click on
    // any bound button is dropped until the first click's re-enable has run on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    // This is the image-button twin of the close button, and it is wired to the same onCloseClick
    // handler.
    view = Utils.findRequiredView(source, R.id.ibtn_close_tab, "field 'ibtnCloseTab' and method 'onCloseClick'");
    target.ibtnCloseTab = Utils.castView(view, R.id.ibtn_close_tab, "field 'ibtnCloseTab'", ImageButton.class);
    ibtnCloseTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    // The print, merge, create and delete actions below follow the same Button plus ImageButton
    // pairing.
    view = Utils.findRequiredView(source, R.id.btn_print_tab, "field 'btnPrintTab' and method 'onPrintTabClick'");
    target.btnPrintTab = Utils.castView(view, R.id.btn_print_tab, "field 'btnPrintTab'", Button.class);
    btnPrintTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrintTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_print_tab, "field 'ibtnPrintTab' and method 'onPrintTabClick'");
    target.ibtnPrintTab = Utils.castView(view, R.id.ibtn_print_tab, "field 'ibtnPrintTab'", ImageButton.class);
    ibtnPrintTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrintTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_merge_tabs, "field 'btnMergeTabs' and method 'onMergeTabsClick'");
    target.btnMergeTabs = Utils.castView(view, R.id.btn_merge_tabs, "field 'btnMergeTabs'", Button.class);
    btnMergeTabsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMergeTabsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_merge_tabs, "field 'ibtnMergeTabs' and method 'onMergeTabsClick'");
    target.ibtnMergeTabs = Utils.castView(view, R.id.ibtn_merge_tabs, "field 'ibtnMergeTabs'", ImageButton.class);
    ibtnMergeTabsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMergeTabsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_create_tab, "field 'btnCreateTab' and method 'onCreateTabClick'");
    target.btnCreateTab = Utils.castView(view, R.id.btn_create_tab, "field 'btnCreateTab'", Button.class);
    btnCreateTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_create_tab, "field 'ibtnCreateTab' and method 'onCreateTabClick'");
    target.ibtnCreateTab = Utils.castView(view, R.id.ibtn_create_tab, "field 'ibtnCreateTab'", ImageButton.class);
    ibtnCreateTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateTabClick();
      }
    });
    // Comp, spill and discount have only a Button, so each of these actions has one view and one
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_comp_tab, "field 'btnCompTab' and method 'onCompTabClick'");
    target.btnCompTab = Utils.castView(view, R.id.btn_comp_tab, "field 'btnCompTab'", Button.class);
    btnCompTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCompTabClick();
      }
    });
    // The field and id use "spill", but the handler called is onSpilledTabClick.
    view = Utils.findRequiredView(source, R.id.btn_spill_tab, "field 'btnSpillTab' and method 'onSpilledTabClick'");
    target.btnSpillTab = Utils.castView(view, R.id.btn_spill_tab, "field 'btnSpillTab'", Button.class);
    btnSpillTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpilledTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_tab_discount, "field 'btnTabDiscount' and method 'onTabDiscountClick'");
    target.btnTabDiscount = Utils.castView(view, R.id.btn_tab_discount, "field 'btnTabDiscount'", Button.class);
    btnTabDiscountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabDiscountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete_tab, "field 'btnDeleteTab' and method 'onDeleteTabClick'");
    target.btnDeleteTab = Utils.castView(view, R.id.btn_delete_tab, "field 'btnDeleteTab'", Button.class);
    btnDeleteTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_delete_tab, "field 'ibtnDeleteTab' and method 'onDeleteTabClick'");
    target.ibtnDeleteTab = Utils.castView(view, R.id.ibtn_delete_tab, "field 'ibtnDeleteTab'", ImageButton.class);
    ibtnDeleteTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteTabClick();
      }
    });
    // These two entries are bound with no listener and typed as TextView, so the activity reads
    // them but gets no callbacks from them.
    target.tabNameEntry = Utils.findRequiredViewAsType(source, R.id.tab_name_entry, "field 'tabNameEntry'", TextView.class);
    target.lastFourEntry = Utils.findRequiredViewAsType(source, R.id.last_four_entry, "field 'lastFourEntry'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_add_cart_tab, "field 'btnAddCartTab' and method 'onAddCartToTabClick'");
    target.btnAddCartTab = Utils.castView(view, R.id.btn_add_cart_tab, "field 'btnAddCartTab'", Button.class);
    btnAddCartTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCartToTabClick();
      }
    });
    // The id and the raw-view field say "add_cart_to_tab" while the activity field says
    // ibtnAddCartTab. All three refer to the same view.
    view = Utils.findRequiredView(source, R.id.ibtn_add_cart_to_tab, "field 'ibtnAddCartTab' and method 'onAddCartToTabClick'");
    target.ibtnAddCartTab = Utils.castView(view, R.id.ibtn_add_cart_to_tab, "field 'ibtnAddCartTab'", ImageButton.class);
    ibtnAddCartToTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCartToTabClick();
      }
    });
    // Editing has only an image button, with no Button counterpart.
    view = Utils.findRequiredView(source, R.id.ibtn_edit_tab, "field 'ibtnEditTab' and method 'onEditTabClick'");
    target.ibtnEditTab = Utils.castView(view, R.id.ibtn_edit_tab, "field 'ibtnEditTab'", ImageButton.class);
    ibtnEditTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditTabClick();
      }
    });
    // The search text is typed as EditText, unlike the two TextView entries above.
    target.searchEntry = Utils.findRequiredViewAsType(source, R.id.input_search, "field 'searchEntry'", EditText.class);
    // Here there is a method binding only: the view is not stored on the activity, and the
    // description names just the handler.
    view = Utils.findRequiredView(source, R.id.btn_search_tabs, "method 'onSearchTabsClick'");
    btnSearchTabsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchTabsClick();
      }
    });
    // Two views, an image button and a button, both trigger onShowAllTabsClick. Like search,
    // neither is stored on the activity.
    view = Utils.findRequiredView(source, R.id.ibtn_show_all_tabs, "method 'onShowAllTabsClick'");
    ibtnShowAllTabsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowAllTabsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_show_all_tabs, "method 'onShowAllTabsClick'");
    btnShowAllTabsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowAllTabsClick();
      }
    });
  }

  /**
   * Clears everything the constructor set. Calling unbind a second time throws
   * IllegalStateException instead of silently passing.
   */
  @Override
  public void unbind() {
    // Copies the field into a local and clears the field before any other work, so the guard trips
    // on any later call even if a line below throws.
    TabsHomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every activity field the constructor assigned, so activity code that reads them after
    // unbind will get null.
    target.tabsListView = null;
    target.btnCloseTab = null;
    target.ibtnCloseTab = null;
    target.btnPrintTab = null;
    target.ibtnPrintTab = null;
    target.btnMergeTabs = null;
    target.ibtnMergeTabs = null;
    target.btnCreateTab = null;
    target.ibtnCreateTab = null;
    target.btnCompTab = null;
    target.btnSpillTab = null;
    target.btnTabDiscount = null;
    target.btnDeleteTab = null;
    target.ibtnDeleteTab = null;
    target.tabNameEntry = null;
    target.lastFourEntry = null;
    target.btnAddCartTab = null;
    target.ibtnAddCartTab = null;
    target.ibtnEditTab = null;
    target.searchEntry = null;

    // Each listener captures the activity, so removing it breaks the reference from the view back
    // to the activity. Every stored view is non-null here, because the constructor would have
    // thrown before any missing one was stored.
    btnCloseTabView.setOnClickListener(null);
    btnCloseTabView = null;
    ibtnCloseTabView.setOnClickListener(null);
    ibtnCloseTabView = null;
    btnPrintTabView.setOnClickListener(null);
    btnPrintTabView = null;
    ibtnPrintTabView.setOnClickListener(null);
    ibtnPrintTabView = null;
    btnMergeTabsView.setOnClickListener(null);
    btnMergeTabsView = null;
    ibtnMergeTabsView.setOnClickListener(null);
    ibtnMergeTabsView = null;
    btnCreateTabView.setOnClickListener(null);
    btnCreateTabView = null;
    ibtnCreateTabView.setOnClickListener(null);
    ibtnCreateTabView = null;
    btnCompTabView.setOnClickListener(null);
    btnCompTabView = null;
    btnSpillTabView.setOnClickListener(null);
    btnSpillTabView = null;
    btnTabDiscountView.setOnClickListener(null);
    btnTabDiscountView = null;
    btnDeleteTabView.setOnClickListener(null);
    btnDeleteTabView = null;
    ibtnDeleteTabView.setOnClickListener(null);
    ibtnDeleteTabView = null;
    btnAddCartTabView.setOnClickListener(null);
    btnAddCartTabView = null;
    ibtnAddCartToTabView.setOnClickListener(null);
    ibtnAddCartToTabView = null;
    ibtnEditTabView.setOnClickListener(null);
    ibtnEditTabView = null;
    // The search and show-all views are cleared only through these raw references, since no
    // activity field was ever set for them.
    btnSearchTabsView.setOnClickListener(null);
    btnSearchTabsView = null;
    ibtnShowAllTabsView.setOnClickListener(null);
    ibtnShowAllTabsView = null;
    btnShowAllTabsView.setOnClickListener(null);
    btnShowAllTabsView = null;
  }
}
