/*
 * Adds a save-tab button binding on top of the shopping cart bindings; clicks go to the activity's
 * onSaveTabClick. The parent constructor binds the inherited views first, and unbind removes this
 * listener before the parent clears its own bindings.
 */
package com.garbevia.bestring.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CloudTabActivity_ViewBinding extends ShoppingCartActivity_ViewBinding {
  private CloudTabActivity target;

  /**
   * The button is kept here so that unbind can detach its listener later.
   */
  private View btnSaveTabView;

  public CloudTabActivity_ViewBinding(CloudTabActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CloudTabActivity_ViewBinding(final CloudTabActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_save_tab, "method 'onSaveTabClick'");
    btnSaveTabView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the previous click has
    // been released, so a fast double tap does not save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSaveTabClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // This class has its own target field, separate from the parent's, so the repeat-unbind check
    // here covers only this class's bindings.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnSaveTabView.setOnClickListener(null);
    btnSaveTabView = null;

    super.unbind();
  }
}
