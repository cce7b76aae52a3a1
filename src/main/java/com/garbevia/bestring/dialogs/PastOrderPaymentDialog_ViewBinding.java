/*
 * Fills the twelve view fields of a PastOrderPaymentDialog from its inflated layout and clears
 * them again on unbind. No listeners are attached, because the dialog has no click handlers.
 * unbind may be called only once after construction.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PastOrderPaymentDialog_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; null marks the bindings as already cleared.
   */
  private PastOrderPaymentDialog target;

  public PastOrderPaymentDialog_ViewBinding(PastOrderPaymentDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another class, so a renamed or
    // retyped layout view fails here rather than as a null field later.
    target.typeView = Utils.findRequiredViewAsType(source, R.id.type, "field 'typeView'", TextView.class);
    target.amountView = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amountView'", TextView.class);
    target.labelLastName = Utils.findRequiredViewAsType(source, R.id.label_last_name, "field 'labelLastName'", TextView.class);
    target.lastNameView = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'lastNameView'", TextView.class);
    target.labelLastFour = Utils.findRequiredViewAsType(source, R.id.label_last_four, "field 'labelLastFour'", TextView.class);
    target.lastFourView = Utils.findRequiredViewAsType(source, R.id.last_four, "field 'lastFourView'", TextView.class);
    target.labelEmail = Utils.findRequiredViewAsType(source, R.id.label_email, "field 'labelEmail'", TextView.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", TextView.class);
    target.labelUid = Utils.findRequiredViewAsType(source, R.id.label_uid, "field 'labelUid'", TextView.class);
    target.uidView = Utils.findRequiredViewAsType(source, R.id.uid, "field 'uidView'", TextView.class);
    target.labelSignature = Utils.findRequiredViewAsType(source, R.id.label_signature, "field 'labelSignature'", TextView.class);
    // The signature is the one ImageView; every other bound view is a TextView.
    target.signatureView = Utils.findRequiredViewAsType(source, R.id.signature, "field 'signatureView'", ImageView.class);
  }

  @Override
  public void unbind() {
    PastOrderPaymentDialog target = this.target;
    // A second unbind throws IllegalStateException instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the dialog drop its references to a view hierarchy that is no longer
    // used.
    target.typeView = null;
    target.amountView = null;
    target.labelLastName = null;
    target.lastNameView = null;
    target.labelLastFour = null;
    target.lastFourView = null;
    target.labelEmail = null;
    target.emailView = null;
    target.labelUid = null;
    target.uidView = null;
    target.labelSignature = null;
    target.signatureView = null;
  }
}
