/*
 * Draws one vertical column per day showing when sleep happened, on a 24-hour axis that runs from
 * 18:00 at the bottom to 18:00 the next day at the top. Each day's entry holds a list of start/end
 * segments, and each segment becomes a rounded bar. All segments of a day share one gradient that
 * runs from the first start to the last end. setChartData copies the entries and day labels and
 * invalidates. onDraw computes the column width, hour height and axis baseline from the cached
 * size, then draws the day axis, a shaded band, the hour scale and the bars, in that order.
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
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.service.entity.SleepTimeChartBean;
import com.lorvelia.mh.service.entity.StartEndBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 柱形表示每天睡眠时间段的范围
 */

public class WeekSleepTimeChartView extends View {

    // 宽，高
    private int viewWidth, viewHeight;
    // 默认值宽、高
    private int defaultWidth, defaultHeight;
    // 右侧刻度区宽度，间距，刻度文字高度
    private int axisWidth, gap, labelHeight;
    // 列宽、每小时高度
    private float columnWidth, hourHeight;
    // 坐标轴高度、刻度线长度、底部纵坐标、柱形宽
    private int axisHeight, tickLength, topY, barWidth;
    // 上下文字区域高度
    private int labelOffset;

    // 星期显示字体大小
    private int textSize12;
    private int textSize10;
    private int gradientEndColor;

    private int gradientStartColor;
    private int gridColor;
    private int footerColor;
    private int colorWhiteHalf, colorPurple3;
    // 底部日期
    private String[] dayLabels;
    // 顶部星期
    private String[] weekDayNames;

    // 文本画笔
    private TextPaint textPaint;
    // 颜色渐变
    private LinearGradient barGradient;

    /**
     * Fills the shaded band drawn by drawFooterBand.
     */
    private Paint gridPaint;
    private Paint linePaint;
    private Paint barPaint;
    /**
     * Draws the two horizontal lines that bound that band.
     */
    private Paint axisPaint;
    private RectF rect = new RectF();
    // 睡眠范围
    private List<SleepTimeChartBean> timeList;

    public WeekSleepTimeChartView(Context context) {
        this(context, null);
    }

    public WeekSleepTimeChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekSleepTimeChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barWidth = CommonUtils.dpToPx(context, 5);
        labelOffset = CommonUtils.dpToPx(context, 40);
        labelHeight = CommonUtils.dpToPx(context, 20);
        axisHeight = CommonUtils.dpToPx(context, 150);
        tickLength = CommonUtils.dpToPx(context, 3);
        axisWidth = CommonUtils.dpToPx(context, 40);
        gap = CommonUtils.dpToPx(context, 10);
        textSize12 = CommonUtils.spToPx(context, 12);
        textSize10 = CommonUtils.spToPx(context, 10);
        defaultWidth = CommonUtils.dpToPx(context, 340);
        // The default height stacks a 40 dp weekday band, the 150 dp time axis, a 10 dp gap, the 3
        // dp day ticks and a 40 dp date band, 243 dp in all.
        defaultHeight = labelOffset + axisHeight + gap + tickLength + labelOffset;

        colorWhiteHalf = getResources().getColor(R.color.white_half);
        colorPurple3 = getResources().getColor(R.color.purple_3);
        gradientEndColor = getResources().getColor(R.color.purple_3);
        gradientStartColor = getResources().getColor(R.color.purple_5);
        gridColor = getResources().getColor(R.color.grey_5) & 0x4cffffff;
        // 横线颜色
        footerColor = getResources().getColor(R.color.white) & 0x19ffffff;

        dayLabels = new String[]{"20", "21", "22", "23", "24", "25", "26"};
        weekDayNames = getResources().getStringArray(R.array.chinaWeekDayArray);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(gridColor);

        // 线画笔
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(colorWhiteHalf);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 横线画笔
        axisPaint.setColor(footerColor);
        axisPaint.setStrokeWidth(2);
    }

    /**
     * Returns the exact spec size, the default when unconstrained, or padding plus the default
     * capped by an AT_MOST spec.
     */
    private int measureDimension(int measureSpec, boolean isWidth) {
        int result;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();

        if (specMode == MeasureSpec.EXACTLY) {  //当控件的layout_width或layout_height指定为具体数值时生效;
            result = specSize;
        } else if (specMode == MeasureSpec.UNSPECIFIED) {  //父容器没有对当前View有任何限制，当前View可以任意取尺寸;
            result = isWidth ? defaultWidth : defaultHeight;
        } else {//当控件的layout_width或layout_height指定为wrap_content时生效;
            result = padding + (isWidth ? defaultWidth : defaultHeight);
            if (specMode == MeasureSpec.AT_MOST) { // 当控件的尺寸没有显示定义时生效
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * 绘制星期和日期
     *
     * @param canvas
     */
    private void drawDayAxis(Canvas canvas) {
        textPaint.setTextSize(textSize12);

        // Columns are columnWidth wide with no spacing and start at x = 0. With a 340 dp view the
        // seven columns share 300 dp, about 42.9 dp each.
        for (int i = 0; i < weekDayNames.length; i++) {
            // 列中心
            float x = columnWidth * i + columnWidth / 2;
            textPaint.setColor((i == 5 || i == 6) ? colorPurple3 : colorWhiteHalf);
            canvas.drawText(weekDayNames[i], x, CommonUtils.getTextBaseline(textPaint, labelOffset, labelOffset), textPaint);
            // At this point topY still includes the gap, so the tick hangs below the time axis
            // instead of touching it.
            canvas.drawLine(x, topY, x, topY + tickLength, linePaint);
            canvas.drawText(dayLabels[i], x, CommonUtils.getTextBaseline(textPaint, viewHeight, labelOffset), textPaint);
        }
    }

    /**
     * 绘制背景带
     *
     * @param canvas
     */
    private void drawFooterBand(Canvas canvas) {
        // 第11~20格之间的背景带及上下横线
        canvas.drawLine(0, labelOffset + hourHeight * 11, viewWidth, labelOffset + hourHeight * 11, axisPaint);
        // The band is placed from the top of the axis. After onDraw subtracts the gap, topY =
        // labelOffset + 24 hour heights. So y = labelOffset + 11 hour heights is 13 hours above
        // the baseline, the 07:00 mark, and 20 hour heights is 4 hours up, the 22:00 mark.
        canvas.drawRect(0, labelOffset + 11 * hourHeight, viewWidth,
                labelOffset + hourHeight * 20, gridPaint);
        canvas.drawLine(0, labelOffset + hourHeight * 20, viewWidth,
                labelOffset + 20 * hourHeight, axisPaint);
    }

    /**
     * 绘制时间网格及刻度
     *
     * @param canvas
     */
    private void drawHourTicks(Canvas canvas) {
        textPaint.setColor(colorWhiteHalf);
        textPaint.setTextSize(textSize10);
        // 0~24刻度
        for (int i = 0; i < 25; i++) {
            // The dots sit on the left edge of the right scale band, one per hour, from i = 0 at
            // topY to i = 24 at the top of the axis.
            float x = viewWidth - axisWidth;
            // 刻度
            canvas.drawCircle(x, topY - hourHeight * i, 3, linePaint);
            // 每3小时显示时间
            if (i % 3 == 0) {
                // Every third hour gets a label, centred on the dot's y inside a labelHeight box.
                // Hour index i reads (i + 18) mod 24, so i = 0 shows 18:00, i = 3 shows 21:00, i =
                // 6 shows 00:00 and i = 24 shows 18:00 again.
                float hourY = topY - hourHeight * i + labelHeight / 2;
                canvas.drawText(
                        // 从18:00起算的时刻
                        String.format(Locale.getDefault(), "%02d:00", (i + 18) % 24),
                        viewWidth - axisWidth / 2,
                        CommonUtils.getTextBaseline(textPaint, hourY, labelHeight),
                        textPaint);
            }
        }
    }

    /**
     * 绘制睡眠时间段柱形
     *
     * @param canvas
     */
    private void drawSleepBars(Canvas canvas) {
        List<StartEndBean> durationList;
        // 每天一列
        for (int i = 0; i < timeList.size(); i++) {
            durationList = timeList.get(i).getLine();
            // An empty or null segment list leaves the day's column blank.
            if (durationList == null || durationList.isEmpty()) {
                continue;
            }
            float centerX = columnWidth * i + columnWidth / 2;
            // 首尾
            float sleepY = topY - durationList.get(0).getStart() * axisHeight / 86400;
            // Times map onto the axis at axisHeight per 86400 units above topY, so 3600 units
            // equal one hour height. For example, 21600 lands six hours up, on the 00:00 mark.
            float wakeY = topY - durationList.get(durationList.size() - 1).getEnd() * axisHeight / 86400;
            // One gradient per day spans from the first segment's start to the last segment's end.
            // Each segment therefore shows the part of the colour range that matches its position,
            // provided the list runs in time order.
            barGradient = new LinearGradient(0, sleepY, 0, wakeY, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
            barPaint.setShader(barGradient);
            // 每个实际情况（分段）
            for (int j = 0; j < durationList.size(); j++) {
                StartEndBean durationBean = durationList.get(j);
                // Segments flagged by isNull are not drawn, but the first and last entries still
                // set the gradient's ends.
                if (durationBean.isNull()) {
                    continue;
                }
                float top = topY - durationBean.getStart() * axisHeight / 86400;
                float bottom = topY - durationBean.getEnd() * axisHeight / 86400;
                // Later times sit higher on screen, so the end maps to the upper edge of the rect
                // and the start to the lower edge.
                rect.set(centerX - barWidth / 2, bottom, barWidth / 2 + centerX, top);
                // 圆角矩形
                canvas.drawRoundRect(rect, barWidth / 2, barWidth / 2, barPaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn, not even the axes, until data has been set.
        if (timeList == null || timeList.isEmpty()) {
            return;
        }
        // 单元格宽
        columnWidth = (viewWidth - axisWidth) / (float) weekDayNames.length;
        // 24格
        hourHeight = axisHeight / 24f;
        // 起始y坐标（列轴）
        topY = labelOffset + axisHeight + gap;
        // topY first includes the gap so the day ticks start below the axis. It must be reduced by
        // gap after drawDayAxis and before the band, hour scale and bars, which all treat topY as
        // the 18:00 baseline at labelOffset + axisHeight.
        drawDayAxis(canvas);

        topY -= gap;
        drawFooterBand(canvas);
        drawHourTicks(canvas);

        drawSleepBars(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = measureDimension(widthMeasureSpec, true);
        int height = measureDimension(heightMeasureSpec, false);
        // The sizes from measureDimension replace whatever super.onMeasure set.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw derives the column width and axis positions from these cached sizes.
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * setting load data of chart and refresh UI
     *
     * @param list
     */
    public void setChartData(List<SleepTimeChartBean> list) {
        // The view keeps its own list, cleared and refilled on each call. Each entry's day
        // replaces the label of its column; dayLabels has seven slots, and slots past the list
        // keep their previous text.
        if (timeList == null) {
            timeList = new ArrayList<>();
        }
        timeList.clear();
        if (list != null && !list.isEmpty()) {
            timeList.addAll(list);
            for (int i = 0; i < timeList.size(); i++) {
                dayLabels[i] = timeList.get(i).getDay();
            }
        }

        // Requests a redraw with the new entries and labels.
        invalidate();
    }
}
