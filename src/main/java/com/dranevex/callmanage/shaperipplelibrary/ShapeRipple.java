/*
 * Draws three filled, growing rings that fade out, repeating every 1500 ms after startRipple.
 * startTime both marks the ripple as running and sets its phase. Each frame requests the next, so
 * drawing goes on until stopRipple sets startTime back to -1.
 */
package com.dranevex.callmanage.shaperipplelibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circles that grow from the centre and fade, in the ripple colour, while the ripple is started.
 */
public class ShapeRipple extends View {

    /**
     * The rings are spaced a third of PERIOD apart (500 ms).
     */
    private static final int RINGS = 3;
    private static final long PERIOD = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means stopped; any time of 0 or more means the ripple is running.
     */
    private long startTime = -1;

    public ShapeRipple(Context context) {
        this(context, null);
    }

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setRippleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void startRipple() {
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stopRipple() {
        startTime = -1;
        invalidate();
    }

    private boolean isRippleStarted() {
        return startTime >= 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isRippleStarted()) {
            return;
        }
        // The rings reach half the smaller side, so they stay inside the view.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        long elapsed = System.currentTimeMillis() - startTime;
        // The per-ring alpha scales the colour's own alpha, which is saved here and restored after
        // the loop.
        int alpha = paint.getAlpha();
        for (int i = 0; i < RINGS; i++) {
            // With elapsed 1000, ring 1 gives (1000+500)%1500 = 0, fraction 0, and ring 2 gives
            // 2000%1500 = 500, fraction 1/3: radius a third of the maximum at two thirds of the
            // alpha.
            float fraction = ((elapsed + i * PERIOD / RINGS) % PERIOD) / (float) PERIOD;
            paint.setAlpha((int) (alpha * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
        paint.setAlpha(alpha);
        postInvalidateOnAnimation();
    }
}
