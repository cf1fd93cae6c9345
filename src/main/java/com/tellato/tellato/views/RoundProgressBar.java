/*
 * View that draws a gray ring, a colored arc over it for progress out of max, and optionally the
 * percentage as text in the center. The arc starts at the top and runs clockwise. setProgress
 * clamps its value and requests a redraw that may come from any thread. All sizes follow the
 * view's smaller side.
 */
package com.tellato.tellato.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress ring with its percentage in the middle.
 */
public class RoundProgressBar extends View {
    private static final int RING_COLOR = Color.LTGRAY;
    private static final int PROGRESS_COLOR = Color.rgb(0x2a, 0xb5, 0xc8);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private boolean textVisible = true;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setMax(int max) {
        this.max = max;
    }

    public synchronized void setProgress(int progress) {
        // Clamped to 0..max: with max 100, 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    public void setTextVisible(boolean visible) {
        textVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float ringWidth = Math.min(getWidth(), getHeight()) / 10f;
        // For a 200x200 view the ring width is 20 and the radius 80, so the stroke, centered on
        // the radius, spans 70 to 90 from the center.
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The style is reset on each draw because the text branch leaves the shared paint set to
        // FILL.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(RING_COLOR);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(PROGRESS_COLOR);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        if (textVisible) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(radius / 2);
            // The percent is an integer: progress 1 of max 3 shows 33%. The text is centered by
            // its measured width, with its baseline radius/6 below the center.
            String text = (100 * progress / max) + "%";
            canvas.drawText(text, cx - paint.measureText(text) / 2, cy + radius / 6, paint);
        }
    }
}
