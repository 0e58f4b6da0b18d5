/*
 * Draws a progress ring sized to the padded content area: a light grey full circle with a
 * round-capped arc over it. Callers set max and progress, and each setter requests a redraw.
 * onDraw then works out the stroke width and bounds again from the current view size on every pass
 * instead of caching them.
 */
package com.zenmeto.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zenmeto.R;

/**
 * The timer ring of activity_view_task: a grey ring with an arc in colorPrimary drawn clockwise
 * from the top, filled to progress / max.
 */
public class CircularProgressBarMain extends View {

    /**
     * Both start as an empty ring. onDraw treats a max of zero or below as nothing to fill.
     */
    private int max = 100;
    private int progress = 0;

    /**
     * The paints and the oval are created once and reused on every draw. Only the stroke widths
     * and the oval's bounds change per pass.
     */
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircularProgressBarMain(Context context) {
        super(context);
        init(context);
    }

    public CircularProgressBarMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.LTGRAY);

        progressPaint.setStyle(Paint.Style.STROKE);
        // Round caps make both ends of the arc round, so each end reaches half a stroke past the
        // exact sweep angle.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void setMax(int max) {
        this.max = max;
        // There is no range check here. onDraw caps progress at max and draws nothing for zero or
        // less.
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Gives the side of the largest square inside the padding. For example, 200 x 120 with 10
        // px padding all round gives min(180, 100) = 100.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // The ring is a tenth of the view's size wide, drawn inside the view.
        float stroke = size / 10f;
        backgroundPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);

        // Centres that square in the padded area. In the example, left = 10 + (180 - 100) / 2 = 50
        // and top = 10 + 0 = 10.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // The oval is inset by half the stroke because a stroke is centred on its path. Without
        // the inset, the outer half of the ring would be clipped at the edges.
        oval.set(left + stroke / 2f, top + stroke / 2f, left + size - stroke / 2f, top + size - stroke / 2f);

        canvas.drawOval(oval, backgroundPaint);

        if (max > 0 && progress > 0) {
            // Progress above max is capped at a full circle. For example, progress 30 of max 120
            // gives 90 degrees, and the start angle of -90 puts the arc's start at twelve o'clock.
            float sweep = 360f * Math.min(progress, max) / max;
            canvas.drawArc(oval, -90f, sweep, false, progressPaint);
        }
    }
}
