/*
 * Draws a °C/°F selector: a translucent rounded track holding both unit labels at fixed positions,
 * with a white pill behind the left label when unchecked and the right label when checked. The
 * label over the pill gets the accent colour and the other one grey. A click only reports the
 * requested state to the OnToggleClickListener; setChecked stores the state and triggers the
 * redraw that moves the pill. onSizeChanged caches the size, and onDraw computes every shape from
 * it.
 */
package com.lorvelia.mh.widget.toggle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;

/**
 * 温度切换按钮控件
 */

public class TemperatureToggleView extends View implements View.OnClickListener {

    /**
     * 是否为选中状态，默认未选中
     */
    private boolean checked = false;

    /**
     * Laid-out size from onSizeChanged; 0 until the first layout.
     */
    private int width, height;
    /**
     * One dp in pixels, used to inset the track from the view edges.
     */
    private float density;

    /**
     * Track样式
     * trackWidth 轨道宽度
     * trackHeight 轨道高度
     */
    private int trackWidth, trackHeight;
    private int uncheckedTrackColor, checkedTrackColor;
    /**
     * Shared rectangle: onDraw sets it to the track and then overwrites it with the pill bounds,
     * so the track has to be drawn before it is reused.
     */
    private RectF trackRect = new RectF();
    private Paint paint;

    /**
     * 滑块颜色
     */
    private int thumbColor, unselectedTextColor, selectedTextColor;
    private TextPaint textPaint;

    /**
     * 切换按钮点击响应接口
     */
    private OnToggleClickListener checkedListener;

    public TemperatureToggleView(Context context) {
        this(context, null);
    }

    public TemperatureToggleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemperatureToggleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Self-registered click handler; an outside setOnClickListener call replaces it.
        setOnClickListener(this);

        density = CommonUtils.dpToPx(context, 1);
        trackWidth = CommonUtils.dpToPx(context, 67);
        trackHeight = CommonUtils.dpToPx(context, 32);
        // Alpha is ANDed with 0x4C when unchecked and 0x19 when checked, so the checked track is
        // more transparent, the reverse of CommonToggleView.
        uncheckedTrackColor = getResources().getColor(R.color.grey_3) & 0x4CFFFFFF;
        checkedTrackColor = getResources().getColor(R.color.grey_3) & 0x19FFFFFF;

        thumbColor = getResources().getColor(R.color.white);
        unselectedTextColor = getResources().getColor(R.color.grey_2);
        selectedTextColor = getResources().getColor(R.color.purple_3);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        // FAKE_BOLD synthesises bold for any typeface. CENTER alignment makes the x given to
        // drawText the label's centre, which is placed at the pill centres.
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CommonUtils.spToPx(context, 12));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
        canvas.drawRoundRect(trackRect, height / 2 - density, height / 2 - density, paint);

        // With density 3 and height 96, the inner height is 90, giving a pill 60 high and 75 wide
        // with margin 15, spanning y 18 to 78.
        float thumbRectHeight = (height - 2 * density) * 2 / 3;
        float thumbRectWidth = thumbRectHeight * 5 / 4;
        float thumbRectMargin = (height - 2 * density) / 6;
        if (checked) {
            // Checked: the pill sits at the right end, and with width 201 it spans x 108 to 183.
            trackRect.set(width - density - thumbRectMargin - thumbRectWidth, height / 2 - thumbRectHeight / 2,
                    width - density - thumbRectMargin, height / 2 + thumbRectHeight /2);
        } else {
            // Unchecked: the pill spans x 18 to 93 at the left end.
            trackRect.set(density + thumbRectMargin, height / 2 - thumbRectHeight / 2,
                    density + thumbRectMargin + thumbRectWidth, height / 2 + thumbRectHeight /2);
        }

        paint.setColor(thumbColor);
        // A corner radius of half the pill height rounds its short ends fully.
        canvas.drawRoundRect(trackRect, thumbRectHeight / 2, thumbRectHeight / 2, paint);

        // Unchecked means °C is selected, so the label under the pill gets the accent colour; the
        // colours swap when checked.
        textPaint.setColor(checked ? unselectedTextColor : selectedTextColor);
        // °C is always centred on the unchecked pill position (x 55.5 in the example), so the pill
        // slides behind fixed labels rather than carrying text.
        canvas.drawText("°C", density + thumbRectMargin + thumbRectWidth / 2,
                CommonUtils.getTextBaseline(textPaint, height / 2 + thumbRectHeight / 2, thumbRectHeight), textPaint);
        textPaint.setColor(checked ? selectedTextColor : unselectedTextColor);
        // °F is centred on the checked pill position (x 145.5 for width 201). Both labels get one
        // baseline, computed from the pill's bottom edge and height.
        canvas.drawText("°F", width - density - thumbRectMargin - thumbRectWidth / 2,
                CommonUtils.getTextBaseline(textPaint, height / 2 + thumbRectHeight / 2, thumbRectHeight), textPaint);
    }

    /**
     * Same rules as CommonToggleView's measureSize, but with a 67×32 dp default track.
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
            // Reports !checked without changing state; the listener must call setChecked for the
            // pill to move.
            checkedListener.onToggleClick(this, !checked);
        }
    }

    /**
     * 切换按钮点击响应函数
     * @param listener 切换按钮点击响应接口
     */
    public void setOnClickCheckedListener(OnToggleClickListener listener) {
        // Replaces any earlier listener; null stops reports.
        this.checkedListener = listener;
    }

    /**
     * 设置切换按钮的状态
     * @param checked true时选中°F，false时选中°C
     */
    public void setChecked(boolean checked) {
        // There is no equality check here, so every call redraws, even when the state is
        // unchanged.
        this.checked = checked;
        invalidate();
    }

}
