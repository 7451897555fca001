/*
 * Draws a horizontal duration gauge: a faint track across the view, a filled rounded bar whose
 * length is progress out of 480, and, unless hidden, an outlined rounded box marking a target span
 * on the same scale. setStage sets the progress, picks the span and bar colour by stage, and
 * redraws. onSizeChanged caches the size that onDraw scales against.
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

/**
 * 描述：睡眠状态达标
 */
public class SleepStandardView extends View {

    private Paint barPaint;
    private Paint markerPaint;
    private Paint trackPaint;

    private int muteColor;
    private int deepColor;
    private int midColor;
    private int lightColor;

    private int barColor;
    private int markerColor;
    private int trackColor;

    private int barHeight;
    private int markerHeight;
    private int margin;

    private int progress;
    private boolean showRange;
    private int rangeStart;
    private int rangeEnd;

    private RectF rect;
    private int width;
    private int height;
    private int defaultWidth;
    private int defaultHeight;

    public SleepStandardView(Context context) {
        this(context, null);
    }

    public SleepStandardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepStandardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rect = new RectF();
        showRange = true;
        rangeStart = 60;
        rangeEnd = 180;
        barHeight = CommonUtils.dpToPx(context, 5f);
        markerHeight = CommonUtils.dpToPx(context, 15f);
        margin = CommonUtils.dpToPx(context, 1f);

        deepColor = getResources().getColor(R.color.purple_4);
        midColor = getResources().getColor(R.color.purple_3);
        lightColor = getResources().getColor(R.color.purple_2);
        muteColor = getResources().getColor(R.color.grey_3);

        barColor = deepColor;
        markerColor = getResources().getColor(R.color.green_light);
        // ANDing white with 0x4cffffff keeps the RGB and sets alpha to 0x4c, about 30 percent
        // opacity.
        trackColor = getResources().getColor(R.color.white) & 0x4cffffff;
        // The default size adds one margin on each side, matching the inset onDraw leaves at both
        // ends.
        defaultWidth = CommonUtils.dpToPx(context, 150f) + margin * 2;
        defaultHeight = CommonUtils.dpToPx(context, 15f) + margin * 2;

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(trackColor);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(CommonUtils.dpToPx(context, 1.5f));
        markerPaint.setColor(markerColor);
    }

    /**
     * EXACTLY returns the given size, and UNSPECIFIED returns the default without padding. Other
     * modes use the default plus padding, capped at the given size under AT_MOST; e.g. a 152 px
     * default plus 20 px padding with AT_MOST 100 gives 100.
     */
    private int measureDimension(int measureSpec, boolean isHorizontal) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding;
        if (isHorizontal) {
            padding = getPaddingLeft() + getPaddingRight();
        } else {
            padding = getPaddingTop() + getPaddingBottom();
        }
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            return isHorizontal ? defaultWidth : defaultHeight;
        } else {
            padding += isHorizontal ? defaultWidth : defaultHeight;
            if (mode == MeasureSpec.AT_MOST) {
                return Math.min(padding, size);
            } else {
                return padding;
            }
        }
    }

    // stage 为 0、1、2 时显示对应的达标区间，为 3 时不显示
    public void setStage(int duration, int stage) {
        // Stage 3 keeps the previous span and only mutes the bar colour. Stages 0 and 2 share the
        // 60 to 180 span and differ only in colour. Any other stage shows the range but changes
        // neither span nor colour.
        progress = duration;
        showRange = stage != 3;
        switch (stage) {
            case 3: {
                barColor = muteColor;
            }
            break;
            case 0: {
                rangeStart = 60;
                rangeEnd = 180;
                barColor = deepColor;
            }
            break;
            case 1: {
                rangeStart = 180;
                rangeEnd = 300;
                barColor = midColor;
            }
            break;
            case 2: {
                rangeStart = 60;
                rangeEnd = 180;
                barColor = lightColor;
            }
            break;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(margin, height / 2, width - margin, height / 2, trackPaint);
        // Zero or negative progress draws only the track.
        if (0 < progress) {
            // All integer maths: with width 300 and margin 3 the usable length is 294, so progress
            // 240 ends the bar at 3 + 240 * 294 / 480 = 150. Progress is not clamped, so values
            // above 480 reach past the right margin.
            rect.set(margin, height / 2 - barHeight / 2, margin + progress * (width - margin * 2) / (8 * 60), height / 2 + barHeight / 2);
            barPaint.setColor(barColor);
            canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, barPaint);
        }
        if (!showRange) {
            return;
        }
        // On the same scale, the default 60 to 180 span runs from one eighth to three eighths of
        // the usable length.
        rect.set(margin + rangeStart * (width - margin * 2) / (8 * 60), height / 2 - markerHeight / 2, margin + rangeEnd * (width - margin * 2) / (8 * 60), height / 2 + markerHeight / 2);
        canvas.drawRoundRect(rect, markerHeight / 2, markerHeight / 2, markerPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The sizes set by super.onMeasure are replaced at once by the custom ones.
        setMeasuredDimension(measureDimension(widthMeasureSpec, true), measureDimension(heightMeasureSpec, false));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }
}
