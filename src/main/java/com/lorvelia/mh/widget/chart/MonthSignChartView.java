/*
 * Draws a month chart laid out in whole weeks. setRoundRectData or setTwoColumnData stores the
 * month's beans and pads them back to the previous Sunday and forward to a following Sunday with
 * out-of-month days, then invalidates. onDraw spreads the items evenly across the width and draws
 * date ticks every seventh item, value labels on the right, alternate-week shading and horizontal
 * grid lines. It then draws either one gradient rounded bar spanning each day's min and max
 * (chartType 0) or a pair of solid bars per day (any other type). chartType, the two data lists
 * and the cached view size form the state shared by the setters and the draw methods.
 */
package com.lorvelia.mh.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.service.entity.MinMaxBean;
import com.lorvelia.mh.service.entity.MinMaxChartBean;
import com.lorvelia.mh.service.entity.TwoValueChartBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 按月展示的图表
 */
public class MonthSignChartView extends View {
    private int yAxisWidth;//右侧Y轴数值区域宽度
    private int topMargin;
    private int bottomMargin;
    private int tickLength;

    private int chartLeft;
    private int chartHeight;
    private int lineWidth;
    private int barWidth;
    private int labelHeight;
    /**
     * itemCount, xStep, yStep, baselineY and maxValue are recomputed at the start of each onDraw
     * and read by every draw helper, so those helpers only work when called from onDraw.
     */
    private int itemCount;
    private int baselineY;
    /**
     * 0 selects roundRectData and the min/max bars; any other value selects twoColumnData and the
     * paired bars. It is read from XML and overwritten by each setter.
     */
    private int chartType;

    private float yStep;
    private float xStep;
    private int maxValue;
    private int minValue;
    private int valueStep;
    private int yGridCount;

    private int gridLabelColor;
    private int gridLineColor;
    private int gradientTopColor;
    private int gradientBottomColor;
    private int dayColor;
    private int lineStartColor;
    private int lineEndColor;
    private int leftValueColor;
    private int rightValueColor;

    private Paint dayLinePaint;
    private Paint barPaint;
    private Paint fillPaint;
    private Paint gridPaint;
    private TextPaint textPaint;
    private LinearGradient barGradient;

    private int dayTextSize;
    private int valueTextSize;

    private int defaultWidth;
    private int defaultHeight;

    private int viewWidth;
    private int viewHeight;

    /**
     * Reused for every bar so that no RectF is allocated while drawing.
     */
    private RectF chartRect = new RectF();

    /**
     * View-owned lists filled by the setters, including the padding days added by
     * completeMonthData.
     */
    private List<MinMaxChartBean> roundRectData;
    private List<TwoValueChartBean> twoColumnData;

    public MonthSignChartView(Context context) {
        this(context, null);
    }

    public MonthSignChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthSignChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChartModuleAttribute,
                defStyleAttr, 0);
        // Integers read by index; with no attributes set, the scale runs from 0 to 40 in 8 steps
        // of 5.
        chartType = typedArray.getInt(0, 0);
        valueStep = typedArray.getInt(9, 5);
        yGridCount = typedArray.getInt(10, 8);
        minValue = typedArray.getInt(11, 0);
        typedArray.recycle();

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
     * Same sizing rule as the weekly chart: the exact size when given, the default alone when
     * unspecified, otherwise the default plus padding capped by the limit.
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

        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Only the list matching chartType is checked, so data set for the other type is ignored.
        if (chartType == 0) {
            if (roundRectData == null) {
                return;
            }

            if (roundRectData.isEmpty()) {
                return;
            }
        } else {
            if (twoColumnData == null) {
                return;
            }

            if (twoColumnData.isEmpty()) {
                return;
            }
        }

        itemCount = chartType == 0 ? roundRectData.size() : twoColumnData.size();
        // The first item sits at chartLeft and the last at viewWidth - chartLeft - yAxisWidth; at
        // the 340dp default width with 36 items that is (340 - 20 - 30) / 35 ≈ 8.3dp per day. The
        // setters always append at least one padding day, so itemCount is at least 2 here.
        xStep = (viewWidth - chartLeft * 2 - yAxisWidth) / (float) (itemCount - 1);
        yStep = chartHeight / (float) yGridCount;
        // The baseline is the chart's bottom edge, with no ball offset.
        baselineY = topMargin + chartHeight;

        // Top of the scale; the defaults give 0 + 8 * 5 = 40.
        maxValue = minValue + yGridCount * valueStep;

        drawDayLabels(canvas);
        drawYLabels(canvas);
        drawGrid(canvas);

        if (chartType == 0) {
            drawMinMaxBars(canvas);
        } else {
            drawTwoColumnBars(canvas);
        }
    }

    //日期
    private void drawDayLabels(Canvas canvas) {
        textPaint.setTextSize(dayTextSize);

        for (int i = 0; i < itemCount; i++) {
            // After padding, the list starts on a Sunday, so every seventh item begins a week and
            // gets a tick and a label; days flagged as current month use dayColor, and the rest
            // use gridLabelColor.
            if (i % 7 == 0) {
                String dateStr = chartType == 0 ? roundRectData.get(i).getDay() :
                        twoColumnData.get(i).getDay();

                textPaint.setColor(chartType == 0 ? (roundRectData.get(i).isCurrMonth() ? dayColor
                        : gridLabelColor) : (twoColumnData.get(i).isCurrMonth() ? dayColor
                        : gridLabelColor));

                canvas.drawLine(chartLeft + xStep * i, baselineY, chartLeft + xStep * i,
                        baselineY + tickLength, dayLinePaint);

                // Labels sit in the bottom strip, passed as viewHeight and bottomMargin.
                canvas.drawText(dateStr, chartLeft + xStep * i,
                        CommonUtils.getTextBaseline(textPaint, viewHeight, bottomMargin),
                        textPaint);
            }
        }
    }

    //Y坐标轴数值
    private void drawYLabels(Canvas canvas) {
        textPaint.setColor(gridLabelColor);
        textPaint.setTextSize(valueTextSize);

        // Starting at 1 leaves the baseline unlabelled; with the defaults the labels read 5 to 40,
        // centred in the right-hand strip.
        for (int i = 1; i <= yGridCount; i++) {
            //数字
            canvas.drawText(String.valueOf(minValue + valueStep * i),
                    viewWidth - yAxisWidth / 2, CommonUtils.getTextBaseline(textPaint, baselineY -
                            yStep * i + labelHeight / 2, labelHeight), textPaint);
        }
    }

    private void drawGrid(Canvas canvas) {
        // The gradient runs from topMargin to the baseline, and its top colour has zero alpha, so
        // each shaded band fades out toward the top.
        barGradient = new LinearGradient(0, topMargin, 0, baselineY,
                gradientTopColor, gradientBottomColor, Shader.TileMode.CLAMP);

        //隔周绘制背景色
        int weekCount = (itemCount - 1) / 7;
        // weekCount counts whole weeks between the first and last point. With 36 items, 35 / 7 = 5
        // weeks, and weeks 0, 2 and 4 get the shaded background.
        fillPaint.setShader(barGradient);
        // Each band spans seven steps from a week's first item, and only even-numbered weeks are
        // shaded, so shading alternates.
        for (int i = 0; i < weekCount; i++) {
            if (i % 2 == 0) {
                float left = chartLeft + xStep * 7 * i;
                float right = left + xStep * 7;
                canvas.drawRect(left, topMargin, right, baselineY, fillPaint);
            }
        }


        // Draws yGridCount + 1 lines from the baseline up to topMargin, spanning the width to the
        // left of the label strip.
        for (int j = 0; j <= yGridCount; j++) {
            //横向网格线
            canvas.drawLine(0, baselineY - yStep * j, viewWidth - yAxisWidth,
                    baselineY - yStep * j, gridPaint);
        }
    }

    //绘制圆角矩形
    private void drawMinMaxBars(Canvas canvas) {
        for (int i = 0; i < roundRectData.size(); i++) {
            MinMaxChartBean bean = roundRectData.get(i);
            if (bean == null) continue;

            if (bean.getLine() == null) continue;

            if (bean.getLine().isNull()) continue;

            MinMaxBean valueBean = bean.getLine();

            // A zero-height range, or one lying wholly below or above the scale, draws nothing for
            // that day.
            if (valueBean.getMax() == valueBean.getMin()) continue;

            if (valueBean.getMax() <= minValue || valueBean.getMin() >= maxValue) continue;

            // Clamping writes back into the bean, which is the caller's own object because the
            // setters copy references, so the caller sees the clipped values.
            if (valueBean.getMin() < minValue) {
                valueBean.setMin(minValue);
            }

            if (valueBean.getMax() > maxValue) {
                valueBean.setMax(maxValue);
            }

            float left = chartLeft + xStep * i - barWidth / 2;
            float right = chartLeft + xStep * i + barWidth / 2;
            // Values map to y with maxValue at topMargin and minValue at the baseline; with
            // chartHeight of 400 px on a 0 to 40 scale, a max of 30 gives topMargin + 400 * 10 /
            // 40 = topMargin + 100 px.
            float top = topMargin + chartHeight * (maxValue - valueBean.getMax()) / (maxValue -
                    minValue);
            float bottom = topMargin + chartHeight * (maxValue - valueBean.getMin()) / (maxValue -
                    minValue);

            // The gradient runs from the bar's own top to its bottom, so short and tall bars show
            // the full colour range.
            barGradient = new LinearGradient(0, top, 0, bottom, lineStartColor, lineEndColor, Shader
                    .TileMode.CLAMP);
            barPaint.setShader(barGradient);

            chartRect.set(left, top, right, bottom);
            // A corner radius of half the bar width rounds both ends of the bar.
            canvas.drawRoundRect(chartRect, barWidth / 2, barWidth / 2, barPaint);
        }
    }

    //绘制左右两列柱状条
    private void drawTwoColumnBars(Canvas canvas) {
        // barPaint is shared with drawMinMaxBars; if its shader were left set, the gradient would
        // override the solid colours applied below.
        barPaint.setShader(null);
        for (int i = 0; i < twoColumnData.size(); i++) {
            TwoValueChartBean bean = twoColumnData.get(i);
            if (bean == null) continue;

            if (bean.isNull()) continue;

            // A day is skipped when either value is at or below the scale minimum, even if the
            // other is higher; values above maxValue are clipped in place on the bean.
            if (bean.getLeftValue() <= minValue || bean.getRightValue() <= minValue) continue;

            if (bean.getLeftValue() > maxValue) {
                bean.setLeftValue(maxValue);
            }

            if (bean.getRightValue() > maxValue) {
                bean.setRightValue(maxValue);
            }

            //左柱状条
            float x = chartLeft + xStep * i;

            float leftTop = topMargin + chartHeight * (maxValue - bean.getLeftValue()) / (maxValue
                    - minValue);

            // The left bar ends half a lineWidth left of the day's x, and the right bar starts
            // half a lineWidth right of it, leaving a gap at the day's position; both bars run
            // down to the baseline.
            chartRect.set(x - (lineWidth / 2) - barWidth, leftTop, x - (lineWidth / 2), baselineY);
            barPaint.setColor(leftValueColor);
            canvas.drawRect(chartRect, barPaint);

            //右柱状条
            float rightTop = topMargin + chartHeight * (maxValue - bean.getRightValue()) / (maxValue
                    - minValue);

            chartRect.set(x + (lineWidth / 2), rightTop, x + (lineWidth / 2) + barWidth,
                    baselineY);
            barPaint.setColor(rightValueColor);
            canvas.drawRect(chartRect, barPaint);
        }
    }

    /**
     * defaultHeight stacks top margin, chart, tick and date strip: 10 + 130 + 3 + 30 = 173dp.
     */
    private void initResources(Context context) {
        tickLength = CommonUtils.dpToPx(context, 3);
        bottomMargin = CommonUtils.dpToPx(context, 30);
        yAxisWidth = CommonUtils.dpToPx(context, 30);
        labelHeight = CommonUtils.dpToPx(context, 20);
        chartHeight = CommonUtils.dpToPx(context, 130);
        topMargin = CommonUtils.dpToPx(context, 10);
        chartLeft = CommonUtils.dpToPx(context, 10);
        barWidth = CommonUtils.dpToPx(context, 2);
        lineWidth = CommonUtils.dpToPx(context, 1);

        defaultWidth = CommonUtils.dpToPx(context, 340);
        defaultHeight = topMargin + chartHeight + tickLength + bottomMargin;

        gridLabelColor = getResources().getColor(R.color.white_half);
        dayColor = getResources().getColor(R.color.purple_3);
        gridLineColor = getResources().getColor(R.color.white) & 0x19FFFFFF;
        leftValueColor = getResources().getColor(R.color.purple_3);
        rightValueColor = getResources().getColor(R.color.purple_4);
        // Masking with 0x00FFFFFF zeroes the alpha byte, so the shading gradient starts fully
        // transparent.
        gradientTopColor = getResources().getColor(R.color.white) & 0x00FFFFFF;
        gradientBottomColor = getResources().getColor(R.color.white) & 0x19FFFFFF;
        lineStartColor = getResources().getColor(R.color.purple_3);
        lineEndColor = getResources().getColor(R.color.purple_4);

        dayTextSize = CommonUtils.spToPx(context, 12);
        valueTextSize = CommonUtils.spToPx(context, 10);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        dayLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayLinePaint.setStyle(Paint.Style.FILL);
        dayLinePaint.setColor(gridLabelColor);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(gridLineColor);
        // The stroke width is in raw pixels and is not converted from dp.
        gridPaint.setStrokeWidth(2.0f);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 补全其他日的数据
     */
    private void completeMonthData() {
        // The first bean's date anchors the padding; Calendar.set takes a zero-based month, so
        // segments hold year, calendar month and day.
        String dateStr = chartType == 0 ? roundRectData.get(0).getDate() : twoColumnData.get
                (0).getDate();

        int[] segments = CommonUtils.parseDateParts(dateStr);

        Calendar calendar = Calendar.getInstance();
        calendar.set(segments[0], segments[1] - 1, segments[2]);
        // Steps back a day and prepends it until the day just added is a Sunday; from a Wednesday
        // anchor, Tuesday, Monday and Sunday are each inserted at index 0, leaving Sunday first.
        // An anchor that is already a Sunday adds nothing.
        while (true) {
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                break;
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, -1);

                addDateItem(calendar.getTimeInMillis(), true);
            }
        }


        // Restarts at the same day number with the month index one higher, one calendar month
        // after the anchor, then appends days up to the next Sunday.
        calendar.set(segments[0], segments[1], segments[2]);
        while (true) {
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                break;
            } else {
                addDateItem(calendar.getTimeInMillis(), false);

                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        // The Sunday that stopped the loop is appended too, so the list ends on a Sunday and the
        // trailing padding is never empty.
        addDateItem(calendar.getTimeInMillis(), false);
    }

    private void addDateItem(long timeInMillis, boolean isStart) {
        // Padding beans get only a date and currMonth false, which drawDayLabels uses to colour
        // their labels as outside the month.
        String dateStr = CommonUtils.formatDate(timeInMillis, "yyyy-MM-dd");

        if (chartType == 0) {
            MinMaxChartBean bean = new MinMaxChartBean();
            bean.setDate(dateStr);
            bean.setCurrMonth(false);

            // Prepending keeps the dates ascending, because completeMonthData walks backwards from
            // the anchor.
            if (isStart) {
                roundRectData.add(0, bean);
            } else {
                roundRectData.add(bean);
            }
        } else {
            TwoValueChartBean bean = new TwoValueChartBean();
            bean.setDate(dateStr);
            bean.setCurrMonth(false);

            if (isStart) {
                twoColumnData.add(0, bean);
            } else {
                twoColumnData.add(bean);
            }
        }
    }

    /**
     * 柱状条的类型为圆角矩形
     *
     * @param dataList 本月的数据
     */
    public void setRoundRectData(List<MinMaxChartBean> dataList) {
        // The type must be set before completeMonthData, which picks the list to read and pad
        // by chartType.
        chartType = 0;

        if (roundRectData == null) {
            roundRectData = new ArrayList<>();
        }

        // Clearing first means repeated calls never stack padding from earlier data; a null or
        // empty list leaves the list empty, and onDraw then draws nothing.
        roundRectData.clear();
        if (dataList != null && !dataList.isEmpty()) {
            roundRectData.addAll(dataList);
            completeMonthData();
        }

        invalidate();
    }

    /**
     * 柱状条为左右两列
     *
     * @param dataList 本月的数据
     */
    public void setTwoColumnData(List<TwoValueChartBean> dataList) {
        // Any non-zero type draws paired bars; roundRectData stays as it was but is ignored from
        // now on.
        chartType = 1;

        if (twoColumnData == null) {
            twoColumnData = new ArrayList<>();
        }

        twoColumnData.clear();
        if (dataList != null && !dataList.isEmpty()) {
            twoColumnData.addAll(dataList);
            completeMonthData();
        }

        invalidate();
    }

}
