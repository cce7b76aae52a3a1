/*
 * Binds EMVDialog's display text, image, progress bar and Cancel button from the inflated layout,
 * and routes Cancel clicks to onCancelClick through a debouncing listener. The Cancel button is
 * also assigned to the negativeButton field. unbind nulls all four fields and removes the
 * listener, and a second call throws.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class EMVDialog_ViewBinding implements Unbinder {
  private EMVDialog target;

  private View view7f09009c;

  public EMVDialog_ViewBinding(EMVDialog target, View source) {
    this.target = target;

    target.displayTextView = Utils.findRequiredViewAsType(source, R.id.display_text, "field 'displayTextView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    View view;
    // A single lookup provides both the negativeButton field and the click target; no OK button is
    // bound.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'negativeButton' and method 'onCancelClick'");
    target.negativeButton = Utils.castView(view, R.id.btn_cancel, "field 'negativeButton'", Button.class);
    view7f09009c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    EMVDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.displayTextView = null;
    target.imageView = null;
    target.progressBar = null;
    target.negativeButton = null;

    // Dropping the listener releases the anonymous class that references the dialog.
    view7f09009c.setOnClickListener(null);
    view7f09009c = null;
  }
}
