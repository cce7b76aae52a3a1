/*
 * onTextChanged and onSizeChanged both call resizeText, which lays the text out with StaticLayout
 * at falling sizes, using the view's own line spacing and font padding, until its height fits the
 * box, then applies that size in pixels.
 */
package com.garbevia.bestring.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shrinks its text size, down to a minimum, until the whole text fits its bounds.
 * Used for the order note button, whose text is the user's note and can be long.
 */
public class AutoResizeTextView extends AppCompatTextView {

    /**
     * In sp; turned into pixels once, in the constructor.
     */
    private static final float MIN_TEXT_SIZE_SP = 10;

    /**
     * Pixel size from the layout, never lowered, so each resize starts over from it and shorter
     * text grows back.
     */
    private float maxTextSize;
    private float minTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The size from the layout is the largest one used.
        maxTextSize = getTextSize();
        // Math.min keeps the floor at or below the start size, so text set smaller than 10sp is
        // left as is.
        minTextSize = Math.min(maxTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Equal bounds would give the same result, so the layout work is skipped.
        if (w != oldw || h != oldh) {
            resizeText(w, h);
        }
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        // Compound padding covers drawables as well as padding, the box the text wraps in.
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Called from the super constructor before the sizes are known, and before layout.
        if (maxTextSize <= 0 || availableWidth <= 0 || availableHeight <= 0 || text == null || text.length() == 0) {
            return;
        }

        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Example: start 24px, floor 15px, text fitting at 18px: tries 24, 23 ... 18 and stops; if
        // nothing above 15 fits, the loop ends at 15 untested.
        while (size > minTextSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(text, paint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            if (layout.getHeight() <= availableHeight) {
                break;
            }
            // Math.max lands on the floor after a fractional step, e.g. 15.5 goes to 15, not 14.5.
            size = Math.max(minTextSize, size - 1);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
