/*
 * Wires a UserLoginActivity's views into its fields and sends login-button clicks to onLoginClick,
 * then undoes both on unbind. The one-argument constructor searches the activity's decor view. The
 * two-argument constructor does the lookups, and each lookup throws if the id is missing or the
 * view has the wrong type.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class UserLoginActivity_ViewBinding implements Unbinder {
  private UserLoginActivity target;

  /**
   * Kept apart from target.btnLogin so that unbind can still remove the click listener after the
   * target's fields are nulled.
   */
  private View loginButtonView;

  public UserLoginActivity_ViewBinding(UserLoginActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  public UserLoginActivity_ViewBinding(final UserLoginActivity target, View source) {
    this.target = target;

    View view;
    target.inputUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'inputUsername'", AutoCompleteTextView.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'inputPassword'", EditText.class);
    target.appVersion = Utils.findRequiredViewAsType(source, R.id.text_app_version, "field 'appVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onLoginClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    loginButtonView = view;
    // Butter Knife's debouncing listener ignores rapid repeat clicks, so a quick double tap calls
    // onLoginClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
  }

  @Override
  public void unbind() {
    UserLoginActivity target = this.target;
    // The first call nulls target, so a second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputUsername = null;
    target.inputPassword = null;
    target.appVersion = null;
    target.btnLogin = null;

    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
  }
}
