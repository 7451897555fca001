/*
 * Draws a month of sleep periods as thin vertical segments, one column per day from left to right.
 * A 24-hour axis on the right runs from 18:00 at the bottom up to 18:00 at the top. setChartData
 * copies the beans and pads them to Sunday-bounded weeks, onSizeChanged records the size, and
 * onDraw derives the column width, hour height and chartTop before calling the draw helpers.
 * chartTop is shared state that onDraw changes between helpers, so the order of the calls matters.
 * A shaded night band and alternating week stripes sit behind the segments.
 */
package com.lorvelia.mh.widget.chart;

import android.content.Context;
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
import com.lorvelia.mh.service.entity.SleepTimeChartBean;
import com.lorvelia.mh.service.entity.StartEndBean;
import com.lorvelia.mh.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MonthSleepTimeChartView extends View {

    /**
     * Day beans in ascending date order, with padding beans from completeMonthData at both ends.
     * It stays null until setChartData is first called.
     */
    private List<SleepTimeChartBean> chartData;
    /**
     * beanCount caches chartData.size() for the current draw.
     */
    private int viewWidth, viewHeight, beanCount;
    /**
     * hourHeight is sleepAreaHeight / 24, and columnWidth is the gap between adjacent day columns.
     */
    private float hourHeight, columnWidth;

    private RectF rect = new RectF();
    private LinearGradient gradient;

    /**
     * chartTop is a y coordinate that onDraw resets on every draw. It is first the tick row below
     * the gap and then the bottom of the sleep area.
     */
    private int tickLength, bottomMargin, axisWidth, labelHeight, sleepAreaHeight, topPadding,
            endMargin, leftMargin, segmentWidth, gapHeight, defaultWidth, defaultHeight, chartTop;
    private int textSize, axisTextSize, dimTextColor, selectedTextColor, gridColor, axisColor,
            sleepEndColor, sleepStartColor, gradientStartColor, gradientEndColor;
    private TextPaint textPaint;
    private Paint tickPaint, segmentPaint, gridPaint, bandPaint;

    public MonthSleepTimeChartView(Context context) {
        this(context, null);
    }

    public MonthSleepTimeChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthSleepTimeChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        tickLength = CommonUtils.dpToPx(context, 3);
        bottomMargin = CommonUtils.dpToPx(context, 30);
        axisWidth = CommonUtils.dpToPx(context, 40);
        labelHeight = CommonUtils.dpToPx(context, 20);
        sleepAreaHeight = CommonUtils.dpToPx(context, 140);
        topPadding = CommonUtils.dpToPx(context, 10);
        leftMargin = CommonUtils.dpToPx(context, 20);
        endMargin = CommonUtils.dpToPx(context, 20);
        segmentWidth = CommonUtils.dpToPx(context, 2);
        gapHeight = CommonUtils.dpToPx(context, 10);
        defaultWidth = CommonUtils.dpToPx(context, 340);
        // The natural height is the top padding, the sleep area, the gap, the ticks and the bottom
        // label strip.
        defaultHeight = topPadding + sleepAreaHeight + gapHeight + tickLength + bottomMargin;

        textSize = CommonUtils.spToPx(context, 12);
        axisTextSize = CommonUtils.spToPx(context, 10);
        dimTextColor = getResources().getColor(R.color.white_half);
        selectedTextColor = getResources().getColor(R.color.purple_3);
        // Each mask keeps the RGB and caps the alpha at 0x19 or 0x4c. This gives faint white grid
        // lines and a translucent grey night band, and the stripe gradient fades from fully
        // transparent at the top to alpha 0x4c at the bottom.
        gridColor = getResources().getColor(R.color.white) & 0x19ffffff;
        axisColor = getResources().getColor(R.color.grey_5) & 0x4cffffff;
        sleepEndColor = getResources().getColor(R.color.purple_3);
        sleepStartColor = getResources().getColor(R.color.purple_4);
        gradientStartColor = getResources().getColor(R.color.white) & 0x00ffffff;
        gradientEndColor = getResources().getColor(R.color.white) & 0x4cffffff;

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setColor(dimTextColor);

        segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        segmentPaint.setStyle(Paint.Style.FILL);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(gridColor);
        // setStrokeWidth takes pixels, so the grid lines are 2px wide at every screen density.
        gridPaint.setStrokeWidth(2);

        bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bandPaint.setStyle(Paint.Style.FILL);
        bandPaint.setColor(axisColor);
    }

    /**
     * Follows the same sizing rules as MonthSleepCycleChartView: the EXACTLY size is used
     * unchanged, UNSPECIFIED gets the bare default, and AT_MOST gets the default plus padding,
     * clamped to the offered size.
     */
    private int measureSize(int measureSpec, boolean horizontal) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int padding = horizontal ?
                getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.UNSPECIFIED) {
            result = horizontal ? defaultWidth : defaultHeight;
        } else {
            result = padding + (horizontal ? defaultWidth : defaultHeight);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Builds a filler day flagged as outside the current month, so its label is dimmed. It goes at
     * index 0 when headInsert is set and at the end otherwise.
     */
    private void addDateBean(long date, boolean headInsert) {
        String dateStr = CommonUtils.formatDate(date, "yyyy-MM-dd");
        SleepTimeChartBean bean = new SleepTimeChartBean();
        bean.setDate(dateStr);
        bean.setCurrMonth(false);
        if (headInsert) {
            chartData.add(0, bean);
        } else {
            chartData.add(bean);
        }
    }

    /**
     * Runs while chartTop still includes gapHeight, so the ticks hang below the sleep area with
     * the gap in between. Every seventh column (0, 7, 14, ...) gets a tick and a day label at x =
     * leftMargin + columnWidth * i. Current-month days use the highlight colour.
     */
    private void drawDayLabels(Canvas canvas) {
        textPaint.setTextSize(textSize);
        for (int i = 0; i < beanCount; i++) {
            SleepTimeChartBean bean = chartData.get(i);
            if (i % 7 == 0) {
                canvas.drawLine(leftMargin + columnWidth * i, chartTop,
                        leftMargin + columnWidth * i, chartTop + tickLength, tickPaint);
                textPaint.setColor(bean.isCurrMonth() ? selectedTextColor : dimTextColor);
                canvas.drawText(bean.getDay(), leftMargin + columnWidth * i, CommonUtils.getTextBaseline(textPaint, viewHeight, bottomMargin), textPaint);
            }
        }
    }

    /**
     * Marks the band from 11 to 20 hours below the top of the sleep area. On the axis these are
     * steps 13 and 4 up from the bottom, so the band runs from 22:00 up to 07:00. Grid lines edge
     * the band, and a flat translucent fill spans the full width.
     */
    private void drawBands(Canvas canvas) {
        canvas.drawLine(0, topPadding + hourHeight * 11, viewWidth, topPadding + hourHeight * 11, gridPaint);
        // bandPaint also draws the week stripes, so the shader left from the previous draw has to
        // be cleared or it would replace the flat colour.
        bandPaint.setShader(null);
        canvas.drawRect(0, topPadding + hourHeight * 11, viewWidth, topPadding + hourHeight * 20, bandPaint);
        canvas.drawLine(0, topPadding + hourHeight * 20, viewWidth, topPadding + hourHeight * 20, gridPaint);
        gradient = new LinearGradient(0, topPadding + hourHeight * 11, 0, topPadding + hourHeight * 20,
                gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
        bandPaint.setShader(gradient);
        // Alternate weeks get a gradient overlay seven columns wide. The exclusive bound counts
        // whole weeks, so 36 beans make 5 weeks with overlays on weeks 0, 2 and 4.
        for (int i = 0; i < (beanCount - 1) / 7; i++) {
            if (i % 2 == 0) {
                canvas.drawRect(leftMargin + columnWidth * 7 * i,
                        topPadding + hourHeight * 11, leftMargin + columnWidth * 7 * i + columnWidth * 7,
                        topPadding + hourHeight * 20, bandPaint);
            }
        }
    }

    /**
     * Places 25 hour dots, i = 0..24, rising from chartTop at the left edge of the axis strip.
     * Every third dot is labelled (18 + i) % 24 and centred in the strip: i = 0 is 18:00, i = 6 is
     * 00:00 and i = 24 is 18:00 again, nine labels in all.
     */
    private void drawTimeAxis(Canvas canvas) {
        textPaint.setColor(dimTextColor);
        textPaint.setTextSize(axisTextSize);
        for (int i = 0; i < 25; i++) {
            canvas.drawCircle(viewWidth - axisWidth, chartTop - hourHeight * i, 3, tickPaint);
            if (i % 3 == 0) {
                canvas.drawText(String.format(Locale.getDefault(), "%02d:00", (18 + i) % 24),
                        viewWidth - axisWidth / 2, CommonUtils.getTextBaseline(textPaint,
                                chartTop - hourHeight * i + labelHeight / 2, labelHeight), textPaint);
            }
        }
    }

    /**
     * Values are scaled by sleepAreaHeight / 86400, so 86400 reaches the top of the 24-hour axis.
     * Because the axis starts at 18:00, a value of 21600 lands on the 00:00 mark. y grows
     * downward, so a piece's end sets the top of its rect and its start sets the bottom.
     */
    private void drawSegments(Canvas canvas) {
        for (int i = 0; i < chartData.size(); i++) {
            List<StartEndBean> line = chartData.get(i).getLine();
            if (line != null && !line.isEmpty()) {
                float start = chartTop - line.get(0).getStart() * sleepAreaHeight / 86400;
                float end = chartTop - line.get(line.size() - 1).getEnd() * sleepAreaHeight / 86400;
                // Each day gets one gradient, running from the first piece's start to the last
                // piece's end, so the colour shifts across the whole night instead of restarting
                // in each piece. The first and last pieces set this span even if they report
                // isNull.
                gradient = new LinearGradient(0, start, 0, end,
                        sleepStartColor, sleepEndColor, Shader.TileMode.CLAMP);
                segmentPaint.setShader(gradient);
                for (int j = 0; j < line.size(); j++) {
                    if (!line.get(j).isNull()) {
                        // Each non-null piece is a rounded bar segmentWidth wide, centred on the
                        // day's column.
                        rect.set(leftMargin + columnWidth * i - segmentWidth / 2,
                                chartTop - line.get(j).getEnd() * sleepAreaHeight / 86400,
                                leftMargin + columnWidth * i + segmentWidth / 2,
                                chartTop - line.get(j).getStart() * sleepAreaHeight / 86400);
                        canvas.drawRoundRect(rect, segmentWidth / 2, segmentWidth / 2, segmentPaint);
                    }
                }
            }
        }
    }

    /**
     * Pads the list to whole Sunday-to-Sunday weeks. Earlier days are inserted at index 0 while
     * walking back to a Sunday, so the order stays ascending.
     */
    private void completeMonthData() {
        String firstDay = chartData.get(0).getDate();
        int[] ymd = CommonUtils.parseDateParts(firstDay);
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, and set keeps the current time of day.
        calendar.set(ymd[0], ymd[1] - 1, ymd[2]);
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, -1);
            addDateBean(calendar.getTimeInMillis(), true);
        }
        // The month index ymd[1] has no -1 here, so the calendar lands on the same day number one
        // month after the first date. Days from there up to, but not including, the next Sunday
        // are appended.
        calendar.set(ymd[0], ymd[1], ymd[2]);
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            addDateBean(calendar.getTimeInMillis(), false);
            calendar.add(Calendar.DATE, 1);
        }
        // Always appends the closing Sunday, so padded data has at least two beans.
        addDateBean(calendar.getTimeInMillis(), false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until at least one day has been set.
        if (chartData == null || chartData.isEmpty()) return;
        beanCount = chartData.size();
        // The beanCount - 1 gaps span the width between the margins, left of the axis strip. This
        // puts the first day at leftMargin and the last at viewWidth - endMargin - axisWidth. The
        // divisor is never zero because padding leaves at least two beans.
        columnWidth = (viewWidth - leftMargin - endMargin - axisWidth)
                / (float) (beanCount - 1);
        hourHeight = sleepAreaHeight / (float) 24;
        // chartTop starts at the tick row below the sleep area, which only drawDayLabels uses.
        chartTop = topPadding + sleepAreaHeight + gapHeight;
        drawDayLabels(canvas);
        // Moving chartTop up by the gap puts it at the bottom of the sleep area, the 18:00 line
        // that the bands, axis and segments measure from.
        chartTop -= gapHeight;
        drawBands(canvas);
        drawTimeAxis(canvas);
        drawSegments(canvas);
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
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Copies the beans so the padding never changes the caller's list, and pads only non-empty
     * input because completeMonthData reads index 0. A null or empty list clears the chart, and a
     * redraw is requested either way.
     */
    public void setChartData(List<SleepTimeChartBean> list) {
        if (chartData == null) {
            chartData = new ArrayList<>();
        }
        chartData.clear();
        if (list != null && !list.isEmpty()) {
            chartData.addAll(list);
            completeMonthData();
        }
        invalidate();
    }
}
