/*
 * Draws a small pill-shaped badge: a rounded outline with one centred label, both painted in the
 * same color. setShowText maps an evaluation key to a label string and one of two resource colors,
 * then requests a redraw. onDraw reads that text and color and draws nothing while the text is
 * empty. measureDimension gives the view a default size of 52 x 17 dp plus the inset when the
 * layout does not fix it.
 */
package com.lorvelia.mh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;

public class EvaluateView extends View {
    private Paint strokePaint;
    private TextPaint textPaint;

    /**
     * Offset of the outline from each view edge, set to the same 1dp as the stroke width; a stroke
     * is centred on its path, so drawing right at the bounds would clip half of it.
     */
    private float inset;
    private int defaultWidth;
    private int defaultHeight;

    private String text = "";

    private int color = 0xFF79D9C8;
    private int colorGreen;
    private int colorOrigin;
    private int colorWhite;

    private RectF rect = new RectF();

    public EvaluateView(Context context) {
        this(context, null);
    }

    public EvaluateView(Context context,
                        @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvaluateView(Context context,
                        @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inset = CommonUtils.dpToPx(context, 1.0F);
        // The inset is cast to int before doubling. For example, if the inset comes out as 2 px
        // and the 52dp width as 104 px, the default width is 104 + 2 * 2 = 108 px.
        defaultWidth = CommonUtils.dpToPx(context, 52.0F) + (int) inset * 2;
        defaultHeight = CommonUtils.dpToPx(context, 17.0F) + (int) inset * 2;

        colorGreen = getResources().getColor(R.color.green_light);
        colorOrigin = getResources().getColor(R.color.origin_light);
        colorWhite = getResources().getColor(R.color.white);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(CommonUtils.dpToPx(context, 1.0F));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CommonUtils.spToPx(context, 12.0F));
    }

    /**
     * Resolves one axis. An EXACTLY spec is taken as given, UNSPECIFIED gets the bare default, and
     * AT_MOST gets padding plus the default, capped at the offered size; e.g. AT_MOST 80 px with a
     * 108 px default and no padding yields 80.
     */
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn, not even the outline, until setShowText has stored a non-empty label.
        if (TextUtils.isEmpty(text)) return;

        strokePaint.setColor(color);
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A corner radius of half the height turns both ends into semicircles; the integer
        // division drops the half pixel on odd heights.
        canvas.drawRoundRect(rect, getHeight() / 2, getHeight() / 2, strokePaint);

        textPaint.setColor(color);
        // The x coordinate is the horizontal centre because the text paint was set to center
        // alignment in the constructor.
        canvas.drawText(text,
                getWidth() / 2,
                CommonUtils.getTextBaseline(textPaint, getHeight(), getHeight()),
                textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure stores a measured size of its own, which the call below overwrites with
        // the per-axis results.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(measureDimension(widthMeasureSpec, true),
                measureDimension(heightMeasureSpec, false));
    }

    public void setShowText(String evaluation) {
        // A null or empty key returns before the switch, so the previous label and color stay and
        // no redraw is requested.
        if (TextUtils.isEmpty(evaluation)) return;

        // Keys are matched exactly, case included; an unknown key leaves text and color unchanged
        // but still triggers a redraw.
        switch (evaluation) {
            case "great":
                text = getResources().getString(R.string.tv_great);
                // The first three keys share the green color, and the last four use the
                // origin_light color.
                color = colorGreen;
                break;
            case "good":
                text = getResources().getString(R.string.tv_good);
                color = colorGreen;
                break;
            case "normal":
                text = getResources().getString(R.string.tv_normal);
                color = colorGreen;
                break;
            case "not_good":
                text = getResources().getString(R.string.tv_not_good);
                color = colorOrigin;
                break;
            case "low":
                text = getResources().getString(R.string.tv_low);
                color = colorOrigin;
                break;
            case "high":
                text = getResources().getString(R.string.tv_high);
                color = colorOrigin;
                break;
            case "much":
                text = getResources().getString(R.string.tv_much);
                color = colorOrigin;
                break;
            case "":
                text = "";
                break;
            default:
                break;
        }

        invalidate();
    }
}
