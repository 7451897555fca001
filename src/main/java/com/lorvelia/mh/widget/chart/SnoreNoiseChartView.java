/*
 * Draws sampled noise and snore levels as vertical bars mirrored around a horizontal baseline,
 * with an hour axis below and a value scale in the right margin. setData stores the samples and
 * derives startHour, endHour and hourSpan from an HH:mm range, and onSizeChanged records the view
 * size. onDraw then recomputes the scales from those fields and draws the axis, baseline band,
 * scale and bars in that order, so later layers paint over earlier ones. The value range comes
 * from styled attributes, not from the data: the top of the scale is minValue + valueStep ×
 * gridLineCount.
 */
package com.lorvelia.mh.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.entity.TimeValueBean;
import com.lorvelia.mh.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SnoreNoiseChartView extends View {

    /**
     * startHour and endHour start at -1 and hourSpan at 0 until parseTimeRange runs; maxValue,
     * baseY and topY are rederived on each onDraw.
     */
    private int viewWidth, viewHeight, fixedWidth, fixedHeight, baselineValue,
            barStrokeWidth, gridStrokeWidth, topPadding, chartHeight, gridLineCount, tickLength, bottomPadding,
            rightMargin, noiseColor, minValue, maxValue, valueStep, startHour, endHour, hourSpan, snoreColor, labelHeight, labelInset, baseY, topY, labelColor, bandColor, gridColor;

    /**
     * Pixels per hour and pixels per grid step, set in onDraw before the draw helpers read them.
     */
    private float xScale, yStep;
    private boolean showBaseline;
    private TextPaint labelPaint;
    private Paint axisPaint, linePaint, bandPaint, fillPaint;
    private Path path;
    /**
     * Holds the caller's bean objects, which drawValues may change in place when clamping.
     */
    private List<TimeValueBean> dataList;

    public SnoreNoiseChartView(Context context) {
        this(context, null);
    }

    public SnoreNoiseChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnoreNoiseChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.startHour =  -1;
        this.endHour = -1;
        this.showBaseline = true;
        this.path = new Path();
        //0  20  5  true 40
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ChartModuleAttribute, defStyleAttr, 0);
        // The indexes are positions in the ChartModuleAttribute styleable; the defaults give a 0
        // to 100 scale in five steps of 20 with a baseline band at 40.
        minValue = ta.getInt(11, 0);
        valueStep = ta.getInt(9, 20);
        gridLineCount = ta.getInt(10, 5);
        showBaseline = ta.getBoolean(4, showBaseline);
        baselineValue = ta.getInt(2, 40);
        ta.recycle();
        initResources(context);
    }

    private float timeToX(String timeStr) {
        // Spreads the seconds since startHour:00 over hourSpan hours across the plot width, which
        // excludes rightMargin, so the bars line up with the hour axis.
        return CommonUtils.toSecondsOfDay(startHour, timeStr, "HH:mm") * (viewWidth - rightMargin) / (60f * 60f * hourSpan);
    }

    private int measureSize(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop()
                + getPaddingBottom();
        if (mode == MeasureSpec.EXACTLY) {  //当视图的宽高属性值被指定为精确数字时,模式为EXACTLY，此时获取到的尺寸大小就是size。
            result = size;
        } else if (mode == MeasureSpec.UNSPECIFIED) {   //未指定时使用默认宽高
            result = isWidth ? fixedWidth : fixedHeight;
        } else {
            // Only the AT_MOST branch adds padding; UNSPECIFIED returns the bare fixed size.
            result = isWidth ? fixedWidth : fixedHeight;
            result += padding;
            if (mode == MeasureSpec.AT_MOST) {  //AT_MOST时不超过size
                result = Math.min(result, size);
            }
        }
        return result;
    }

    private void initResources(Context context) {
        this.tickLength = CommonUtils.dpToPx(context, 3);
        this.bottomPadding = CommonUtils.dpToPx(context, 30);
        this.rightMargin = CommonUtils.dpToPx(context, 30);
        this.labelHeight = CommonUtils.dpToPx(context, 20);
        this.labelInset = CommonUtils.dpToPx(context, 40);
        this.chartHeight = CommonUtils.dpToPx(context, 150);
        this.topPadding = CommonUtils.dpToPx(context, 10);
        // Raw pixels, unlike the dp-converted sizes around it.
        this.gridStrokeWidth = 2;
        this.barStrokeWidth = CommonUtils.dpToPx(context, 1);
        this.labelColor = getResources().getColor(R.color.white_third);
        // The band color keeps the grey's RGB with its alpha masked by 0x4c.
        this.bandColor = getResources().getColor(R.color.grey_5) & 0x4cffffff;
        this.gridColor = getResources().getColor(R.color.white) & 0x19ffffff;
        this.noiseColor = getResources().getColor(R.color.purple_2);
        this.snoreColor = getResources().getColor(R.color.red_light);
        this.fixedWidth = CommonUtils.dpToPx(context, 340);
        //上边距+图表高度+刻度长度+下边距
        this.fixedHeight = topPadding + chartHeight + tickLength + bottomPadding;
        this.labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.CENTER);  //时间坐标居中
        labelPaint.setColor(this.labelColor);
        labelPaint.setTextSize(CommonUtils.spToPx(context, 12));
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        // Shared by the baseline grid lines and the bars; each sets its own color and stroke width
        // before drawing.
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setStyle(Paint.Style.FILL);
        this.axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.axisPaint.setStyle(Paint.Style.FILL);
        this.axisPaint.setColor(labelColor);
        this.bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bandPaint.setStyle(Paint.Style.FILL);
        this.bandPaint.setColor(bandColor);
    }

    private void drawHourAxis(Canvas canvas) {
        // 根据小时跨度决定每隔几小时绘制时间文字
        int hourRate = hourSpan <= 6 ? 1 : (hourSpan <= 18 ? 2 : 3);
        // This label size carries into drawValueScale, which uses the same paint and runs later in
        // onDraw.
        labelPaint.setTextSize(CommonUtils.spToPx(getContext(), hourRate == 2 ? 10f : 12f));
        // With a one-hour span the loop below would label nothing, as its only hours are the two
        // ends. This branch labels both ends instead, inset by labelInset / 2 so the centered text
        // stays inside the plot.
        if (hourSpan == 1) {    //特殊情况
            //最左端，最右端
            canvas.drawLine(0, topY, 0, topY + tickLength, axisPaint);
            canvas.drawLine(viewWidth - rightMargin, topY, viewWidth - rightMargin, topY + tickLength, axisPaint);
            //左侧开始小时，右侧结束小时
            canvas.drawText(String.format(Locale.getDefault(), "%02d:00", startHour % 24), labelInset / 2, CommonUtils.getTextBaseline(labelPaint, viewHeight, bottomPadding), labelPaint);
            canvas.drawText(String.format(Locale.getDefault(), "%02d:00", endHour % 24), viewWidth - rightMargin - labelInset / 2, CommonUtils.getTextBaseline(labelPaint, viewHeight, bottomPadding), labelPaint);
            return;
        }
        // Ticks go at every hour including both ends; labels go only at inner hours divisible by
        // hourRate. E.g. 22:00 to 07:00 gives hourSpan 9 and hourRate 2, so the labels are 00:00,
        // 02:00, 04:00 and 06:00.
        for (int i = 0; i <= hourSpan; i++) {
            canvas.drawLine(i * xScale, topY, i * xScale, topY + tickLength, axisPaint);
            if (i != 0 && i != hourSpan && i % hourRate == 0) {
                canvas.drawText(String.format(Locale.getDefault(), "%02d:00", (startHour + i) % 24),
                        i * xScale, CommonUtils.getTextBaseline(labelPaint, viewHeight, bottomPadding), labelPaint);
            }
        }
    }

    /**
     * 解析时间
     *
     * @param startTime 开始时间，形式为HH:mm
     * @param endTime   结束时间，形式为HH:mm
     */
    private void parseTimeRange(String startTime, String endTime) {
        if (dataList == null || dataList.isEmpty())
            return;
        // An unreadable start time leaves endHour and hourSpan at their previous values.
        if (TextUtils.isEmpty(startTime) || !startTime.contains(":")) {
            startHour = -1;
            return;
        }
        int[] startTimeArr = CommonUtils.parseTime(startTime, "HH:mm");
        startHour = startTimeArr[0];

        // 根据结束时间得到结束的小时，有分钟则进一
        if (TextUtils.isEmpty(endTime) || !endTime.contains(":")) {
            endHour = -1;
            return;
        }
        int[] endTimeArr = CommonUtils.parseTime(endTime, "HH:mm");
        // Any minutes round the end hour up, e.g. 06:30 becomes 7, so the last partial hour is
        // inside the axis.
        endHour = endTimeArr[0] + (endTimeArr[1] != 0 ? 1 : 0);

        // 计算小时跨度
        if (startHour == endHour) {
            // Equal start and end hours are taken as a full day.
            hourSpan = 24;
        } else {
            hourSpan = endHour - startHour;
            // e.g. 23:00 to 07:00 gives 7 − 23 = −16, plus 24 = 8 hours.
            if (endHour < startHour) { // 跨天
                hourSpan += 24;
            }
        }
    }

    private void drawBaseline(Canvas canvas) {
        if (!showBaseline)
            return;
        // 绘制基线和基线阴影
        int baselineHeight = (baselineValue - minValue) * chartHeight / (maxValue - minValue);
        // The band's full height equals that of a bar of baselineValue, because bars extend (value
        // - min) / range * chartHeight / 2 each way. With the defaults it is 40/100 of
        // chartHeight, centered on baseY. maxValue must already be set by onDraw.
        canvas.drawRect(0, baseY - baselineHeight / 2, viewWidth, baseY + baselineHeight / 2, bandPaint);

        // Color and width are set on every call because drawValues reuses linePaint with other
        // values.
        linePaint.setColor(gridColor);
        linePaint.setStrokeWidth(gridStrokeWidth);
        canvas.drawLine(0, baseY - baselineHeight / 2, viewWidth, baseY - baselineHeight / 2, linePaint);
        canvas.drawLine(0, baseY, viewWidth, baseY, linePaint);
        canvas.drawLine(0, baseY + baselineHeight / 2, viewWidth, baseY + baselineHeight / 2, linePaint);
    }

    private void drawValueScale(Canvas canvas) {
        // Each grid step is drawn twice, mirrored above and below baseY with the same label,
        // because bars extend equally both ways. With the defaults the labels run 20 to 100, and
        // the outermost marks sit chartHeight / 2 from baseY.
        for (int i = 1; i <= gridLineCount; i++) {
            // Dots sit on the plot's right edge, and the text is centered in the right margin
            // because labelPaint aligns to center.
            canvas.drawCircle(viewWidth - rightMargin, baseY - yStep * i, 5, axisPaint);
            canvas.drawText(String.valueOf(minValue + valueStep * i), viewWidth - rightMargin / 2,
                    CommonUtils.getTextBaseline(labelPaint, baseY - yStep * i + labelHeight / 2, labelHeight), labelPaint);
            canvas.drawCircle(viewWidth - rightMargin, baseY + yStep * i, 5, axisPaint);
            canvas.drawText(String.valueOf(minValue + valueStep * i), viewWidth - rightMargin / 2,
                    CommonUtils.getTextBaseline(labelPaint, baseY + yStep * i + labelHeight / 2, labelHeight), labelPaint);
        }
    }

    private void drawValues(Canvas canvas) {
        linePaint.setStrokeWidth(barStrokeWidth);
        for (int i = 0; i < dataList.size(); i++) {
            TimeValueBean data = dataList.get(i);
            // Values at or below minValue draw nothing.
            if (data.getValue() > minValue) {
                // 如果当前值超过预设的最大值，则设定为最大值
                if (data.getValue() > maxValue)
                    data.setValue(maxValue);
                // This is half the bar height, applied each way from baseY; e.g. with the defaults
                // a value of 60 reaches 0.3 × chartHeight up and down. The clamp above writes
                // maxValue back into the caller's bean.
                float rectHeight = (float) (data.getValue() - minValue) * chartHeight / 2 / (maxValue - minValue);
                // A type other than noise or snore keeps whatever color linePaint last had.
                if ("noise".equals(data.getType()))
                    linePaint.setColor(noiseColor);
                else if ("snore".equals(data.getType()))
                    linePaint.setColor(snoreColor);
                canvas.drawLine(timeToX(data.getTime()), baseY - rectHeight, timeToX(data.getTime()), baseY + rectHeight, linePaint);

            }
        }
    }

    public void setData(List<TimeValueBean> data, String startTime, String endTime) {
        // The hour range is parsed only when there is data, so empty input keeps the previous
        // hours and onDraw then draws nothing.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.clear();
        if (data != null && !data.isEmpty()) {
            dataList.addAll(data);
            parseTimeRange(startTime, endTime);
        }
        // Only a redraw is needed, since the measured size does not depend on the data.
        invalidate();
    }

    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data even the axes are not drawn.
        if (dataList == null || dataList.isEmpty()) return;

        // 根据宽高以及点与点之间的间距来实现对图表展现区域宽高的控制
        xScale = (float) (viewWidth - rightMargin) / hourSpan;
        yStep = (float) chartHeight / 2 / gridLineCount;
        // Must be set before drawBaseline and drawValues, which divide by maxValue − minValue.
        // topY below is the tick row's top; ticks reach down to viewHeight − bottomPadding, and
        // hour labels go in the bottomPadding strip beneath.
        maxValue = minValue + valueStep * gridLineCount;
        // 将用以绘制数据的默认基线设置为固定高度的中间值
        baseY = topPadding + chartHeight / 2;
        // 小时轴的Y值
        topY = viewHeight - bottomPadding - tickLength;

        // 绘制小时轴
        drawHourAxis(canvas);
        // 绘制基线阴影
        drawBaseline(canvas);
        // 绘制取样值刻度
        drawValueScale(canvas);
        // 绘制取样值
        drawValues(canvas);
    }

    /**
     * 根据onMeasure传进的模式和影响宽高的属性值确定视图的幅度大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size super.onMeasure sets is replaced right away.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureSize(widthMeasureSpec, true), measureSize(heightMeasureSpec, false));
    }

    /**
     * 记录视图的宽、高
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // All drawing uses these recorded sizes.
        this.viewWidth = w;
        this.viewHeight = h;
    }

}
