/*
 * Connects the lookup activity's five view fields to views found under a root view, and sets them
 * back to null on unbind. Activities use their window's decor view as the root. unbind may run
 * only once per binding object.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CashlessTagLookupActivity_ViewBinding implements Unbinder {
  private CashlessTagLookupActivity target;

  public CashlessTagLookupActivity_ViewBinding(CashlessTagLookupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CashlessTagLookupActivity_ViewBinding(CashlessTagLookupActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has the wrong type. The quoted
    // field name is used in that error message.
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
    target.detailsListView = Utils.findRequiredViewAsType(source, R.id.cashless_details, "field 'detailsListView'", ListView.class);
    target.imgLeftBranding = Utils.findRequiredViewAsType(source, R.id.left_branding, "field 'imgLeftBranding'", ImageView.class);
    target.imgRightBranding = Utils.findRequiredViewAsType(source, R.id.right_branding, "field 'imgRightBranding'", ImageView.class);
    target.imgBannerBranding = Utils.findRequiredViewAsType(source, R.id.banner_branding, "field 'imgBannerBranding'", ImageView.class);
  }

  @Override
  public void unbind() {
    CashlessTagLookupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so that a second unbind call reaches the
    // IllegalStateException above.
    this.target = null;

    target.messageView = null;
    target.detailsListView = null;
    target.imgLeftBranding = null;
    target.imgRightBranding = null;
    target.imgBannerBranding = null;
  }
}
