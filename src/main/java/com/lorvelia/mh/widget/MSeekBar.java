/*
 * Draws a horizontal slider: a thin track, a thicker rounded progress bar from the track start to
 * the thumb, and a two-circle thumb on top. The thumb position thumbX is shared state.
 * onSizeChanged and setCurrValue derive it from currValue, while touch handling goes the other way
 * through moveThumb, turning a finger x into currValue. The drag listener hears each touch-driven
 * move with finished false and the finger lift with finished true; setCurrValue does not call it.
 */
package com.lorvelia.mh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;

public class MSeekBar extends View {
    private Paint paint;

    private int trackColor;
    private int progressColor;
    private int thumbColor;
    private int thumbInnerColor;

    private int maxValue = 100;
    private int currValue = 40;

    private float trackHeight;
    private float progressHeight;
    private float thumbRadius;
    private float thumbInnerRadius;

    /**
     * Gap in px between each view edge and the thumb at its extreme; the local variable of the
     * same name in measureDimension holds the view's own padding instead.
     */
    private int padding;

    private OnDragListener dragListener;

    private int width;
    private int height;

    /**
     * Distance the thumb centre can travel, from padding + thumbRadius to width - padding -
     * thumbRadius; set in onSizeChanged.
     */
    private float trackLength;
    private float thumbX;

    private boolean dragging = false;

    private RectF rect = new RectF();

    private int defaultWidth;
    private int defaultHeight;

    public MSeekBar(Context context) {
        this(context, null);
    }

    public MSeekBar(Context context,
                    @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSeekBar(Context context,
                    @Nullable AttributeSet attrs,
                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        trackHeight = CommonUtils.dpToPx(context, 1.0F);
        progressHeight = CommonUtils.dpToPx(context, 5.0F);
        thumbRadius = CommonUtils.dpToPx(context, 10.0F);
        thumbInnerRadius = CommonUtils.dpToPx(context, 3.0F);

        padding = CommonUtils.dpToPx(context, 1.0F);

        defaultWidth = CommonUtils.dpToPx(context, 300.0F);
        // The default height just fits the 20dp thumb diameter plus the edge gap above and below.
        defaultHeight = (int) (padding * 2 + thumbRadius * 2);

        trackColor = getResources().getColor(R.color.white_third);
        progressColor = getResources().getColor(R.color.purple_3);
        thumbColor = getResources().getColor(R.color.white);
        thumbInnerColor = getResources().getColor(R.color.purple_3);

        // Each color falls back to its resource value when the layout leaves the attribute out;
        // the indices 0, 1 and 2 select entries of the MSeekBar styleable, and the track color has
        // no attribute here.
        TypedArray ta = context.obtainStyledAttributes(
                attrs,
                R.styleable.MSeekBar,
                defStyleAttr,
                0);
        progressColor = ta.getColor(0,
                progressColor);
        thumbColor = ta.getColor(2,
                thumbColor);
        thumbInnerColor = ta.getColor(1,
                thumbInnerColor);
        // The TypedArray is recycled right after the reads, so it must not be used afterwards.
        ta.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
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

    /**
     * Clamps the finger x to the track ends, then maps it linearly to a value. With padding 2,
     * thumbRadius 20 and width 300, trackLength is 256, and x = 150 gives round((150 - 22) / 256 *
     * 100) = 50.
     */
    private void moveThumb(float x) {
        thumbX = x;
        if (thumbX < this.padding + thumbRadius)
            thumbX = this.padding + thumbRadius;
        if (thumbX > width - padding - thumbRadius)
            thumbX = width - padding - thumbRadius;

        currValue =
                Math.round((thumbX - padding - thumbRadius) / trackLength * maxValue);
        invalidate();

        // The listener fires on each move, even when the rounded value has not changed.
        if (dragListener != null) {
            dragListener.onDrag(currValue, maxValue, false);
        }
    }

    /**
     * Uses the same bounds as the clamps in moveThumb.
     */
    private boolean isInTrack(float x) {
        return x >= padding + thumbRadius && x <= width - padding - thumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw track
        rect.set(padding + thumbRadius,
                (height - trackHeight) / 2,
                width - padding - thumbRadius,
                (height + trackHeight) / 2);
        // The track is a thin band, centred vertically, that spans the full thumb travel.
        paint.setColor(trackColor);
        canvas.drawRect(rect, paint);

        // draw progress
        rect.set(padding + thumbRadius,
                (height - progressHeight) / 2,
                thumbX,
                (height + progressHeight) / 2);
        paint.setColor(progressColor);
        // The progress bar ends at the thumb centre, so its width is zero at value 0; a corner
        // radius of half its height rounds both ends.
        canvas.drawRoundRect(rect, progressHeight / 2, progressHeight / 2, paint);

        // draw thumb
        paint.setColor(thumbColor);
        // The thumb is drawn after the bars so it covers their ends, and the inner dot is drawn on
        // top of it.
        canvas.drawCircle(thumbX, height / 2, thumbRadius, paint);
        paint.setColor(thumbInnerColor);
        canvas.drawCircle(thumbX, height / 2, thumbInnerRadius, paint);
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

        // Both values are recomputed from currValue, so a resize keeps the current value rather
        // than the pixel position; e.g. the default 40 puts the thumb 40% of the way along the
        // track.
        this.trackLength = width - padding * 2 - thumbRadius * 2;
        this.thumbX = padding + thumbRadius + currValue * trackLength / maxValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveThumb(event.getX());
                // Stops a scrolling parent from taking over the gesture once the finger is down on
                // the bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move outside the track is consumed but ignored, so the thumb stays where the
                // last in-track move left it instead of pinning to the end.
                if (isInTrack(event.getX())) {
                    moveThumb(event.getX());
                } else {
                    // too left or right
                    return true;
                }
                break;
            // The lift reports the current value again with finished true; the thumb does not move
            // on lift.
            case MotionEvent.ACTION_UP:
                if (dragListener != null) {
                    dragListener.onDrag(currValue, maxValue, true);
                }
                break;
            // Other actions, cancel included, send no callback.
            default:
                break;
        }

        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Positions the thumb from a clamped value without calling the listener. Before the first
     * layout trackLength is 0, and onSizeChanged later recomputes thumbX from the stored value.
     */
    public void setCurrValue(int value) {
        if (currValue == value) return;

        currValue = value;
        if (currValue < 0) {
            currValue = 0;
        }
        if (currValue > maxValue) {
            currValue = maxValue;
        }

        thumbX = padding + thumbRadius + currValue * trackLength / maxValue;

        invalidate();
    }

    public void setMaxValue(int maxValue) {
        // The thumb is not moved and no redraw is requested; the new maximum applies at the next
        // touch, setCurrValue call or resize.
        this.maxValue = maxValue;
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public interface OnDragListener {
        /**
         * 拖动中的回调
         *
         * @param progress 当前值
         * @param max      最大值
         * @param finished 是否拖动结束
         */
        void onDrag(int progress, int max, boolean finished);
    }
}
