/*
 * Draws a filled tab in the purple_3 colour with rounded top corners and square bottom corners,
 * with the tv_stop string centred on it in white. measureSize sizes each axis, with a default of
 * 360dp by 60dp. onSizeChanged then copies the final size into the fields that onDraw uses to
 * build the outline.
 */
package com.lorvelia.mh.widget.drop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;

public class DropHeadView extends View {

    /**
     * Final size from onSizeChanged; both are 0 until the first size change.
     */
    private int width, height;
    private int defaultWidth, defaultHeight;

    private Paint fillPaint;
    private TextPaint textPaint;

    private String stopText;
    private float cornerRadius;
    /**
     * The path is reused for each draw and reset first, so no path is allocated per frame.
     */
    private Path path;

    public DropHeadView(Context context) {
        this(context, null);
    }

    public DropHeadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        path = new Path();
        stopText = context.getString(R.string.tv_stop);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(getResources().getColor(R.color.purple_3));
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CommonUtils.spToPx(context, 26.0F));
        cornerRadius = CommonUtils.dpToPx(context, 15.0F);
        defaultWidth = CommonUtils.dpToPx(context, 360.0F);
        defaultHeight = CommonUtils.dpToPx(context, 60.0F);
    }

    /**
     * Exact specs are used as given. Unspecified specs use the default size without padding.
     * At-most specs add padding to the default size and cap the result at the given size.
     */
    private int measureSize(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() +
                getPaddingBottom();
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            result = isWidth ? defaultWidth : defaultHeight;
        } else {
            result = (isWidth ? defaultWidth : defaultHeight) + padding;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        // The outline runs up the left side, curves into the top edge and comes back down the
        // right side; with width 300 and radius 45, the straight top runs from x 45 to x 255.
        path.moveTo(0, height);
        path.lineTo(0, cornerRadius);
        // Each quadratic curve uses the corner point as its control point, which rounds the corner
        // over cornerRadius in both directions.
        path.quadTo(0, 0, cornerRadius, 0);
        path.lineTo(width - cornerRadius, 0);
        path.quadTo(width, 0, width, cornerRadius);
        path.lineTo(width, height);
        // Closing the path joins the two bottom corners, leaving the lower edge square.
        path.close();
        canvas.drawPath(path, fillPaint);
        float baseLineY = CommonUtils.getTextBaseline(textPaint, height, height);
        // The text is horizontally centred because the text paint aligns to CENTER.
        canvas.drawText(stopText, width / 2, baseLineY, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureSize(widthMeasureSpec, true);
        int height = measureSize(heightMeasureSpec, false);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }
}
