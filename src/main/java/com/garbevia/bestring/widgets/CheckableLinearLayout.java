/*
 * Keeps a checked flag and exposes it as the state_checked drawable state: setChecked calls
 * refreshDrawableState, which makes the framework call onCreateDrawableState again, where the
 * state is added.
 */
package com.garbevia.bestring.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * Row root for lists in a choice mode. The list pushes the checked state into the row, and the
 * state_checked drawable state lets a selector background show the selected rows.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    /**
     * Merged into the base state only while checked.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value skips the drawable refresh.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        // Goes through setChecked so the drawables refresh too.
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One slot more is asked for, so mergeDrawableStates has room for state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
