/*
 * Adds no behaviour: the three constructors pass straight to AppCompatEditText, so the view
 * inflates from XML with or without a style and can be built in code like the base class.
 */
package com.garbevia.bestring.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text field type in layouts. Callers use only EditText's own members; copy and paste
 * blocking, where wanted, is set up by the callers.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
