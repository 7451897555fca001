/*
 * Draws a circular progress ring: a full track circle plus an arc that starts at the top and
 * sweeps clockwise over currValue / maxValue of a turn. onSizeChanged records the view size and
 * fits the ring radius to it, and onDraw reads those fields. setCurrValue clamps into 0..maxValue
 * and redraws, while setMaxValue only stores the new maximum for the next draw.
 */
package com.lorvelia.mh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;

public class MProgressBar extends View {
    private Paint paint;

    private int trackColor;
    private int progressColor;

    private int maxValue = 100;
    private int currValue = 30;

    private float radius;
    private float inset;

    private int width;
    private int height;

    private int defaultWidth;
    private int defaultHeight;

    private RectF rect = new RectF();

    public MProgressBar(Context context) {
        this(context, null);
    }

    public MProgressBar(Context context,
                        @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MProgressBar(Context context,
                        @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inset = CommonUtils.dpToPx(context, 1.0F);
        // Starting radius that sets the default size; onSizeChanged replaces it with one fitted to
        // the real bounds.
        radius = CommonUtils.dpToPx(context, 10.0F);

        // The default is a square of the 20dp ring diameter plus the 1dp inset on each side, i.e.
        // 22dp.
        defaultWidth = defaultHeight = (int) (inset * 2 + radius * 2);

        trackColor = getResources().getColor(R.color.white_third);
        progressColor = getResources().getColor(R.color.purple_3);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(CommonUtils.dpToPx(context, 1.0F));
    }

    private int measureDimension(int measureSpec, boolean horizontal) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = horizontal
                ? getPaddingLeft() + getPaddingRight()
                : getPaddingTop() + getPaddingBottom();

        if (mode == MeasureSpec.EXACTLY) {
            // match_parent or exact size
            return size;
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            // 未指定
            return horizontal ? defaultWidth : defaultHeight;
        } else {
            int dimension = padding
                    + (horizontal ? defaultWidth : defaultHeight);
            if (mode == MeasureSpec.AT_MOST) {
                // wrap_content
                return Math.min(dimension, size);
            } else {
                return dimension;
            }
        }
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(trackColor);
        // The track circle is centred in the view and uses the radius fitted in onSizeChanged.
        canvas.drawCircle(width / 2, height / 2, radius,paint);

        paint.setColor(progressColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // For a square view this rect bounds a circle whose radius equals the fitted radius, so
        // the arc lies exactly on the track circle.
        rect.set(inset, inset, width - inset, height - inset);
        // -90 degrees is the top of the ring. The sweep uses integer math, so 30 * 360 / 100 gives
        // 108 degrees and 1 * 360 / 7 truncates to 51.
        canvas.drawArc(rect,
                -90,
                currValue * 360 / maxValue,
                false,
                paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(measureDimension(widthMeasureSpec, true),
                measureDimension(heightMeasureSpec, false));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.width = w;
        this.height = h;

        // The radius fits the shorter side less the inset at both ends: a 100 x 60 px view with a
        // 2 px inset gets (60 - 4) / 2 = 28 px.
        this.radius = (Math.min(width, height) - inset * 2) / 2;
    }

    public void setCurrValue(int value) {
        // The equality test runs before clamping, so an out-of-range value still reaches the
        // clamps below; e.g. -5 while at 0 is clamped back to 0 and still redraws.
        if (currValue == value) return;

        currValue = value;
        if (currValue < 0) {
            currValue = 0;
        }
        if (currValue > maxValue) {
            currValue = maxValue;
        }

        invalidate();
    }

    public void setMaxValue(int maxValue) {
        // currValue is not re-clamped and no redraw is requested here; the new maximum shows at
        // the next draw.
        this.maxValue = maxValue;
    }
}
