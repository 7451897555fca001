/*
 * Draws one calendar cell: the day number in the upper half and, when the score is non-zero, a
 * coloured ball in the lower half that carries the score and an optional star. Values arrive
 * either through setDayAndScore, which binds a DayScoreBean, recolours the day text and wires up
 * clicks, or through the individual setters. The ball colour comes from the score through
 * getLayerColor and is cached in layerColor. Any score change must therefore go through bind or
 * setScore to keep the two in step.
 */
package com.lorvelia.mh.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.entity.DayScoreBean;
import com.lorvelia.mh.ui.listener.Callback;
import com.lorvelia.mh.util.BitmapUtils;
import com.lorvelia.mh.util.CommonUtils;

public class DayScoreView extends View {

    private int day;

    private int score = 0;
    private boolean bestScore = false;

    private int dayTextColor;
    private int scoreTextColor;
    private int scoreTextSize;
    private int dayTextSize;
    private int highScoreColor;
    private int midScoreColor;
    private int lowScoreColor;
    /**
     * Radius in pixels of the score ball; it also fixes where the star bitmap's top-left corner
     * goes.
     */
    private int layerRadius;

    private int whiteColor;
    private int purpleColor;
    private int greyColor;
    /**
     * Fill colour of the score ball, recomputed from score on every bind and setScore, so a value
     * from setLayerColor lasts only until the next score change.
     */
    private int layerColor;

    private Bitmap bestStarBitmap;

    private Paint ballPaint;
    private TextPaint textPaint;
    private Callback clickListener;

    /**
     * Current view size, copied in onSizeChanged and used for every drawing position; both are 0
     * until the first size change.
     */
    private int width;
    private int height;
    private int defaultWidth;
    private int defaultHeight;

    public DayScoreView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayScoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Styled values are read by position in the SleepEvaluateCalendar styleable, each falling
        // back to a resource colour or an sp/dp size when absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SleepEvaluateCalendar, defStyleAttr, 0);
        dayTextColor = typedArray.getColor(1, getResources().getColor(R.color.white));
        scoreTextColor = typedArray.getColor(9, getResources().getColor(R.color.white));
        dayTextSize = typedArray.getDimensionPixelSize(2, CommonUtils.spToPx(context, 12.0F));
        scoreTextSize = typedArray.getDimensionPixelSize(10, CommonUtils.spToPx(context, 14.0F));
        highScoreColor = typedArray.getColor(5, getResources().getColor(R.color.purple_3));
        midScoreColor = typedArray.getColor(7, getResources().getColor(R.color.purple_5));
        lowScoreColor = typedArray.getColor(6, getResources().getColor(R.color.grey_3));
        layerRadius = typedArray.getInt(8, CommonUtils.dpToPx(context, 15.0F));
        int bestStarId = typedArray.getResourceId(0, R.drawable.ic_best_star);
        typedArray.recycle();
        whiteColor = getResources().getColor(R.color.white);
        purpleColor = getResources().getColor(R.color.purple_3);
        greyColor = getResources().getColor(R.color.white_half);
        // Until a score is bound, the ball uses the mid-score colour.
        layerColor = midScoreColor;
        defaultWidth = CommonUtils.dpToPx(context, 48.0F);
        defaultHeight = CommonUtils.dpToPx(context, 67.0F);

        bestStarBitmap = BitmapUtils.getBitmap(context, bestStarId);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ballPaint.setStyle(Paint.Style.FILL);
    }

    private void bind(int day, int score, boolean weekend, boolean currMonth, boolean bestScore) {
        this.day = day;
        this.score = score;
        this.bestScore = bestScore;
        // Current-month weekend days are purple, other current-month days white, and days outside
        // the month half-white; this overrides any colour from attributes or setDayTextColor.
        dayTextColor = currMonth ? (weekend ? purpleColor : whiteColor) : greyColor;
        layerColor = getLayerColor();
        invalidate();
    }

    public int getLayerColor() {
        // Above 85 is high, below 75 is low, and 75 to 85 inclusive is mid; for example 86 gives
        // highScoreColor, 85 and 75 give midScoreColor, and 74 gives lowScoreColor.
        if (score > 85) {
            return highScoreColor;
        } else if (score < 75) {
            return lowScoreColor;
        } else {
            return midScoreColor;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setColor(dayTextColor);
        textPaint.setTextSize(dayTextSize);
        float baseLineY = CommonUtils.getTextBaseline(textPaint, height / 2, height / 2);
        // The text sits horizontally centred at width / 2 because the text paint aligns to CENTER.
        canvas.drawText(String.valueOf(day), width / 2, baseLineY, textPaint);

        // With a score of 0, only the day number is drawn: no ball, star or score text.
        if (score == 0) {
            return;
        }

        ballPaint.setColor(layerColor);
        // The ball sits at three quarters of the height; with height 200 and radius 30, its centre
        // is at y = 150 and it spans y 120 to 180.
        canvas.drawCircle(width / 2, 3 * height / 4f, layerRadius, ballPaint);
        if (bestScore) {
            // The star's top-left corner goes at the top-left of the ball's bounding square, for
            // example (width / 2 - 30, 120) for the numbers above.
            canvas.drawBitmap(bestStarBitmap, width / 2 - layerRadius, 3 * height / 4f - layerRadius, null);
        }
        textPaint.setColor(scoreTextColor);
        textPaint.setTextSize(scoreTextSize);
        float scoreY = CommonUtils.getTextBaseline(textPaint, height, height / 2);
        canvas.drawText(String.valueOf(score), width / 2, scoreY, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A non-exact spec falls back to the 48dp x 67dp default. When only the width is
        // non-exact, only the width is replaced, and the height keeps its spec size.
        if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            width = defaultWidth;
            height = defaultHeight;
        } else if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            width = defaultWidth;
        } else if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            height = defaultHeight;
        } else {
            // When both specs are exact, the size already set by super.onMeasure is kept.
            return;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    public void setBestScore(boolean bestScore) {
        this.bestScore = bestScore;
        invalidate();
    }

    public void setBestStar(Bitmap bitmap) {
        bestStarBitmap = bitmap;
        invalidate();
    }

    public void setDay(int day) {
        this.day = day;
        invalidate();
    }

    public void setDayAndScore(DayScoreBean dayScore) {
        if (dayScore == null) {
            return;
        }
        bind(dayScore.getDay(), dayScore.getScore(), dayScore.isWeekend(), dayScore.isCurrMonth(),
                dayScore.isBestScore());
        // The click handler is attached only if a listener was set before this call and the bean
        // has a positive score; otherwise one left by an earlier bean is removed.
        if (dayScore.getScore() > 0 && clickListener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the date of the bean that was captured when this bean
                    // was bound.
                    clickListener.onResult(dayScore.getDate());
                }
            });
        } else {
            setOnClickListener(null);
            // Clearing the listener alone leaves the view clickable, so clickable is reset
            // explicitly.
            setClickable(false);
        }
    }

    public void setDayTextColor(int dayTextColor) {
        this.dayTextColor = dayTextColor;
        invalidate();
    }

    public void setDayTextSize(int dayTextSize) {
        this.dayTextSize = dayTextSize;
    }

    public void setLayerColor(int layerColor) {
        this.layerColor = layerColor;
        invalidate();
    }

    public void setLayerRadius(int layerRadius) {
        this.layerRadius = layerRadius;
        invalidate();
    }

    /**
     * The listener is only stored here; it is read the next time setDayAndScore runs.
     */
    public void setOnScoreBallClickListener(Callback listener) {
        clickListener = listener;
    }

    public void setScore(int score) {
        this.score = score;
        // This keeps the ball colour in step with the new score.
        layerColor = getLayerColor();
        invalidate();
    }

    public void setScoreTextColor(int scoreTextColor) {
        this.scoreTextColor = scoreTextColor;
        invalidate();
    }

    public void setScoreTextSize(int scoreTextSize) {
        this.scoreTextSize = scoreTextSize;
    }

}
