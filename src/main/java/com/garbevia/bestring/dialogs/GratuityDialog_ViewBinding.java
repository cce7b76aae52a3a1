/*
 * Connects GratuityDialog's layout views to its fields and click handlers, and undoes that link.
 * The constructor, run through ButterKnife.bind in onCreateDialog, looks up each view by id in the
 * inflated layout and casts it into the matching field. For each clickable view it keeps a
 * reference and sets a DebouncingOnClickListener that calls the dialog's handler method. unbind
 * nulls the fields and removes every listener the constructor set, and works once: a second call
 * throws.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class GratuityDialog_ViewBinding implements Unbinder {
  /**
   * Dialog being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private GratuityDialog target;

  /**
   * Each of these view fields holds one clickable view found in the constructor, so unbind can
   * remove its listener.
   */
  private View view2131296455;

  private View view2131296507;

  private View view2131296523;

  private View view2131296456;

  private View view2131296508;

  private View view2131296524;

  private View view2131296459;

  private View view2131296432;

  private View view2131296479;

  private View view2131296412;

  private View view2131296419;

  public GratuityDialog_ViewBinding(final GratuityDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so a layout that drops a bound view fails at bind time instead of on first use.
    target.tipView = Utils.findRequiredViewAsType(source, R.id.tip_value, "field 'tipView'", TextView.class);
    target.orderTotalView = Utils.findRequiredViewAsType(source, R.id.order_total, "field 'orderTotalView'", TextView.class);
    target.grandTotalView = Utils.findRequiredViewAsType(source, R.id.grand_total, "field 'grandTotalView'", TextView.class);
    // Views that have both a field and a handler are looked up once, then cast into the field and
    // stored for unbind; the description names both members so a missing view reports which one
    // needed it.
    view = Utils.findRequiredView(source, R.id.btn_first_amount, "field 'btnFirstAmount' and method 'onBtnFirstAmountClick'");
    target.btnFirstAmount = Utils.castView(view, R.id.btn_first_amount, "field 'btnFirstAmount'", Button.class);
    view2131296455 = view;
    // DebouncingOnClickListener drops a click that comes right after another, so a fast double tap
    // on a preset adds its amount once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnFirstAmountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_second_amount, "field 'btnSecondAmount' and method 'onBtnSecondAmountClick'");
    target.btnSecondAmount = Utils.castView(view, R.id.btn_second_amount, "field 'btnSecondAmount'", Button.class);
    view2131296507 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnSecondAmountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_third_amount, "field 'btnThirdAmount' and method 'onBtnThirdAmountClick'");
    target.btnThirdAmount = Utils.castView(view, R.id.btn_third_amount, "field 'btnThirdAmount'", Button.class);
    view2131296523 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnThirdAmountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_first_percentage, "field 'btnFirstPercentage' and method 'onBtnFirstPercentageClick'");
    target.btnFirstPercentage = Utils.castView(view, R.id.btn_first_percentage, "field 'btnFirstPercentage'", Button.class);
    view2131296456 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnFirstPercentageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_second_percentage, "field 'btnSecondPercentage' and method 'onBtnSecondPercentageClick'");
    target.btnSecondPercentage = Utils.castView(view, R.id.btn_second_percentage, "field 'btnSecondPercentage'", Button.class);
    view2131296508 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnSecondPercentageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_third_percentage, "field 'btnThirdPercentage' and method 'onBtnThirdPercentageClick'");
    target.btnThirdPercentage = Utils.castView(view, R.id.btn_third_percentage, "field 'btnThirdPercentage'", Button.class);
    view2131296524 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnThirdPercentageClick();
      }
    });
    // The plus and minus one buttons are bound the same way; their handlers check the current tip
    // themselves.
    view = Utils.findRequiredView(source, R.id.btn_increase_1, "field 'btnIncrease1' and method 'onBtnIncrease1Click'");
    target.btnIncrease1 = Utils.castView(view, R.id.btn_increase_1, "field 'btnIncrease1'", Button.class);
    view2131296459 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnIncrease1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_1, "field 'btnDecrease1' and method 'onBtnDecrease1Click'");
    target.btnDecrease1 = Utils.castView(view, R.id.btn_decrease_1, "field 'btnDecrease1'", Button.class);
    view2131296432 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnDecrease1Click();
      }
    });
    // These three are plain field lookups with no listener, so no view reference is kept for them.
    target.labelAmount = Utils.findRequiredViewAsType(source, R.id.label_amount, "field 'labelAmount'", TextView.class);
    target.inputTip = Utils.findRequiredViewAsType(source, R.id.tip_amount, "field 'inputTip'", EditText.class);
    target.orTextView = Utils.findRequiredViewAsType(source, R.id.text_or, "field 'orTextView'", TextView.class);
    // OK, Cancel and Clear are not fields of the dialog; only their listener is set, and the view
    // is kept for unbind.
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    view2131296479 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    view2131296412 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear, "method 'onBtnClearClick'");
    view2131296419 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClearClick();
      }
    });
  }

  @Override
  public void unbind() {
    GratuityDialog target = this.target;
    // The first call nulls target, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the dialog's view fields are null, so any handler code that runs later would find
    // no views.
    target.tipView = null;
    target.orderTotalView = null;
    target.grandTotalView = null;
    target.btnFirstAmount = null;
    target.btnSecondAmount = null;
    target.btnThirdAmount = null;
    target.btnFirstPercentage = null;
    target.btnSecondPercentage = null;
    target.btnThirdPercentage = null;
    target.btnIncrease1 = null;
    target.btnDecrease1 = null;
    target.labelAmount = null;
    target.inputTip = null;
    target.orTextView = null;

    // Listeners are removed so that a late click cannot reach the dialog after unbinding.
    view2131296455.setOnClickListener(null);
    view2131296455 = null;
    view2131296507.setOnClickListener(null);
    view2131296507 = null;
    view2131296523.setOnClickListener(null);
    view2131296523 = null;
    view2131296456.setOnClickListener(null);
    view2131296456 = null;
    view2131296508.setOnClickListener(null);
    view2131296508 = null;
    view2131296524.setOnClickListener(null);
    view2131296524 = null;
    view2131296459.setOnClickListener(null);
    view2131296459 = null;
    view2131296432.setOnClickListener(null);
    view2131296432 = null;
    view2131296479.setOnClickListener(null);
    view2131296479 = null;
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
    view2131296419.setOnClickListener(null);
    view2131296419 = null;
  }
}
