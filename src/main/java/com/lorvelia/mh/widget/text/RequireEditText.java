/*
 * An edit text that draws the same required mark as RequireTextView, using that class's
 * package-level paint factory and draw routine.
 */
package com.lorvelia.mh.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An edit text for a required field: while it holds no text, a red "*" is drawn at its right end.
 */
public class RequireEditText extends AppCompatEditText {
    private Paint markPaint;

    public RequireEditText(Context context) {
        this(context, null);
    }

    public RequireEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public RequireEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built once and reused on every draw.
        markPaint = RequireTextView.newMarkPaint(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the text so the mark lies on top; drawMark checks the current text itself.
        RequireTextView.drawMark(this, canvas, markPaint);
    }
}
