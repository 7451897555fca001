/*
 * Draws a week of evaluation scores as one column per bean, laid out for seven columns, with the Y
 * axis on the right. Each bar rises to a ball coloured by its score band, and a star marks the
 * best date. setData copies the beans and best date and then invalidates. onDraw recomputes the
 * scale and column geometry, then draws the labels, axis and bars in that order. While drawing,
 * drawBars records each ball's square in hitRects, which onTouchEvent checks so that a quick tap
 * on a ball reports that bean's date through the Callback.
 */
package com.lorvelia.mh.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorvelia.mh.R;
import com.lorvelia.mh.ui.listener.Callback;
import com.lorvelia.mh.util.BitmapUtils;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.service.entity.EvaluateBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EvaluateChatView extends View {

    /**
     * Layout sizes in pixels, converted from dp or sp once in initResources; defaultWidth and
     * defaultHeight are what measureSize falls back to when the parent does not fix the size.
     */
    private int yAxisWidth;
    private int marginTop;
    private int tickLength;
    private int chartHeight;
    private int barWidth;
    private int labelHeight;
    private int ballRadius;
    private int defaultWidth;
    private int defaultHeight;

    private int excellentColor;
    private int goodColor;
    private int poorColor;
    private int whiteColor;
    private int barGradientStartColor;
    private int barGradientEndColor;
    private int weekDayColor;
    private int weekendColor;

    private LinearGradient barGradient;
    private Paint axisPaint;
    private Paint barPaint;
    private Paint ballPaint;
    private TextPaint textPaint;

    private int dayTextSize;
    private int valueTextSize;
    private String[] weekDayNames;

    /**
     * The view's own list, created on the first setData call and reused afterwards, so onDraw
     * draws nothing until data has been set.
     */
    private List<EvaluateBean> beanList;

    //控件大小
    private int viewWidth;
    private int viewHeight;

    //分数范围
    private int minScore;
    /**
     * Derived at the start of each onDraw as minScore + scoreStep * gridCount; the defaults give 0
     * + 20 * 5 = 100.
     */
    private int maxScoreValue;
    private int scoreStep;
    private int gridCount;

    private float columnWidth;//每一周天的宽度
    private float yStep;
    private int baselineY;//Y轴基线
    private Bitmap starBitmap;

    /**
     * Compared with each bean's getDate to place the star; a null or empty value shows no star.
     */
    private String bestDate;

    /**
     * Ball squares from the last drawBars, each mapped back to its bean; Rect compares by
     * coordinates, so redrawing a ball in the same place replaces its entry. Only setData clears
     * the map.
     */
    private Map<Rect, EvaluateBean> hitRects = new HashMap<>();
    /**
     * Tap state shared by ACTION_DOWN and ACTION_UP: when the down happened, whether it landed on
     * a ball, and which square it hit.
     */
    private long pressTime = 0L;
    private boolean pressed = false;
    private Rect pressedRect = null;
    private Callback clickListener;

    public EvaluateChatView(Context context) {
        this(context, null);
    }

    public EvaluateChatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvaluateChatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChartModuleAttribute,
                defStyleAttr, 0);
        // Three integers read from ChartModuleAttribute by index; with no attributes set, the
        // scale runs from 0 in 5 steps of 20.
        minScore = typedArray.getInt(11, 0);
        scoreStep = typedArray.getInt(9, 20);
        gridCount = typedArray.getInt(10, 5);
        typedArray.recycle();

        // Sizes, colours and paints must exist before the first measure and draw, which read them
        // without checks.
        initResources(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = measureSize(widthMeasureSpec, true);
        int height = measureSize(heightMeasureSpec, false);

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY takes the parent's size, UNSPECIFIED returns the default alone, and the remaining
     * mode adds padding to the default and caps it at the limit; for example, 340dp plus 20dp of
     * padding under a 300dp limit gives 300dp.
     */
    private int measureSize(int measureSpec, boolean isWidth) {
        int result = 0;

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight()
                : getPaddingTop() + getPaddingBottom();

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            result = isWidth ? defaultWidth : defaultHeight;
        } else {
            // MeasureSpec.AT_MOST
            result = isWidth ? defaultWidth + padding : defaultHeight + padding;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }

        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Cached for onDraw, which derives column width and label positions from these.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no data set yet, or an empty list, nothing is drawn, not even the axes.
        if (beanList == null) {
            return;
        }

        if (beanList.isEmpty()) {
            return;
        }

        maxScoreValue = minScore + scoreStep * gridCount;//分数最大值

        // The rightmost yAxisWidth strip is kept for the Y axis, and the rest is split into seven
        // day columns. At the 340dp default width each column is (340 - 40) / 7 ≈ 42.9dp, so more
        // than seven items would run into the axis strip.
        columnWidth = (viewWidth - yAxisWidth) / 7f;
        // Pixel height of one grid step; 150dp over the default 5 steps is 30dp for each 20
        // points.
        yStep = chartHeight / (float) gridCount;
        // Starts one ball radius below the chart so the X ticks sit under the lowest ball, which
        // is why drawWeekLabels must run before the shift below.
        baselineY = marginTop + chartHeight + ballRadius;

        drawWeekLabels(canvas);

        //Y轴及柱状条的基线上移一个球半径
        baselineY -= ballRadius;

        // The axis and bars use the raised baseline, marginTop + chartHeight, so a score equal to
        // maxScoreValue puts the ball's centre exactly at marginTop.
        drawYAxis(canvas);
        drawBars(canvas);
    }

    private void drawWeekLabels(Canvas canvas) {
        //周X
        textPaint.setTextSize(dayTextSize);

        // Indexes weekDayNames by bean position, so the first bean always gets the first name;
        // positions 5 and 6 take the weekend colour.
        for (int i = 0; i < beanList.size(); i++) {
            textPaint.setColor(i == 5 || i == 6 ? weekendColor : weekDayColor);

            // Names are centred in their column inside the top strip, which is passed as its
            // bottom edge and height, both marginTop.
            canvas.drawText(weekDayNames[i], i * columnWidth + columnWidth / 2, CommonUtils
                            .getTextBaseline(textPaint, marginTop, marginTop),
                    textPaint);

            //每个XY交点的竖线
            canvas.drawLine(i * columnWidth + columnWidth / 2, baselineY, i * columnWidth +
                    columnWidth / 2, baselineY + tickLength, axisPaint);

            //每个日期刻度
            canvas.drawText(beanList.get(i).getDay(), i * columnWidth + columnWidth / 2,
                    CommonUtils.getTextBaseline(textPaint, viewHeight, marginTop), textPaint);
        }

    }

    /**
     * Scales linearly over the grid range; with a 0 to 100 scale and chartHeight of 150dp, a score
     * of 80 gives 80 * 150 / 100 = 120dp above the baseline. The result is only valid after onDraw
     * has set maxScoreValue.
     */
    private float scoreToY(int score) {
        return (score - minScore)*chartHeight / (float) (maxScoreValue - minScore);
    }

    private void drawYAxis(Canvas canvas) {
        //Y轴
        textPaint.setColor(weekDayColor);
        textPaint.setTextSize(valueTextSize);

        // Draws gridCount + 1 dots from the baseline to the chart top, on the left edge of the
        // axis strip.
        for (int i = 0; i <= gridCount; i++) {

            //标记点
            canvas.drawCircle(viewWidth - yAxisWidth, baselineY - yStep * i, 5, axisPaint);

            // The baseline dot gets no number; with the defaults the labels read 20 to 100,
            // centred in the strip within a box labelHeight tall around each dot.
            if (i == 0) continue;

            //y轴数字
            canvas.drawText(String.valueOf(minScore + scoreStep * i), viewWidth - (yAxisWidth / 2), CommonUtils.getTextBaseline(textPaint,
                    baselineY - yStep * i + labelHeight / 2, labelHeight), textPaint);
        }
    }

    //绘制柱形条
    private void drawBars(Canvas canvas) {
        for (int i = 0; i < beanList.size(); i++) {
            float centerX = columnWidth * i + columnWidth / 2;

            EvaluateBean bean = beanList.get(i);

            // A skipped bean leaves its column blank but keeps its place, since centerX comes from
            // the index.
            if (bean == null) continue;

            if (bean.isNull()) continue;

            float top = baselineY - scoreToY(bean.getScore());
            // A new gradient is built per bar because its end point follows the bar's top; the
            // start colour is the end colour with alpha cleared, so each bar fades out toward the
            // baseline.
            barGradient = new LinearGradient(0, baselineY, 0, top,
                    barGradientStartColor, barGradientEndColor, Shader.TileMode.CLAMP);
            barPaint.setShader(barGradient);

            canvas.drawRect(centerX - barWidth / 2, top, centerX + barWidth / 2, baselineY,
                    barPaint);

            //绘制分数背景圆
            ballPaint.setColor(getScoreColor(bean.getScore()));
            canvas.drawCircle(centerX, top, ballRadius, ballPaint);

            //球区域
            Rect rect = new Rect((int) (centerX - ballRadius), (int) (top - ballRadius),
                    (int) (centerX + ballRadius), (int) (top + ballRadius));
            // The square around the ball is what onTouchEvent tests; the map leads back to this
            // bean.
            hitRects.put(rect, bean);

            //评分文字
            textPaint.setColor(whiteColor);
            // The score is centred in the ball, using a box whose bottom is top + ballRadius and
            // whose height is 2 * ballRadius.
            canvas.drawText(String.valueOf(bean.getScore()), centerX,
                    CommonUtils.getTextBaseline(textPaint, top + ballRadius, ballRadius * 2), textPaint);

            //最佳评分星星
            if (!TextUtils.isEmpty(bestDate) && bestDate.equals(bean.getDate())) {
                // The star is drawn from the top-left corner of the ball's square, on top of the
                // ball and its score.
                canvas.drawBitmap(starBitmap, centerX - ballRadius, top - ballRadius, null);
            }
        }
    }

    /**
     * Density conversion keeps the layout proportional on every screen; defaultHeight stacks top
     * strip, chart, ball radius, tick and date strip: 40 + 150 + 15 + 3 + 40 = 248dp.
     */
    private void initResources(Context context) {
        yAxisWidth = CommonUtils.dpToPx(context, 40);
        marginTop = CommonUtils.dpToPx(context, 40);
        labelHeight = CommonUtils.dpToPx(context, 20);

        barWidth = CommonUtils.dpToPx(context, 2);
        tickLength = CommonUtils.dpToPx(context, 3);
        chartHeight = CommonUtils.dpToPx(context, 150);
        ballRadius = CommonUtils.dpToPx(context, 15);

        defaultWidth = CommonUtils.dpToPx(context, 340);
        defaultHeight = marginTop + chartHeight + ballRadius + tickLength + marginTop;

        weekDayNames = getResources().getStringArray(R.array.chinaWeekDayArray);

        weekDayColor = getResources().getColor(R.color.white_half);
        weekendColor = getResources().getColor(R.color.purple_3);
        barGradientEndColor = getResources().getColor(R.color.grey_5);
        // Masking with 0x00FFFFFF zeroes the alpha byte, giving the same colour fully transparent
        // for the gradient's baseline end.
        barGradientStartColor = getResources().getColor(R.color.grey_5) & 0x00FFFFFF;
        whiteColor = getResources().getColor(R.color.white);
        excellentColor = getResources().getColor(R.color.purple_3);
        goodColor = getResources().getColor(R.color.purple_5);
        poorColor = getResources().getColor(R.color.grey_3);

        starBitmap = BitmapUtils.getBitmap(context, R.drawable.ic_best_star);

        dayTextSize = CommonUtils.spToPx(context, 12);
        valueTextSize = CommonUtils.spToPx(context, 10);

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setStyle(Paint.Style.FILL);
        axisPaint.setColor(weekDayColor);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);

        ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ballPaint.setStyle(Paint.Style.FILL);

        // Centre alignment makes every drawText x value the horizontal middle of its label.
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    //最高分
    private int getBestScore() {
        // Returns -1 when there is no data; otherwise the largest score, never below 0 because the
        // search starts from 0.
        if (beanList == null || beanList.isEmpty()) return -1;

        int score = 0;
        for (EvaluateBean bean : beanList) {
            if (bean.getScore() > score) {
                score = bean.getScore();
            }
        }

        return score;

    }

    //分数对应的颜色
    public int getScoreColor(int score) {
        // This also colours the score ball. Bands: above 85 is excellent, 70 to 85 is good, and
        // anything lower is poor; for example, 85 maps to good and 86 to excellent.
        if (score > 85) {
            return excellentColor;
        } else if (score >= 70) {
            return goodColor;
        } else {
            return poorColor;
        }
    }

    public void setData(List<EvaluateBean> dataList, String bestDate) {
        // The list is reused across calls, and hitRects is cleared with it so that taps cannot
        // reach balls from the previous data until drawBars refills the map.
        if (beanList == null) {
            beanList = new ArrayList<>();
        }

        beanList.clear();
        hitRects.clear();
        if (dataList != null && !dataList.isEmpty()) {
            beanList.addAll(dataList);
        }

        this.bestDate = bestDate;

        // This schedules onDraw, which rebuilds the geometry and the hit squares.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, or before any ball has been drawn, touches go to the default View
        // handling.
        if (clickListener == null || hitRects.isEmpty())
            return super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();

                int downX = (int) event.getX();
                int downY = (int) event.getY();

                Set<Rect> set = hitRects.keySet();
                for (Rect rect : set) {
                    // Comparisons are strict, so a touch exactly on a square's edge misses; the
                    // first matching square in map order wins.
                    if (downX > rect.left && downX < rect.right
                            && downY < rect.bottom && downY > rect.top) {
                        pressed = true;
                        pressedRect = rect;
                        // Returning true claims the gesture so that the matching ACTION_UP is
                        // delivered here.
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
                int upY = (int) event.getY();

                // A tap counts only if the finger lifts within 200 ms and still inside the same
                // square it went down in.
                if (pressed && (System.currentTimeMillis() - pressTime) < 200) { //作为单击事件触发
                    if (upX > pressedRect.left && upX < pressedRect.right
                            && upY < pressedRect.bottom && upY > pressedRect.top) {
                        EvaluateBean bean = hitRects.get(pressedRect);
                        if (bean != null) {
                            // The listener receives the bean's date string, not its score.
                            clickListener.onResult(bean.getDate());
                        }
                    }
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Passing null turns tap handling off.
     */
    public void setOnScoreBallClickListener(Callback listener) {
        clickListener = listener;
    }
}
