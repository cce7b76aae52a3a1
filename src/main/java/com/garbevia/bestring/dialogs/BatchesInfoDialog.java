/*
 * Shows a small cancellable panel with the counts of batched orders and batched voids.
 * onCreateDialog inflates and binds the layout, then builds an AlertDialog. It pins the dialog
 * window to the top-right corner just under the toolbar without dimming the screen behind. It then
 * reads both counts from their DAOs and writes them into the bound text views. The counts are read
 * once, when the dialog is created, and are not refreshed while it is open.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.VoidedOrderDao;

public class BatchesInfoDialog extends DialogFragment {

	@BindView(R.id.batched_orders_count) TextView batchedOrdersCountView;
	@BindView(R.id.batched_voids_count)	 TextView batchedVoidsCountView;

	public static BatchesInfoDialog newInstance() {
		BatchesInfoDialog dialog = new BatchesInfoDialog();
		dialog.setCancelable(true);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_batches_info, null);
		// The bound text views are null until this runs, and the counts are written into them
		// below.
		ButterKnife.bind(this, view);

		// Create dialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
		builder.setView(view);

		// Create the AlertDialog object
		AlertDialog dialog = builder.create();

		// Set window position and other parameters
		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			// With TOP | RIGHT gravity, y is an offset from the top edge, so shifting by
			// toolbar_height puts the panel just under the toolbar. Clearing only the
			// FLAG_DIM_BEHIND bit leaves the other window flags unchanged.
			layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
			layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			layoutParams.y = (int) getResources().getDimension(R.dimen.toolbar_height);
			window.setAttributes(layoutParams);
		}


		// Initialise Dao objects
		VoidedOrderDao voidedOrderDao = new VoidedOrderDao(getActivity());
		BatchedOrderDao batchedOrderDao = new BatchedOrderDao(getActivity());

		// Get number of batched voids and orders
		batchedVoidsCountView.setText(String.valueOf(voidedOrderDao.getBatchedVoidsCount()));
		// Both counts are queried synchronously, before the dialog is returned.
		batchedOrdersCountView.setText(String.valueOf(batchedOrderDao.getBatchedOrdersCount()));

		return dialog;
	}
}
