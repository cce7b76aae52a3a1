/*
 * Binds StandaloneMenuActivity's view fields and click handlers to the views found under a root
 * view, and clears them again. The constructor looks up each required view by id and stores it in
 * the activity's field. For each clickable view it also sets a DebouncingOnClickListener that
 * calls the matching activity method, and keeps that view in a private field. unbind nulls the
 * activity's fields and removes those listeners. The constructor must run first, and unbind can
 * succeed only once, because it clears the target before anything else.
 */
package com.garbevia.bestring.activities.standalone;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

@SuppressWarnings("ConstantConditions")
public class StandaloneMenuActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; it is set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  private StandaloneMenuActivity target;

  /**
   * Holds the page-back button so unbind can remove its click listener; each view field below does
   * the same for one clickable view.
   */
  private View view2131296481;

  private View view2131296482;

  private View view2131296670;

  private View view2131296771;

  private View view2131296517;

  private View view2131296413;

  private View view2131296449;

  private View view2131296491;

  public StandaloneMenuActivity_ViewBinding(StandaloneMenuActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public StandaloneMenuActivity_ViewBinding(final StandaloneMenuActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is missing under source or has another type; the
    // quoted text names the field in that failure message.
    target.categoriesView = Utils.findRequiredViewAsType(source, R.id.category_list, "field 'categoriesView'", ListView.class);
    target.productsView = Utils.findRequiredViewAsType(source, R.id.product_list, "field 'productsView'", GridView.class);
    target.paginationView = Utils.findRequiredViewAsType(source, R.id.pagination, "field 'paginationView'", RelativeLayout.class);
    // The view is looked up once with findRequiredView and then cast, because the same view is
    // stored in a field and also given a click listener.
    view = Utils.findRequiredView(source, R.id.btn_page_back, "field 'btnPageBack' and method 'onPageBackClick'");
    target.btnPageBack = Utils.castView(view, R.id.btn_page_back, "field 'btnPageBack'", ImageButton.class);
    view2131296481 = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous click has been
    // re-enabled on the main thread, so a quick double tap does not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPageBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_page_next, "field 'btnPageNext' and method 'onPageNextClick'");
    target.btnPageNext = Utils.castView(view, R.id.btn_page_next, "field 'btnPageNext'", ImageButton.class);
    view2131296482 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPageNextClick();
      }
    });
    target.pageNameView = Utils.findRequiredViewAsType(source, R.id.page_name, "field 'pageNameView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dining_preference, "field 'diningPreferenceView' and method 'onDiningPreferenceClick'");
    target.diningPreferenceView = Utils.castView(view, R.id.dining_preference, "field 'diningPreferenceView'", TextView.class);
    view2131296670 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDiningPreferenceClick();
      }
    });
    target.itemsListView = Utils.findRequiredViewAsType(source, R.id.items_list, "field 'itemsListView'", ListView.class);
    target.subtotalView = Utils.findRequiredViewAsType(source, R.id.subtotal, "field 'subtotalView'", TextView.class);
    target.taxView = Utils.findRequiredViewAsType(source, R.id.tax, "field 'taxView'", TextView.class);
    target.tipRow = Utils.findRequiredViewAsType(source, R.id.tip_row, "field 'tipRow'", TableRow.class);
    target.labelTipView = Utils.findRequiredViewAsType(source, R.id.label_tip, "field 'labelTipView'", TextView.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.tip, "field 'tipView'", TextView.class);
    target.totalView = Utils.findRequiredViewAsType(source, R.id.total, "field 'totalView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_instructions, "field 'instructionsView' and method 'onInstructionsClick'");
    target.instructionsView = Utils.castView(view, R.id.img_instructions, "field 'instructionsView'", ImageButton.class);
    view2131296771 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInstructionsClick();
      }
    });
    // This button has no field on the activity; only its listener is bound, so the view is kept
    // here just so the listener can be removed later.
    view = Utils.findRequiredView(source, R.id.btn_show_info, "method 'onShowInfoClick'");
    view2131296517 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel_order, "method 'onCancelOrderClick'");
    view2131296413 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelOrderClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edit_tip, "method 'onEditTipClick'");
    view2131296449 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditTipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_proceed_to_payment, "method 'onProceedToPaymentClick'");
    view2131296491 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProceedToPaymentClick();
      }
    });
  }

  @Override
  public void unbind() {
    StandaloneMenuActivity target = this.target;
    // The check comes before any clearing, so a second call throws instead of working on fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes any later unbind fail at the check above.
    this.target = null;

    // Nulling the activity's view fields stops it from holding on to the view hierarchy after
    // unbind.
    target.categoriesView = null;
    target.productsView = null;
    target.paginationView = null;
    target.btnPageBack = null;
    target.btnPageNext = null;
    target.pageNameView = null;
    target.diningPreferenceView = null;
    target.itemsListView = null;
    target.subtotalView = null;
    target.taxView = null;
    target.tipRow = null;
    target.labelTipView = null;
    target.tipView = null;
    target.totalView = null;
    target.instructionsView = null;

    // Each listener is removed through the view stored at bind time; these fields are set for
    // every view in the constructor, because findRequiredView fails rather than returning null.
    view2131296481.setOnClickListener(null);
    view2131296481 = null;
    view2131296482.setOnClickListener(null);
    view2131296482 = null;
    view2131296670.setOnClickListener(null);
    view2131296670 = null;
    view2131296771.setOnClickListener(null);
    view2131296771 = null;
    view2131296517.setOnClickListener(null);
    view2131296517 = null;
    view2131296413.setOnClickListener(null);
    view2131296413 = null;
    view2131296449.setOnClickListener(null);
    view2131296449 = null;
    view2131296491.setOnClickListener(null);
    view2131296491 = null;
  }
}
