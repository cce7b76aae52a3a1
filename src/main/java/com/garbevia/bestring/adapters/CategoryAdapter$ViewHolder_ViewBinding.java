/*
 * Fills the six view fields of a CategoryAdapter.ViewHolder from an inflated category row and
 * clears them again on unbind. The constructor looks each view up by id in the source view and
 * casts it to the field's type. unbind nulls the same fields and the stored target, so it can
 * succeed only once per binding.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CategoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CategoryAdapter.ViewHolder target;

  /**
   * Each lookup uses Butter Knife's required-view helper, which fails when the id is absent or the
   * view has another type; the quoted field name goes into that error message.
   */
  public CategoryAdapter$ViewHolder_ViewBinding(CategoryAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", LinearLayout.class);
    target.btnPageBack = Utils.findRequiredViewAsType(source, R.id.btn_page_back, "field 'btnPageBack'", Button.class);
    target.btnCategory = Utils.findRequiredViewAsType(source, R.id.btn_category, "field 'btnCategory'", LinearLayout.class);
    target.btnPageNext = Utils.findRequiredViewAsType(source, R.id.btn_page_next, "field 'btnPageNext'", Button.class);
    target.categoryName = Utils.findRequiredViewAsType(source, R.id.category_name, "field 'categoryName'", TextView.class);
    target.pageName = Utils.findRequiredViewAsType(source, R.id.page_name, "field 'pageName'", TextView.class);
  }

  @Override
  public void unbind() {
    CategoryAdapter.ViewHolder target = this.target;
    // this.target is cleared before the fields, so a second unbind finds it null and throws
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLayout = null;
    target.btnPageBack = null;
    target.btnCategory = null;
    target.btnPageNext = null;
    target.categoryName = null;
    target.pageName = null;
  }
}
