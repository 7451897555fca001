/*
 * Draws a two-state switch: a translucent rounded track with a white circular thumb carrying a
 * smaller coloured dot, at the left end when unchecked and the right end when checked. measureSize
 * picks a size per axis, defaulting to a 60×32 dp track. onSizeChanged caches the laid-out size,
 * and onDraw derives every shape from it. A click does not flip the state; it reports the opposite
 * of the current state to the OnToggleClickListener, and the drawing changes only when setChecked
 * is called.
 */
package com.lorvelia.mh.widget.toggle;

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
 * 切换按钮控件
 */

public class CommonToggleView extends View implements View.OnClickListener {

    private RectF trackRect = new RectF();
    /**
     * Receives click reports; while null, clicks do nothing.
     */
    private OnToggleClickListener checkedListener;

    /**
     * 是否为选中状态，默认未选中
     */
    private boolean checked = false;

    /**
     * Last size from onSizeChanged, read by onDraw; both are 0 before the first layout.
     */
    private int width, height;
    /**
     * One dp in pixels, used as the inset on every side of the track.
     */
    private float density;

    /**
     * Track样式
     */
    private int trackWidth, trackHeight;
    private int uncheckedTrackColor, checkedTrackColor;

    /**
     * 滑块样式
     */
    private int thumbColor, uncheckedThumbColor, checkedThumbColor;

    private Paint paint;

    public CommonToggleView(Context context) {
        this(context, null);
    }

    public CommonToggleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonToggleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The view listens to its own clicks; an outside setOnClickListener call replaces this and
        // stops OnToggleClickListener reports.
        setOnClickListener(this);

        density = CommonUtils.dpToPx(context, 1);
        trackWidth = CommonUtils.dpToPx(context, 60);
        trackHeight = CommonUtils.dpToPx(context, 32);
        // ANDing with 0x33FFFFFF keeps grey_3's RGB and caps its alpha at 0x33 (0x66 for checked),
        // so an opaque grey becomes about 20% (40%) opaque.
        uncheckedTrackColor = getResources().getColor(R.color.grey_3) & 0x33FFFFFF;
        checkedTrackColor = getResources().getColor(R.color.grey_3) & 0x66FFFFFF;

        thumbColor = getResources().getColor(R.color.white);
        uncheckedThumbColor = getResources().getColor(R.color.grey_1);
        checkedThumbColor = getResources().getColor(R.color.purple_3);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size set by super; each axis comes from measureSize.
        setMeasuredDimension(measureSize(widthMeasureSpec, true), measureSize(heightMeasureSpec, false));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制轨道
        paint.setColor(checked ? checkedTrackColor : uncheckedTrackColor);
        trackRect.set(density, density, width - density, height - density);
        // A corner radius of half the inset height makes both track ends semicircular.
        canvas.drawRoundRect(trackRect, height / 2 - density, height / 2 - density, paint);

        // 绘制滑块
        float thumbRadius = (height - 2 * density) / 3;
        float thumbCenterRadius = thumbRadius * 3 / 10;
        // With density 3 and height 96, the inner height is 90, giving thumb radius 30, dot radius
        // 9 and margin 15; diameter 60 plus two margins of 15 fills the 90 exactly, so the gaps
        // above and below are equal.
        float thumbMargin = (height - 2 * density) / 6;
        float thumbX;
        if (checked) {
            // Right end: with width 180 the centre x is 180 − 3 − 15 − 30 = 132.
            thumbX = width - density - thumbMargin - thumbRadius;
        } else {
            // Left end: 3 + 15 + 30 = 48, mirroring the checked position.
            thumbX = density + thumbMargin + thumbRadius;
        }
        float thumbY = height / 2;

        paint.setColor(thumbColor);
        // The white disc is drawn first and the state-coloured dot over it; in the reverse order
        // the disc would hide the dot.
        canvas.drawCircle(thumbX, thumbY, thumbRadius, paint);

        paint.setColor(checked ? checkedThumbColor : uncheckedThumbColor);
        canvas.drawCircle(thumbX, thumbY, thumbCenterRadius, paint);
    }

    /**
     * EXACTLY returns the spec size, UNSPECIFIED the bare track size, and AT_MOST the track plus
     * padding capped at the spec size. For example, AT_MOST 150 px with a 180 px track and no
     * padding gives 150.
     */
    private int measureSize(int measureSpec, boolean isWidth) {
        // 模式
        int mode = MeasureSpec.getMode(measureSpec);
        // 值
        int size = MeasureSpec.getSize(measureSpec);

        int padding;
        if (isWidth) {
            padding = getPaddingLeft() + getPaddingRight();
        } else {
            padding = getPaddingTop() + getPaddingBottom();
        }

        if (mode == MeasureSpec.EXACTLY) {
            return size;
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            if (isWidth) {
                return trackWidth;
            } else {
                return trackHeight;
            }
        } else {
            int result;
            if (isWidth) {
                result = padding + trackWidth;
            } else {
                result = padding + trackHeight;
            }
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
            return result;
        }
    }

    @Override
    public void onClick(View v) {
        // 配合View.OnClickListener，只有使用setOnClickListener方法才能执行
        if (checkedListener != null) {
            // Passes the state the toggle would take after this click; checked itself stays
            // unchanged until setChecked.
            checkedListener.onToggleClick(this, !checked);
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null stops reports.
     */
    public void setOnClickCheckedListener(OnToggleClickListener listener) {
        this.checkedListener = listener;
    }

    /**
     * 开关状态
     * @param checked 是否为选中状态
     */
    public void setChecked(boolean checked) {
        // An equal state returns without invalidate, so repeated calls cause no redraw.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
    }

}
