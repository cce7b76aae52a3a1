/*
 * Shows a branded welcome screen where the customer picks to-go or dine-in, then opens
 * StandaloneMenuActivity with that choice. onCreate sets the layout before ButterKnife.bind, so
 * the bound views exist when the branding background and message are applied. Leaving the screen
 * takes a long press on the exit button or the back button. Both open a manager code dialog, and
 * the callback given to that dialog closes the activity.
 */
package com.garbevia.bestring.activities.standalone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.BrandingUtils;

public class WelcomeActivity extends Activity {
  @BindView(R.id.main_layout) LinearLayout mainLayout;
  @BindView(R.id.welcome_message) TextView welcomeMessageView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_standalone_welcome);
    // Keeps the display on while this screen is shown.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Must follow setContentView, because binding looks up views in the layout that was just set.
    ButterKnife.bind(this);

    mainLayout.setBackgroundResource(BrandingUtils.getStandaloneWelcomeBackground(this));
    welcomeMessageView.setText(BrandingUtils.getStandaloneWelcomeMessage(this));
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @OnClick(R.id.btn_to_go)
  void onToGoClick() {
    Intent intent = new Intent(this, StandaloneMenuActivity.class);
    // Both buttons use the same extra key and request code 1; only the DiningPreference value
    // differs.
    intent.putExtra("com.garbevia.bestring.extra.DINING_PREFERENCE", DiningPreference.TO_GO);
    startActivityForResult(intent, 1);
  }

  @OnClick(R.id.btn_dine_in)
  void onDineInClick() {
    Intent intent = new Intent(this, StandaloneMenuActivity.class);
    intent.putExtra("com.garbevia.bestring.extra.DINING_PREFERENCE", DiningPreference.DINE_IN);
    startActivityForResult(intent, 1);
  }

  @OnLongClick(R.id.btn_exit)
  void onExitClick() {
    // The expected code comes from the menu held by the ShoppingCart singleton, and the lambda is
    // the callback passed to the dialog, which closes this activity.
    AdminCodeEntryDialog.newInstance(ShoppingCart.getInstance().getMenu().getManagerCode(),
        R.string.dlg_title_manager_code, getString(R.string.manager_code), dialog -> finish())
        .show(getFragmentManager(), "AdminCodeEntryDialog");
  }

  @Override
  public void onBackPressed() {
    // Back is sent to the same code prompt, so the system back button cannot close the screen on
    // its own.
    onExitClick();
  }
}
