package com.lorvelia.mh.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;

/**
 * A text view for a required field: while it holds no text, a red "*" is drawn at its right end.
 */
public class RequireTextView extends AppCompatTextView {
    private Paint markPaint;

    public RequireTextView(Context context) {
        this(context, null);
    }

    public RequireTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RequireTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setColor(getResources().getColor(R.color.red_light));
        markPaint.setTextSize(CommonUtils.spToPx(context, 16F));
        markPaint.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(getText())) {
            float x = getScrollX() + getWidth() - getPaddingRight();
            float y = getScrollY() + CommonUtils.getTextBaseline(markPaint, getHeight(), getHeight());
            canvas.drawText("*", x, y, markPaint);
        }
    }
}
