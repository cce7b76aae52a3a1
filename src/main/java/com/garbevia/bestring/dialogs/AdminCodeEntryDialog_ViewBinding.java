/*
 * Connects the views in the admin code dialog's layout to its fields and click handlers, and
 * undoes that on unbind. The constructor looks up each view by id and fails if one is missing or
 * of the wrong type. It routes OK and Cancel clicks to onOKClick and onCancelClick. unbind clears
 * the fields and listeners and may be called only once.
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

public class AdminCodeEntryDialog_ViewBinding implements Unbinder {
	private AdminCodeEntryDialog target;

	/**
	 * These fields hold the OK and Cancel button views so that unbind can remove their click
	 * listeners.
	 */
	private View view7f0900df;
	private View view7f09009c;

	public AdminCodeEntryDialog_ViewBinding(final AdminCodeEntryDialog target, View source) {
		this.target = target;

		View view;
		target.adminCodeInput = Utils.findRequiredViewAsType(source, R.id.admin_code_entry, "field 'adminCodeInput'", EditText.class);
		target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
		view = Utils.findRequiredView(source, R.id.btn_ok, "field 'okButton' and method 'onOKClick'");
		target.okButton = Utils.castView(view, R.id.btn_ok, "field 'okButton'", Button.class);
		view7f0900df = view;
		// DebouncingOnClickListener filters out rapid repeat clicks, so a quick double tap does
		// not run the OK check twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onOKClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
		view7f09009c = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onCancelClick();
			}
		});
	}

	@Override
	public void unbind() {
		AdminCodeEntryDialog target = this.target;
		// target is nulled just below, so a second call throws here instead of clearing again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.adminCodeInput = null;
		target.message = null;
		target.okButton = null;

		view7f0900df.setOnClickListener(null);
		view7f0900df = null;
		view7f09009c.setOnClickListener(null);
		view7f09009c = null;
	}
}
