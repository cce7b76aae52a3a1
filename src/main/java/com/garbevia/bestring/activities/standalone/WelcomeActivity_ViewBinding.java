/*
 * Connects WelcomeActivity's two view fields and three button handlers to the views under a root
 * view, and undoes that in unbind. The to-go and dine-in buttons get debouncing click listeners.
 * The exit button gets a long-click listener instead, matching its OnLongClick annotation. The
 * three buttons are kept in private fields so unbind can detach the same kind of listener it set.
 * unbind throws if it is called a second time.
 */
package com.garbevia.bestring.activities.standalone;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

@SuppressWarnings("ConstantConditions")
public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  private View view2131296525;

  private View view2131296444;

  private View view2131296452;

  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the id is missing or has the wrong type, instead of leaving the field
    // null.
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", LinearLayout.class);
    target.welcomeMessageView = Utils.findRequiredViewAsType(source, R.id.welcome_message, "field 'welcomeMessageView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_to_go, "method 'onToGoClick'");
    view2131296525 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToGoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_dine_in, "method 'onDineInClick'");
    view2131296444 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDineInClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_exit, "method 'onExitClick'");
    view2131296452 = view;
    // A plain long-click listener with no debouncing; returning true marks the long press as
    // consumed, so no ordinary click follows it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        target.onExitClick();
        return true;
      }
    });
  }

  @Override
  public void unbind() {
    WelcomeActivity target = this.target;
    // Throws before clearing anything, so a second unbind cannot run on bindings that are already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLayout = null;
    target.welcomeMessageView = null;

    view2131296525.setOnClickListener(null);
    view2131296525 = null;
    view2131296444.setOnClickListener(null);
    view2131296444 = null;
    // Clears the long-click listener because that is the one set on this view; clearing a click
    // listener here would leave the exit handler attached.
    view2131296452.setOnLongClickListener(null);
    view2131296452 = null;
  }
}
