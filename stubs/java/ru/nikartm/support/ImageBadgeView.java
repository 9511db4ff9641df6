/*
 * Stand-in for the ImageBadgeView library, which no package registry here serves. An ImageView
 * that draws a count badge in one of its corners (0 top left, 1 top right, 2 bottom left,
 * 3 bottom right). A count of 0 or less shows no badge; a count above the maximum shows
 * "max+". Each setter returns the view so that calls can be chained.
 */
package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageBadgeView extends ImageView {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int value;
    private int maxValue = 99;
    private boolean ovalAfterFirst;
    private boolean showCounter = true;
    private int position = 1;
    private float padding;

    public ImageBadgeView(Context context, AttributeSet attrs) {
        // The attrs go only to ImageView, so the badge's XML attributes are ignored here, unlike
        // the library, which reads them in its constructor.
        super(context, attrs);
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setBadgeTextSize(10);
        setBadgePadding(4);
    }

    public ImageBadgeView setBadgeValue(int value) {
        this.value = value;
        invalidate();
        return this;
    }

    /**
     * Widens the badge into an oval once the count has more than one digit.
     */
    public ImageBadgeView setBadgeOvalAfterFirst(boolean ovalAfterFirst) {
        this.ovalAfterFirst = ovalAfterFirst;
        invalidate();
        return this;
    }

    /**
     * Size in sp.
     */
    public ImageBadgeView setBadgeTextSize(float size) {
        textPaint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
        invalidate();
        return this;
    }

    public ImageBadgeView setMaxBadgeValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
        return this;
    }

    public ImageBadgeView setBadgeTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
        return this;
    }

    public ImageBadgeView setBadgeColor(int color) {
        badgePaint.setColor(color);
        invalidate();
        return this;
    }

    public ImageBadgeView setBadgePosition(int position) {
        this.position = position;
        invalidate();
        return this;
    }

    public ImageBadgeView setBadgeTextStyle(int style) {
        textPaint.setTypeface(Typeface.defaultFromStyle(style));
        invalidate();
        return this;
    }

    /**
     * Without the counter the badge is a plain dot.
     */
    public ImageBadgeView setShowCounter(boolean showCounter) {
        this.showCounter = showCounter;
        invalidate();
        return this;
    }

    /**
     * Space in dp between the count and the badge's edge.
     */
    public ImageBadgeView setBadgePadding(int padding) {
        this.padding = padding * getResources().getDisplayMetrics().density;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (value <= 0) return;
        String text = showCounter ? (value > maxValue ? maxValue + "+" : String.valueOf(value)) : "";
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float height = metrics.descent - metrics.ascent + padding;
        float width = (ovalAfterFirst && text.length() > 1) ? Math.max(height, textPaint.measureText(text) + padding) : height;
        float left = position % 2 == 1 ? getWidth() - width : 0;
        float top = position >= 2 ? getHeight() - height : 0;
        RectF badge = new RectF(left, top, left + width, top + height);
        canvas.drawRoundRect(badge, height / 2, height / 2, badgePaint);
        canvas.drawText(text, badge.centerX(), badge.centerY() - (metrics.ascent + metrics.descent) / 2, textPaint);
    }
}
