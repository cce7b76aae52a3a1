/*
 * Fills BatchesInfoDialog's two count text views from its inflated layout and clears them again on
 * unbind. A missing view, or one that is not a TextView, makes the constructor fail, and a second
 * unbind throws.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class BatchesInfoDialog_ViewBinding implements Unbinder {
	private BatchesInfoDialog target;

	public BatchesInfoDialog_ViewBinding(BatchesInfoDialog target, View source) {
		this.target = target;

		target.batchedOrdersCountView = Utils.findRequiredViewAsType(source, R.id.batched_orders_count, "field 'batchedOrdersCountView'", TextView.class);
		target.batchedVoidsCountView = Utils.findRequiredViewAsType(source, R.id.batched_voids_count, "field 'batchedVoidsCountView'", TextView.class);
	}

	@Override
	public void unbind() {
		BatchesInfoDialog target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.batchedOrdersCountView = null;
		target.batchedVoidsCountView = null;
	}
}
