/*
 * Connects SelectAssetIdPrefixDialog to its inflated layout and later disconnects it. The
 * constructor looks up each button by id in the source view, stores the nine Button fields on the
 * target, keeps its own reference to each clickable view and attaches a listener that forwards
 * clicks to the matching handler. unbind() reverses this: it clears the target's fields, removes
 * the listeners and drops its own references. It may run only once.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class SelectAssetIdPrefixDialog_ViewBinding implements Unbinder {
  /**
   * Held until unbind(); a null value afterwards marks the bindings as cleared.
   */
  private SelectAssetIdPrefixDialog target;

  /**
   * These view references exist so that unbind() can detach the listeners. btn_back also gets one,
   * even though the target has no field for it.
   */
  private View astro19View;

  private View astro20View;

  private View s6Lite22View;

  private View s6Lite23View;

  private View ymy5gView;

  private View ymy17View;

  private View ymy10View;

  private View wsc22View;

  private View okView;

  private View backView;

  public SelectAssetIdPrefixDialog_ViewBinding(SelectAssetIdPrefixDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the description string names
    // the field and method in that error. castView then checks that the view is a Button. The same
    // find, cast and listen steps repeat for every selection button and for OK.
    view = Utils.findRequiredView(source, R.id.btn_astro19, "field 'btnAstro19' and method 'onAstro19Click'");
    target.btnAstro19 = Utils.castView(view, R.id.btn_astro19, "field 'btnAstro19'", Button.class);
    astro19View = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks on any view that uses it
    // until the main thread has finished with the first one, so a quick double tap runs the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAstro19Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_astro20, "field 'btnAstro20' and method 'onAstro20Click'");
    target.btnAstro20 = Utils.castView(view, R.id.btn_astro20, "field 'btnAstro20'", Button.class);
    astro20View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAstro20Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_s6lite22, "field 'btnS6Lite22' and method 'onS6Lite22Click'");
    target.btnS6Lite22 = Utils.castView(view, R.id.btn_s6lite22, "field 'btnS6Lite22'", Button.class);
    s6Lite22View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onS6Lite22Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_s6lite23, "field 'btnS6Lite23' and method 'onS6Lite23Click'");
    target.btnS6Lite23 = Utils.castView(view, R.id.btn_s6lite23, "field 'btnS6Lite23'", Button.class);
    s6Lite23View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onS6Lite23Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ymy5g, "field 'btnYMY5G' and method 'onYMY5GClick'");
    target.btnYMY5G = Utils.castView(view, R.id.btn_ymy5g, "field 'btnYMY5G'", Button.class);
    ymy5gView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYMY5GClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ymy17, "field 'btnYMY17' and method 'onYMY17lick'");
    target.btnYMY17 = Utils.castView(view, R.id.btn_ymy17, "field 'btnYMY17'", Button.class);
    ymy17View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYMY17lick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ymy10, "field 'btnYMY10' and method 'onYMY10Click'");
    target.btnYMY10 = Utils.castView(view, R.id.btn_ymy10, "field 'btnYMY10'", Button.class);
    ymy10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYMY10Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wsc22, "field 'btnWSC22' and method 'onWSC22Click'");
    target.btnWSC22 = Utils.castView(view, R.id.btn_wsc22, "field 'btnWSC22'", Button.class);
    wsc22View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWSC22Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onOKClick'");
    target.btnOK = Utils.castView(view, R.id.btn_ok, "field 'btnOK'", Button.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    // Back is bound by method only, so it is found but not cast, and no target field is set.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  /**
   * The target reference is cleared before anything else, so a second call fails at once with
   * IllegalStateException instead of reaching views that are already nulled below.
   */
  @Override
  public void unbind() {
    SelectAssetIdPrefixDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnAstro19 = null;
    target.btnAstro20 = null;
    target.btnS6Lite22 = null;
    target.btnS6Lite23 = null;
    target.btnYMY5G = null;
    target.btnYMY17 = null;
    target.btnYMY10 = null;
    target.btnWSC22 = null;
    target.btnOK = null;

    // Removing each listener stops a late click from calling into a target whose Button fields are
    // now null; the reference is then dropped.
    astro19View.setOnClickListener(null);
    astro19View = null;
    astro20View.setOnClickListener(null);
    astro20View = null;
    s6Lite22View.setOnClickListener(null);
    s6Lite22View = null;
    s6Lite23View.setOnClickListener(null);
    s6Lite23View = null;
    ymy5gView.setOnClickListener(null);
    ymy5gView = null;
    ymy17View.setOnClickListener(null);
    ymy17View = null;
    ymy10View.setOnClickListener(null);
    ymy10View = null;
    wsc22View.setOnClickListener(null);
    wsc22View = null;
    okView.setOnClickListener(null);
    okView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
