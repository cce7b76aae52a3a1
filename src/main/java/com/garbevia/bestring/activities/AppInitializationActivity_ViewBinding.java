/*
 * Connects AppInitializationActivity's ButterKnife fields and click handlers to its layout. The
 * constructor looks up the progress text, progress bar, button holder and asset id button by id.
 * It wires the asset id and retry buttons to onInputAssetIdClick and onRetryClick through
 * debouncing listeners, and keeps both views so unbind can detach them.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class AppInitializationActivity_ViewBinding implements Unbinder {
  private AppInitializationActivity target;

  private View view7f0900d5;

  private View view7f0900f3;

  public AppInitializationActivity_ViewBinding(AppInitializationActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public AppInitializationActivity_ViewBinding(final AppInitializationActivity target, View source) {
    this.target = target;

    View view;
    target.progressTextView = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressTextView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.buttonsLayout = Utils.findRequiredViewAsType(source, R.id.buttons_holder, "field 'buttonsLayout'", LinearLayout.class);
    // Each lookup throws if the id is missing, naming the field or method in the message.
    view = Utils.findRequiredView(source, R.id.btn_input_asset_id, "field 'btnInputAssetId' and method 'onInputAssetIdClick'");
    target.btnInputAssetId = Utils.castView(view, R.id.btn_input_asset_id, "field 'btnInputAssetId'", Button.class);
    view7f0900d5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputAssetIdClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_retry, "method 'onRetryClick'");
    view7f0900f3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryClick();
      }
    });
  }

  @Override
  public void unbind() {
    AppInitializationActivity target = this.target;
    // Clears the target first, so a second call throws; it then nulls the fields and removes both
    // listeners.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressTextView = null;
    target.progressBar = null;
    target.buttonsLayout = null;
    target.btnInputAssetId = null;

    view7f0900d5.setOnClickListener(null);
    view7f0900d5 = null;
    view7f0900f3.setOnClickListener(null);
    view7f0900f3 = null;
  }
}
