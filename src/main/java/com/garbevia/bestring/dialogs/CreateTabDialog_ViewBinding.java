/*
 * Wires CreateTabDialog's annotated fields and click handlers to the inflated dialog view, and
 * undoes that wiring on unbind. The constructor looks up each required view, failing if an id is
 * missing or of the wrong type. It installs debouncing click listeners that call onOKClick and
 * onCancelClick. unbind clears the fragment's view fields and both listeners, and may be called
 * only once.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class CreateTabDialog_ViewBinding implements Unbinder {
  private CreateTabDialog target;

  private View view7f0900df;

  private View view7f09009c;

  public CreateTabDialog_ViewBinding(CreateTabDialog target, View source) {
    this.target = target;

    target.tabNameInput = Utils.findRequiredViewAsType(source, R.id.tab_name_entry, "field 'tabNameInput'", CustomEditText.class);
    View view;
    // The OK button is both the positiveButton field and a click target, so it is looked up once
    // and reused for both.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    view7f0900df = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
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
    CreateTabDialog target = this.target;
    // A second unbind call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabNameInput = null;
    target.positiveButton = null;

    view7f0900df.setOnClickListener(null);
    view7f0900df = null;
    view7f09009c.setOnClickListener(null);
    view7f09009c = null;
  }
}
