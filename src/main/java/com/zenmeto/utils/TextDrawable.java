package com.zenmeto.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import com.zenmeto.Constant;

import java.util.Arrays;

/**
 * A drawable that fills a circle or a rounded rectangle with one colour and draws a short text
 * centred on it in white bold. It has no intrinsic size, so an ImageView stretches it over the
 * whole view, and the text size follows the drawn bounds.
 *
 * Usage: TextDrawable.builder().buildRound(text, color) or
 * TextDrawable.builder().buildRoundRect(text, color, radiusPx).
 */
public class TextDrawable extends ShapeDrawable {

    /**
     * Never null. A null text is stored as empty, and then only the shape is drawn.
     */
    private final String text;
    private final Paint textPaint;

    private TextDrawable(Shape shape, String text, int color) {
        super(shape);
        this.text = text == null ? "" : text;

        getPaint().setColor(color);
        getPaint().setAntiAlias(true);
        // No intrinsic size (-1, not ShapeDrawable's 0, which an ImageView does not draw).
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.create(Constant.font, Typeface.BOLD));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        // The shape first, then the text over it.
        super.draw(canvas);

        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        if (width <= 0 || height <= 0 || text.length() == 0) {
            return;
        }

        // Half the smaller side, shrunk so that the text keeps within 80% of the width.
        float size = Math.min(width, height) / 2f;
        textPaint.setTextSize(size);
        float textWidth = textPaint.measureText(text);
        if (textWidth > width * 0.8f) {
            // For a 100 px wide drawable the size starts at 50. If the text then measures 100 px,
            // the size becomes 50 * 80 / 100 = 40, about 80 px of text.
            textPaint.setTextSize(size * width * 0.8f / textWidth);
        }

        float x = bounds.left + width / 2f;
        // ascent is negative, so with ascent -30 and descent 8 the baseline sits 11 px below the
        // centre, which centres the glyphs.
        float y = bounds.top + height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // The text has its own paint, so it must get the alpha too to fade with the shape.
        textPaint.setAlpha(alpha);
    }

    public static class Builder {

        private Builder() {
        }

        /** A filled circle (an oval over non-square bounds). */
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(new OvalShape(), text, color);
        }

        /** A filled rectangle whose corners are rounded by radius pixels. */
        public TextDrawable buildRoundRect(String text, int color, int radius) {
            float[] radii = new float[8];
            // Each corner takes an x and a y radius, all set equal. A null inset makes the shape
            // solid.
            Arrays.fill(radii, radius);
            return new TextDrawable(new RoundRectShape(radii, null, null), text, color);
        }
    }
}
