/*
 * Draws the sleep curve in three layers: faint horizontal grid lines, an hour axis with ticks and
 * labels, and the segments, each as a shaded area under a line. setData copies the points, finds
 * the largest value for vertical scaling and turns the start and end times into startHour, endHour
 * and hourSpan. onSizeChanged stores the width and height that the x positions and the label
 * baseline depend on. onDraw draws nothing until setData has given at least one non-empty segment
 * and both times have parsed. Without an exact size the view asks for a fixed 340dp width and a
 * height built from its paddings and plot height.
 */
package com.lorvelia.mh.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.entity.SleepValueBean;
import com.lorvelia.mh.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The night's sleep status as a curve: each inner list of the graph is one unbroken segment of
 * (time "HH:mm", value) points, drawn as a line with a shaded area down to the bottom, over an hour
 * axis from the sleep start hour to the end hour (rounded up). A higher value is drawn higher.
 */
public class DaySleepStatusChartView extends View {

    /**
     * All sizes are pixels; chartWidth and chartHeight stay 0 until the first onSizeChanged, and
     * hourSpan is set only when both times parse.
     */
    private int chartWidth, chartHeight, fixedWidth, fixedHeight, topPadding, bottomPadding, plotHeight,
            tickLength, labelInset, gridLineCount, startHour, endHour, hourSpan, lineColor, fillColor, labelColor, gridColor;

    /**
     * Largest value over all points, which is drawn at the top of the plot; 0 keeps every point on
     * the bottom line.
     */
    private float maxValue;
    private TextPaint labelPaint;
    private Paint axisPaint, linePaint, fillPaint;
    private Path linePath, fillPath;
    private List<List<SleepValueBean>> segments;

    public DaySleepStatusChartView(Context context) {
        this(context, null);
    }

    public DaySleepStatusChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaySleepStatusChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.startHour = -1;
        this.endHour = -1;
        this.segments = new ArrayList<>();
        this.linePath = new Path();
        this.fillPath = new Path();
        this.gridLineCount = 4;
        this.tickLength = CommonUtils.dpToPx(context, 3);
        this.topPadding = CommonUtils.dpToPx(context, 10);
        this.bottomPadding = CommonUtils.dpToPx(context, 30);
        this.plotHeight = CommonUtils.dpToPx(context, 150);
        this.labelInset = CommonUtils.dpToPx(context, 20);
        this.fixedWidth = CommonUtils.dpToPx(context, 340);
        // The vertical parts stack as top padding, plot, tick marks, then the label band: with the
        // defaults about 10 + 150 + 3 + 30 = 193dp.
        this.fixedHeight = topPadding + plotHeight + tickLength + bottomPadding;
        this.labelColor = getResources().getColor(R.color.white_third);
        // The AND keeps the colour's RGB bits and limits its alpha to the mask's top byte, so the
        // grid lines are faint; the fill colour below gets the same treatment.
        this.gridColor = getResources().getColor(R.color.white) & 0x19ffffff;
        this.lineColor = getResources().getColor(R.color.purple_3);
        this.fillColor = getResources().getColor(R.color.purple_3) & 0x4cffffff;

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(CommonUtils.spToPx(context, 10));
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setStyle(Paint.Style.FILL);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(CommonUtils.dpToPx(context, 1.5F));
        linePaint.setColor(lineColor);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
    }

    /**
     * @param graph     segments of points, each point's time "HH:mm"
     * @param startTime sleep start "HH:mm"
     * @param endTime   sleep end "HH:mm"; a partial hour rounds up
     */
    public void setData(List<List<SleepValueBean>> graph, String startTime, String endTime) {
        // Everything is reset first, so a call with null or empty lists clears the chart.
        segments.clear();
        maxValue = 0;
        if (graph != null) {
            for (List<SleepValueBean> segment : graph) {
                if (segment == null || segment.isEmpty()) {
                    continue;
                }
                // Each non-empty segment list is copied, so later changes to the caller's lists do
                // not change the drawing; null and empty segments are dropped.
                segments.add(new ArrayList<>(segment));
                for (SleepValueBean bean : segment) {
                    maxValue = Math.max(maxValue, bean.getValue());
                }
            }
        }
        parseTimeRange(startTime, endTime);
        invalidate();
    }

    private void parseTimeRange(String startTime, String endTime) {
        // Reset first so that a missing or malformed time leaves both hours at -1 and onDraw skips
        // the chart.
        startHour = -1;
        endHour = -1;
        if (TextUtils.isEmpty(startTime) || !startTime.contains(":")
                || TextUtils.isEmpty(endTime) || !endTime.contains(":")) {
            return;
        }
        startHour = CommonUtils.parseTime(startTime, "HH:mm")[0];
        int[] end = CommonUtils.parseTime(endTime, "HH:mm");
        // A partial end hour rounds up so the last points still fit on the axis: "06:30" gives 7
        // and "06:00" gives 6.
        endHour = end[0] + (end[1] != 0 ? 1 : 0);
        // Equal hours mean a whole day; an end before the start crosses midnight.
        hourSpan = endHour - startHour;
        if (hourSpan <= 0) {
            // Example: 23:10 to 06:30 gives 7 - 23 = -16, lifted to an 8-hour span.
            hourSpan += 24;
        }
    }

    /**
     * Example: with an 800px width and an 8-hour span, a point 7200 seconds after the start hour
     * lands at 7200 * 800 / 28800 = 200px.
     */
    private float timeToX(String time) {
        // Seconds from the start hour over the whole axis, so points line up with the hour labels.
        return CommonUtils.toSecondsOfDay(startHour, time, "HH:mm") * chartWidth / (hourSpan * 3600f);
    }

    /**
     * Maps 0 to the axis line and maxValue to the top of the plot: with a 10px top padding, a
     * 150px plot and maxValue 10, a value of 5 gives 10 + 150 - 75 = 85.
     */
    private float valueToY(float value) {
        float top = maxValue > 0 ? value / maxValue : 0;
        return topPadding + plotHeight - top * plotHeight;
    }

    private void drawGrid(Canvas canvas) {
        axisPaint.setColor(gridColor);
        // Draws gridLineCount + 1 lines, so the default 4 gives five 1px-high lines splitting the
        // plot into quarters, the first at its top and the last on the axis.
        for (int i = 0; i <= gridLineCount; i++) {
            float y = topPadding + plotHeight * i / (float) gridLineCount;
            canvas.drawRect(0, y, chartWidth, y + 1, axisPaint);
        }
    }

    private void drawHourAxis(Canvas canvas) {
        axisPaint.setColor(labelColor);
        float xScale = (float) chartWidth / hourSpan;
        float axisY = topPadding + plotHeight;
        // Labels thin out on longer nights: every hour up to 6 hours, every second hour up to 18,
        // otherwise every third; a tick is still drawn for every hour.
        int hourRate = hourSpan <= 6 ? 1 : (hourSpan <= 18 ? 2 : 3);
        for (int i = 0; i <= hourSpan; i++) {
            canvas.drawRect(i * xScale, axisY, i * xScale + 1, axisY + tickLength, axisPaint);
            if (i % hourRate != 0) {
                continue;
            }
            // The first and last labels are moved in so they are not cut at the edges.
            float x = Math.max(labelInset, Math.min(i * xScale, chartWidth - labelInset));
            // The modulo wraps past midnight: starting at 23, i = 2 prints "01:00"; the text is
            // centred on x by the paint's alignment.
            canvas.drawText(String.format(Locale.getDefault(), "%02d:00", (startHour + i) % 24), x,
                    CommonUtils.getTextBaseline(labelPaint, chartHeight, bottomPadding - tickLength), labelPaint);
        }
    }

    private void drawSegments(Canvas canvas) {
        // Each segment is drawn on its own so the gaps between segments stay open; the two paths
        // are reused, hence the resets.
        float bottom = topPadding + plotHeight;
        for (List<SleepValueBean> segment : segments) {
            linePath.reset();
            fillPath.reset();
            for (int i = 0; i < segment.size(); i++) {
                SleepValueBean bean = segment.get(i);
                float x = timeToX(bean.getTime());
                float y = valueToY(bean.getValue());
                if (i == 0) {
                    linePath.moveTo(x, y);
                    // The area starts on the axis under the first point, climbs to it, follows the
                    // points, then drops back to the axis under the last point before closing.
                    fillPath.moveTo(x, bottom);
                } else {
                    linePath.lineTo(x, y);
                }
                fillPath.lineTo(x, y);
                if (i == segment.size() - 1) {
                    fillPath.lineTo(x, bottom);
                    fillPath.close();
                }
            }
            // The fill goes first so the line stays on top of it.
            canvas.drawPath(fillPath, fillPaint);
            canvas.drawPath(linePath, linePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (segments.isEmpty() || startHour < 0 || endHour < 0) {
            return;
        }
        drawGrid(canvas);
        drawHourAxis(canvas);
        drawSegments(canvas);
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST takes the fixed size capped by the limit, and
     * UNSPECIFIED takes the fixed size: a 300px AT_MOST width gives min(fixed, 300).
     */
    private int measureSize(int measureSpec, int fixedSize) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(fixedSize, size);
        }
        return fixedSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec, fixedWidth), measureSize(heightMeasureSpec, fixedHeight));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept for timeToX, the hour axis and the label baseline, which read these fields at draw
        // time.
        this.chartWidth = w;
        this.chartHeight = h;
    }
}
