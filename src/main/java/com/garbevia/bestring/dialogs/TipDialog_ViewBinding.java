/*
 * Connects TipDialog's view fields and click handlers to the views of an inflated layout, and
 * later disconnects them. The constructor finds twenty-six views by id and assigns them to the
 * dialog's fields. Ten clickable views get listeners that call the dialog's handler methods, and
 * each of those ten is also kept in a private field here. unbind nulls the dialog's fields,
 * removes the ten listeners and drops the private references. It may run only once per binding.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class TipDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private TipDialog target;

  /**
   * Each of these private fields holds one clicked view so unbind can remove its listener later.
   * The btn_cancel and btn_clear views are held only here, since the dialog has no field for them.
   */
  private View view2131296455;

  private View view2131296456;

  private View view2131296524;

  private View view2131296508;

  private View view2131296507;

  private View view2131296523;

  private View view2131296428;

  private View view2131296479;

  private View view2131296412;

  private View view2131296419;

  /**
   * A missing id or a view of the wrong class makes Utils throw, so the inflated layout must
   * contain every id used below with a matching view type.
   */
  public TipDialog_ViewBinding(TipDialog target, View source) {
    this.target = target;

    View view;
    target.imgBannerBranding = Utils.findRequiredViewAsType(source, R.id.banner_branding, "field 'imgBannerBranding'", ImageView.class);
    target.grandTotalView = Utils.findRequiredViewAsType(source, R.id.grand_total, "field 'grandTotalView'", TextView.class);
    // When a view is both a field and a click target, findRequiredView fetches it once, castView
    // checks its type for the field, and the same reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.btn_first_amount, "field 'btnFirstAmount' and method 'onBtn1DollarClick'");
    target.btnFirstAmount = Utils.castView(view, R.id.btn_first_amount, "field 'btnFirstAmount'", Button.class);
    view2131296455 = view;
    // The debouncing listener drops clicks that arrive before the main thread has re-enabled it
    // after the previous click, so a fast double tap reaches onBtn1DollarClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn1DollarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_second_amount, "field 'btnSecondAmount' and method 'onBtn5DollarsClick'");
    target.btnSecondAmount = Utils.castView(view, R.id.btn_second_amount, "field 'btnSecondAmount'", Button.class);
    view2131296507 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn5DollarsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_third_amount, "field 'btnThirdAmount' and method 'onBtn10DollarsClick'");
    target.btnThirdAmount = Utils.castView(view, R.id.btn_third_amount, "field 'btnThirdAmount'", Button.class);
    view2131296523 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn10DollarsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_first_percentage, "field 'btnFirstPercentage' and method 'onBtn15PercentClick'");
    // The three percentage targets are cast to RelativeLayout, not Button, so the layout must
    // declare them as RelativeLayout or a subclass. Each is followed by two TextViews bound just
    // after it.
    target.btnFirstPercentage = Utils.castView(view, R.id.btn_first_percentage, "field 'btnFirstPercentage'", RelativeLayout.class);
    view2131296456 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn15PercentClick();
      }
    });
    // These TextViews are looked up from the whole source view, not from inside
    // btnFirstPercentage, so only their ids tie them to that layout.
    target.firstPercentageAmountView = Utils.findRequiredViewAsType(source, R.id.first_percentage_amount, "field 'firstPercentageAmountView'", TextView.class);
    target.firstPercentageView = Utils.findRequiredViewAsType(source, R.id.first_percentage, "field 'firstPercentageView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_second_percentage, "field 'btnSecondPercentage' and method 'onBtn20PercentClick'");
    target.btnSecondPercentage = Utils.castView(view, R.id.btn_second_percentage, "field 'btnSecondPercentage'", RelativeLayout.class);
    view2131296508 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn20PercentClick();
      }
    });
    target.secondPercentageAmountView = Utils.findRequiredViewAsType(source, R.id.second_percentage_amount, "field 'secondPercentageAmountView'", TextView.class);
    target.secondPercentageView = Utils.findRequiredViewAsType(source, R.id.second_percentage, "field 'secondPercentageView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_third_percentage, "field 'btnThirdPercentage' and method 'onBtn25PercentClick'");
    target.btnThirdPercentage = Utils.castView(view, R.id.btn_third_percentage, "field 'btnThirdPercentage'", RelativeLayout.class);
    view2131296524 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn25PercentClick();
      }
    });
    target.thirdPercentageAmountView = Utils.findRequiredViewAsType(source, R.id.third_percentage_amount, "field 'thirdPercentageAmountView'", TextView.class);
    target.thirdPercentageView = Utils.findRequiredViewAsType(source, R.id.third_percentage, "field 'thirdPercentageView'", TextView.class);
    target.labelAmount = Utils.findRequiredViewAsType(source, R.id.label_amount, "field 'labelAmount'", TextView.class);
    // inputTip is bound as an EditText, but no text listener is attached to it here; only the
    // field is assigned.
    target.inputTip = Utils.findRequiredViewAsType(source, R.id.tip_amount, "field 'inputTip'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_custom, "field 'btnCustom' and method 'onCustomClick'");
    target.btnCustom = Utils.castView(view, R.id.btn_custom, "field 'btnCustom'", Button.class);
    view2131296428 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCustomClick();
      }
    });
    // The email and print-option views are only assigned to fields. No listeners are set on them
    // here, so radio selection and email input are not routed through this binding.
    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.email_layout, "field 'emailLayout'", LinearLayout.class);
    target.emailAddressView = Utils.findRequiredViewAsType(source, R.id.email_address_text, "field 'emailAddressView'", TextView.class);
    target.emailAddressInput = Utils.findRequiredViewAsType(source, R.id.email_address_input, "field 'emailAddressInput'", EditText.class);
    target.printOptionsRadioGroup = Utils.findRequiredViewAsType(source, R.id.print_options, "field 'printOptionsRadioGroup'", RadioGroup.class);
    target.optionNoReceipt = Utils.findRequiredViewAsType(source, R.id.option_no_receipt, "field 'optionNoReceipt'", RadioButton.class);
    target.optionPrint = Utils.findRequiredViewAsType(source, R.id.option_print, "field 'optionPrint'", RadioButton.class);
    target.optionEmail = Utils.findRequiredViewAsType(source, R.id.option_email, "field 'optionEmail'", RadioButton.class);
    // btn_ok carries both the positiveButton field and the onOKClick handler, so the same view
    // reference serves both.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    view2131296479 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    target.customTipHolder = Utils.findRequiredViewAsType(source, R.id.custom_tip_holder, "field 'customTipHolder'", LinearLayout.class);
    // btn_cancel and btn_clear are bound to methods only, with no dialog field, so their views are
    // stored only in this class's private fields.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    view2131296412 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear, "method 'onBtnClearClick'");
    view2131296419 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClearClick();
      }
    });
  }

  @Override
  public void unbind() {
    TipDialog target = this.target;
    // Fails on a second call, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the dialog's fields drops its references to the inflated views. The dialog must not
    // use these fields after unbind, since each is now null.
    target.imgBannerBranding = null;
    target.grandTotalView = null;
    target.btnFirstAmount = null;
    target.btnSecondAmount = null;
    target.btnThirdAmount = null;
    target.btnFirstPercentage = null;
    target.firstPercentageAmountView = null;
    target.firstPercentageView = null;
    target.btnSecondPercentage = null;
    target.secondPercentageAmountView = null;
    target.secondPercentageView = null;
    target.btnThirdPercentage = null;
    target.thirdPercentageAmountView = null;
    target.thirdPercentageView = null;
    target.labelAmount = null;
    target.inputTip = null;
    target.btnCustom = null;
    target.emailLayout = null;
    target.emailAddressView = null;
    target.emailAddressInput = null;
    target.printOptionsRadioGroup = null;
    target.optionNoReceipt = null;
    target.optionPrint = null;
    target.optionEmail = null;
    target.positiveButton = null;
    target.customTipHolder = null;

    // Removing each listener stops the views from calling back into a dialog whose fields are now
    // null. Clearing the private fields then drops this object's references to the views.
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
    view2131296428.setOnClickListener(null);
    view2131296428 = null;
    view2131296479.setOnClickListener(null);
    view2131296479 = null;
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
    view2131296419.setOnClickListener(null);
    view2131296419 = null;
  }
}
