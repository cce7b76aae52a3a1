/*
 * Links CompanyLoginActivity's annotated fields to their views and sends login button clicks to
 * onLoginClick through a debouncing listener. Creating an instance fills the fields, and unbind
 * clears them and the click listener.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class CompanyLoginActivity_ViewBinding implements Unbinder {

    private CompanyLoginActivity target;

    private View btnLoginView;

    public CompanyLoginActivity_ViewBinding(CompanyLoginActivity target) {
        // Uses the window's decor view as the lookup root, so the activity's layout must already
        // be set.
        this(target, target.getWindow().getDecorView());
    }

    public CompanyLoginActivity_ViewBinding(CompanyLoginActivity target, View source) {
        this.target = target;

        target.inputUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'inputUsername'", CustomEditText.class);
        target.inputPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'inputPassword'", CustomEditText.class);
        target.appVersion = Utils.findRequiredViewAsType(source, R.id.text_app_version, "field 'appVersion'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);

        // A missing button throws, and the message names both the field and the click method that
        // depend on it.
        View view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onLoginClick'");
        target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
        // Kept separately so unbind can still remove the click listener after the target's field
        // is set to null.
        btnLoginView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLoginClick();
            }
        });
    }

    @Override
    public void unbind() {
        CompanyLoginActivity t = target;

        // A null target means unbind already ran, so a second call throws instead of passing
        // silently.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target = null;

        t.inputUsername = null;
        t.inputPassword = null;
        t.appVersion = null;
        t.toolbar = null;
        t.btnLogin = null;

        btnLoginView.setOnClickListener(null);
        btnLoginView = null;
    }
}
