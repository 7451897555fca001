/*
 * Draws a two-option switch: a rounded background, a rounded indicator that sits over the selected
 * tab, and a label centred on each tab. Lifting a finger over the unselected side starts a 240 ms
 * ObjectAnimator that drives setOffSet from 0 to 1, and each frame slides indicatorLeft across
 * slideRange toward targetIndex. The animator listener commits selectedIndex when the run ends and
 * reports start, progress and end to OnTabSelectListener. While a run is in progress, the
 * animating flag makes taps return false.
 */
package com.lorvelia.mh.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;

public class MTabLayout extends View {
    private Paint paint;
    private TextPaint textPaint;
    private ObjectAnimator animator;

    private String leftText = "";
    private String rightText = "";

    private int bgColor;
    private int indicatorColor;
    private int unselectedTextColor;
    private int selectedTextColor;

    private int selectedIndex = 0;
    /**
     * Tab the current or last slide heads to; it stays -1 until the first accepted tap sets it
     * just before the animator starts.
     */
    private int targetIndex = -1;

    private float inset;
    private float innerPadding;

    private float tabWidth;
    private float tabHeight;

    /**
     * Left edge of the indicator in px; it starts at the left tab's rest position and only
     * setOffSet moves it afterwards.
     */
    private float indicatorLeft;
    private float slideRange;

    private int defaultWidth;
    private int defaultHeight;

    private RectF rect = new RectF();
    private OnTabSelectListener listener;

    /**
     * Set by each animation frame and cleared when the run ends; while it is true, taps are
     * rejected.
     */
    private boolean animating = false;

    private int width;
    private int height;

    public MTabLayout(Context context) {
        this(context, null);
    }

    public MTabLayout(Context context,
                      @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MTabLayout(Context context,
                      @Nullable AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inset = CommonUtils.dpToPx(context, 1.0F);
        innerPadding = CommonUtils.dpToPx(context, 3.0F);
        tabWidth = CommonUtils.dpToPx(context, 105.0F);
        tabHeight = CommonUtils.dpToPx(context, 35.0F);

        indicatorLeft = inset + innerPadding;
        // At the default width, the indicator rests at 4dp over the left tab and at 212 - 1 - 3 -
        // 105 = 103dp over the right tab. That is a travel of 99dp = 105 - 2 * 3. onSizeChanged
        // sets the gap between the two rest positions for the width the view gets.
        slideRange = tabWidth - innerPadding * 2;

        // At the default sizes the view is 2 * (105 + 1) = 212dp wide and 35 + 2 * (3 + 1) = 43dp
        // tall.
        defaultWidth = (int) ((tabWidth + inset) * 2);
        defaultHeight = (int) (tabHeight + (innerPadding + inset) * 2);

        indicatorColor = getResources().getColor(R.color.purple_3);
        bgColor = getResources().getColor(R.color.grey_4);
        unselectedTextColor = getResources().getColor(R.color.grey_2);
        selectedTextColor = getResources().getColor(R.color.white);

        leftText = getResources().getString(R.string.text_alarm_monitor);
        rightText = getResources().getString(R.string.text_only_monitor);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CommonUtils.spToPx(context, 12.0F));

        // ObjectAnimator resolves the property name "offSet" by reflection to the setOffSet
        // setter, which is why that method carries @Keep; renaming either side breaks the
        // animation.
        animator = ObjectAnimator.ofFloat(this, "offSet", 0, 1);
        animator.setDuration(240);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    // The start is reported as state 0 with offset -1 and the target tab.
                    listener.onTabSelected(targetIndex, -1.0f, 0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // selectedIndex changes only here, so the label colors in onDraw swap when the
                // slide finishes, and the next tap is judged from the new side.
                selectedIndex = targetIndex;

                if (listener != null) {
                    listener.onTabSelected(targetIndex, -1.0f, 2);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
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

    public int getSelectTabIndex() {
        return selectedIndex;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            if (animator.isRunning()) {
                // end() jumps to the final value and fires onAnimationEnd, so a slide cut short by
                // detaching still commits the target tab.
                animator.end();
            }
            System.gc();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw bg color
        rect.set(inset, inset, width - inset, height - inset);
        paint.setColor(bgColor);
        // A radius of half the height minus the inset makes a full pill inside the 1dp edge.
        canvas.drawRoundRect(rect,
                height / 2 - inset,
                height / 2 - inset,
                paint);

        // draw indicator
        rect.set(indicatorLeft,
                inset + innerPadding,
                indicatorLeft + tabWidth,
                height - inset - innerPadding);
        paint.setColor(indicatorColor);
        // A corner radius of half the tab height rounds the indicator's ends; its vertical span
        // leaves innerPadding plus inset at the top and bottom.
        canvas.drawRoundRect(rect, tabHeight / 2, tabHeight / 2, paint);

        // draw text
        textPaint.setColor(selectedIndex == 0 ? selectedTextColor : unselectedTextColor);
        // The left label stays centred on the left rest position and the right label on the right
        // one; only their colors follow the selection, not the indicator's position.
        canvas.drawText(leftText,
                inset + innerPadding + tabWidth / 2,
                CommonUtils.getTextBaseline(textPaint, height - inset - innerPadding, tabHeight),
                textPaint);
        textPaint.setColor(selectedIndex == 1 ? selectedTextColor : unselectedTextColor);
        // The right label's x is measured from the right edge, so the label stays on the right tab
        // at any width.
        canvas.drawText(rightText,
                width - inset - innerPadding - tabWidth / 2,
                CommonUtils.getTextBaseline(textPaint, height - inset - innerPadding, tabHeight),
                textPaint);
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
        // Recomputed for the real width; e.g. a 250dp-wide view gets 250 - 8 - 105 = 137dp of
        // travel.
        slideRange = w - (inset + innerPadding) * 2 - tabWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event except the finger lift is consumed so the gesture keeps reaching this view;
        // a switch happens only on the lift.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }

        if (animating) {
            return false;
        }

        final float x = event.getX();
        // Only a lift over the unselected side counts. At the default 212dp width with tab 0
        // selected, x must lie between 1 + 3 + 105 = 109dp and 211dp.
        if (selectedIndex == 0) {
            if (x >= inset + innerPadding + tabWidth
                    && x <= width - inset) {
                targetIndex = 1;
            } else {
                return true;
            }
        } else if (selectedIndex == 1) {
            // With tab 1 selected, x must lie between 1dp and 212 - 1 - 3 - 105 = 103dp at the
            // default width.
            if (x >= inset && x <= width - inset - innerPadding - tabWidth) {
                targetIndex = 0;
            } else {
                return true;
            }
        } else {
            return true;
        }

        // Each run restarts the animator from offset 0.
        animator.start();

        return true;
    }

    @Keep
    public void setOffSet(float offset) {
        animating = true;

        if (targetIndex == 0) {
            // Sliding left starts at the right rest position, width - (inset + innerPadding) -
            // tabWidth. At offset 1 it reaches inset + innerPadding, because slideRange equals the
            // gap between the two rest positions.
            indicatorLeft = width
                    - inset - innerPadding - tabWidth
                    - slideRange * offset;
        } else if (targetIndex == 1) {
            // Sliding right starts at the left rest position and ends slideRange further on, at
            // width - inset - innerPadding - tabWidth.
            indicatorLeft = inset + innerPadding
                    + slideRange * offset;
        }

        if (listener != null) {
            // Each frame reports state 1 with the current fraction.
            listener.onTabSelected(targetIndex, offset, 1);
        }

        invalidate();
    }

    public void setOnTabSelectListener(OnTabSelectListener l) {
        listener = l;
    }

    /**
     * Callback for the tab switch animation.
     */
    public interface OnTabSelectListener {
        /**
         * @param position target tab index
         * @param offset   animation fraction, or -1 when the animation starts or ends
         * @param state    0 when the animation starts, 1 while it runs, 2 when it ends
         */
        void onTabSelected(int position, float offset, int state);
    }
}
