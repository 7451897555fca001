/*
 * A text view that marks an empty required field. newMarkPaint and drawMark are package-level so
 * that RequireEditText shares the same look and rule. The mark is drawn after the normal text on
 * each onDraw.
 */
package com.lorvelia.mh.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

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
        markPaint = newMarkPaint(context);
    }

    /**
     * Right alignment makes the x given to drawText the right edge of the glyph, so the mark ends
     * at the padding edge.
     */
    static Paint newMarkPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.red_light));
        paint.setTextSize(CommonUtils.spToPx(context, 16F));
        paint.setTextAlign(Paint.Align.RIGHT);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMark(this, canvas, markPaint);
    }

    /** Draws the "*" at the view's right end while it holds no text; RequireEditText draws through it too. */
    static void drawMark(TextView view, Canvas canvas, Paint markPaint) {
        // TextUtils.isEmpty treats null and zero-length text alike, and the mark disappears as
        // soon as one character is present.
        if (TextUtils.isEmpty(view.getText())) {
            // The canvas is already shifted by the scroll, so scrollX is added back; width 300
            // with right padding 20 at scroll 0 puts the glyph's right edge at 280.
            float x = view.getScrollX() + view.getWidth() - view.getPaddingRight();
            float y = view.getScrollY() + CommonUtils.getTextBaseline(markPaint, view.getHeight(), view.getHeight());
            canvas.drawText("*", x, y, markPaint);
        }
    }
}
