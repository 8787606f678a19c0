// Stand-in for the ProgressWheel widget (com.todddavies.components.progressbar): a small
// replacement, not the widget's own code. It draws a rim and a spinning bar; the setters take
// effect when a() is called.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private static final int RIM_COLOR = 0xFFCCCCCC;
    private static final int STEP_DEGREES = 6;
    private static final int FRAME_MS = 20;

    private int barColor = 0xFF0099CC;
    private int barWidth = 20;
    private int barLength = 400;
    private int rimWidth = 2;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();
    private boolean spinning;
    private int angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        a();
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    /** Length of the bar in degrees; 360 or more draws a full ring. */
    public void setBarLength(int barLength) {
        this.barLength = barLength;
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
    }

    /** Applies the colour and widths set since the last call and redraws. */
    public void a() {
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(barWidth);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(RIM_COLOR);
        rimPaint.setStrokeWidth(rimWidth);
        invalidate();
    }

    /** Starts the spin. */
    public void b() {
        spinning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = (Math.min(width, height) - Math.max(barWidth, rimWidth)) / 2f;
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        circle.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawArc(circle, 0, 360, false, rimPaint);
        canvas.drawArc(circle, angle - 90, Math.min(barLength, 360), false, barPaint);
        if (spinning) {
            angle = (angle + STEP_DEGREES) % 360;
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
