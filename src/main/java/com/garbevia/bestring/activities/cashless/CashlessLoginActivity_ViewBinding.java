/*
 * Binds CashlessLoginActivity's two text fields, its login button and its version label, and sends
 * button clicks to onLoginClick through a debouncing listener that ignores rapid repeats. The
 * button is looked up once, cast into loginButton and also kept in loginButtonView, so unbind can
 * detach the click listener after the target's fields are nulled. Each lookup throws if its id is
 * missing or its view has the wrong type.
 */
package com.garbevia.bestring.activities.cashless;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CashlessLoginActivity_ViewBinding implements Unbinder {
  private CashlessLoginActivity target;

  private View loginButtonView;

  public CashlessLoginActivity_ViewBinding(CashlessLoginActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  public CashlessLoginActivity_ViewBinding(final CashlessLoginActivity target, View source) {
    this.target = target;

    View view;
    target.inputUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'inputUsername'", EditText.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'inputPassword'", EditText.class);
    // The description names both the field and the method, so the error for a missing button
    // reports both uses.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'loginButton' and method 'onLoginClick'");
    target.loginButton = Utils.castView(view, R.id.btn_login, "field 'loginButton'", Button.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    target.appVersionView = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'appVersionView'", TextView.class);
  }

  @Override
  public void unbind() {
    CashlessLoginActivity target = this.target;
    // The first call nulls target, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputUsername = null;
    target.inputPassword = null;
    target.loginButton = null;
    target.appVersionView = null;

    // Removing the listener stops a late click from calling onLoginClick on an unbound activity.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
  }
}
