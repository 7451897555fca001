/*
 * Draws an edit text with its own underline: the background is dropped, and each onDraw paints a
 * bar along the bottom edge whose color and thickness follow the current focus.
 */
package com.lorvelia.mh.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;

/**
 * An edit text without a background box, underlined by a thin line that turns purple and thicker
 * while the field has focus.
 */
public class CustomUnderlineEditText extends AppCompatEditText {
    private Paint linePaint;
    private int normalColor;
    private int focusColor;
    private int normalHeight;
    private int focusHeight;

    public CustomUnderlineEditText(Context context) {
        this(context, null);
    }

    public CustomUnderlineEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public CustomUnderlineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With no background, the only underline shown is the one onDraw paints.
        setBackground(null);
        normalColor = getResources().getColor(R.color.white_half);
        focusColor = getResources().getColor(R.color.purple_3);
        normalHeight = CommonUtils.dpToPx(context, 0.5F);
        focusHeight = CommonUtils.dpToPx(context, 1F);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Color and height are picked on every draw, so a focus change shows at the next redraw.
        boolean focused = isFocused();
        int lineHeight = focused ? focusHeight : normalHeight;
        linePaint.setColor(focused ? focusColor : normalColor);
        // The canvas scrolls with the text, so the line follows the scroll offset.
        float left = getScrollX();
        // With lineHeight 2 and height 100 at scrollY 0, the bar spans y 98 to 100 across the full
        // width.
        float bottom = getScrollY() + getHeight();
        canvas.drawRect(left, bottom - lineHeight, left + getWidth(), bottom, linePaint);
    }
}
