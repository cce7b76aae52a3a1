/*
 * onTouchEvent adds each gesture to one Path: down starts a subpath, move and up pass the batched
 * and current points to lineTo, which bends the path through quadratic curves. onDraw strokes the
 * path; clear resets it and the empty flag.
 */
package com.garbevia.bestring.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drawing surface for the customer's signature. It draws what the finger traces and hands the
 * result on as a bitmap of the whole view, background included.
 */
public class SignatureView extends View {

    private static final float STROKE_WIDTH = 5f;

    private final Path path = new Path();
    private final Paint paint = new Paint();
    /**
     * Last point taken; the control point of the next curve.
     */
    private float lastX;
    private float lastY;
    /**
     * Set only by a move or up, so a touch down alone still counts as empty.
     */
    private boolean empty = true;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // getAction is compared whole, so a second finger's pointer actions fall to default and
        // are not consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                // Returning true on down is what lets the view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The points batched since the last event keep fast strokes smooth.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                lineTo(x, y);
                empty = false;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    private void lineTo(float x, float y) {
        // A tap without movement still leaves a dot.
        if (x == lastX && y == lastY) {
            // A 0.1px segment gives the round cap something to draw.
            path.lineTo(x + 0.1f, y);
        } else {
            // The curve runs from the previous midpoint, bent by the last point, to the new
            // midpoint; e.g. last (0,0), new (10,4) ends at (5,2).
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        }
        lastX = x;
        lastY = y;
    }

    public Bitmap getBitmap() {
        int width = getWidth();
        int height = getHeight();
        // Before layout the size comes from the layout params.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (width <= 0 && params != null) {
            width = params.width;
        }
        if (height <= 0 && params != null) {
            height = params.height;
        }
        // Math.max(1, ...) keeps createBitmap from throwing on 0; MATCH_PARENT and WRAP_CONTENT
        // params are negative and end up 1 too.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void clear() {
        path.reset();
        empty = true;
        invalidate();
    }
}
