/*
 * Draws one horizontal row per day, up to seven, and stacks four segments left to right in each
 * row: deep, light, REM and awake sleep. Each segment is sized by its minutes on a scale where
 * 1080 minutes (18 hours) fill the bar area. setChartData copies the entries and their day labels
 * and then invalidates. onDraw derives the hour width and row height from the size cached in
 * onSizeChanged, then draws the hour scale along the bottom, the date and weekday labels on either
 * side of each row, and the bars. Nothing is drawn while the data list is null or empty.
 */
package com.lorvelia.mh.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.service.entity.SleepCycleChartBean;
import com.lorvelia.mh.service.entity.SleepDurationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一周内睡眠周期柱状图
 */

public class WeekSleepCycleChartView extends View {

    // 视图宽、高
    private int viewWidth, viewHeight;
    // 默认宽、高
    private int defaultWidth, defaultHeight;

    // 柱形高度，左间距，文字高度，下间距、刻度长
    private int barHeight, leftMargin, labelHeight, bottomMargin, tickLength;
    // 内间距
    private int padding;
    // 每小时宽度、每行高度
    private float hourWidth, rowHeight;
    // 坐标轴高度
    private int chartHeight;

    // default x-value
    private String[] dayLabels, weekDayNames;

    private int colorWhiteHalf;
    private int colorPurple3;
    private int colorPurple4;
    private int colorPurple3Light;
    private int colorPurple2;
    private int colorGrey3;

    // 日期字体大小
    private int labelTextSize;
    // 时间刻度字体大小
    private int hourTextSize;

    // 文字画笔
    private TextPaint textPaint;
    // 画线
    private Paint linePaint;
    // bar画笔
    private Paint barPaint;
    // 柱形区域
    private RectF rect;
    // 所有bar
    private List<SleepCycleChartBean> cycleList;

    public WeekSleepCycleChartView(Context context) {
        this(context, null);
    }

    public WeekSleepCycleChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekSleepCycleChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rect = new RectF();
        barHeight = CommonUtils.dpToPx(context, 20);
        leftMargin = CommonUtils.dpToPx(context, 30);
        labelHeight = CommonUtils.dpToPx(context, 20);
        bottomMargin = CommonUtils.dpToPx(context, 30);
        tickLength = CommonUtils.dpToPx(context, 3);
        padding = CommonUtils.dpToPx(context, 10);
        chartHeight = CommonUtils.dpToPx(context, 170);
        defaultWidth = CommonUtils.dpToPx(context, 340);
        // The default height adds the 170 dp row area, a 10 dp gap, the 3 dp ticks and the 30 dp
        // hour band, 213 dp in all.
        defaultHeight = chartHeight + padding + tickLength + bottomMargin;

        colorWhiteHalf = getResources().getColor(R.color.white_half);
        colorPurple3 = getResources().getColor(R.color.purple_3);
        colorPurple4 = getResources().getColor(R.color.purple_4);
        colorPurple3Light = getResources().getColor(R.color.purple_3);
        colorPurple2 = getResources().getColor(R.color.purple_2);
        colorGrey3 = getResources().getColor(R.color.grey_3);

        labelTextSize = CommonUtils.spToPx(context, 12);
        hourTextSize = CommonUtils.spToPx(context, 12);

        dayLabels = new String[]{"20", "21", "22", "23", "24", "25", "26"};
        weekDayNames = getResources().getStringArray(R.array.chinaWeekDayArray);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // 线段画笔
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(colorWhiteHalf);

        // bar画笔
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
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
     * 绘制时间刻度
     *
     * @param canvas
     */
    private void drawHourLines(Canvas canvas) {
        textPaint.setTextSize(hourTextSize);
        // Alignment is reset to CENTER on every draw because drawDayLabels ends with LEFT
        // alignment for the weekday names, and that setting carries into the next frame.
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 0~18小时，每2小时一条刻度
        for (int i = 0; i <= 18; i++) {
            // Only even hours are marked, which gives ten ticks labelled 0h to 18h. With a 340 dp
            // view the bar area is 260 dp, so the ticks sit 28.9 dp apart.
            if (i % 2 == 0) {
                float hourX = leftMargin + padding + hourWidth * i;
                // The tick is tickLength tall and sits just above the bottom band, which is
                // bottomMargin high and holds the hour text.
                canvas.drawLine(hourX, viewHeight - bottomMargin - tickLength,
                        hourX, viewHeight - bottomMargin, linePaint);
                textPaint.setColor(colorWhiteHalf);

                canvas.drawText(i + "h", hourX, CommonUtils.getTextBaseline(textPaint, viewHeight, bottomMargin), textPaint);
            }
        }

    }

    /**
     * 日期（左边）、周几（右边）
     *
     * @param canvas
     */
    private void drawDayLabels(Canvas canvas) {
        textPaint.setTextSize(labelTextSize);

        for (int i = 0; i < dayLabels.length; i++) {
            // Rows split the chartHeight area, counted from the top of the view, into seven equal
            // bands of about 24.3 dp for 170 dp. Each row's labels, dot and bar are centred
            // vertically on centerY.
            float centerY = rowHeight * i + rowHeight / 2;
            // 高亮下
            int color = colorWhiteHalf;
            // The last two rows, 5 and 6, are highlighted in purple.
            if (i == 5 || i == 6) {
                color = colorPurple3;
            }
            textPaint.setColor(color);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(dayLabels[i], leftMargin / 2, CommonUtils.getTextBaseline(textPaint, labelHeight / 2 + centerY, labelHeight), textPaint);
            // A 5 px dot at x = leftMargin marks the left end of the row, padding pixels before
            // the bar starts.
            canvas.drawCircle(leftMargin, centerY, 5, linePaint);

            // Weekday names are left-aligned from the start of the right margin, at viewWidth -
            // leftMargin.
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(weekDayNames[i], viewWidth - leftMargin,
                    CommonUtils.getTextBaseline(textPaint, centerY + labelHeight / 2, labelHeight), textPaint);
        }
    }

    /**
     * 绘制各睡眠阶段柱形
     *
     * @param canvas
     */
    private void drawSleepBars(Canvas canvas) {
        // 柱形区域宽度（对应1080分钟）
        int barLength = viewWidth - leftMargin * 2 - padding * 2;
        // barLength is the width between the two side margins and paddings, and it stands for 1080
        // minutes. With a 340 dp view it is 260 dp, so 120 minutes of deep sleep spans 120 * 260 /
        // 1080 = 28.9 dp.
        for (int i = 0; i < cycleList.size(); i++) {
            SleepCycleChartBean sleepCycleChartBean = cycleList.get(i);
            // Rows with no entry or no duration data are skipped and leave a blank band.
            if (sleepCycleChartBean == null ||
                    sleepCycleChartBean.getLine() == null ||
                    sleepCycleChartBean.getLine().isNull()) {
                continue;
            }
            SleepDurationBean sleepDurationBean = sleepCycleChartBean.getLine();
            // 深睡（起始点）——柱形单元坐标
            float deepX = leftMargin + padding + sleepDurationBean.getDeep_duration_minute() * barLength / 1080;
            rect.set(leftMargin + padding, rowHeight * i + rowHeight / 2 - barHeight / 2,
                    deepX, rowHeight * i + rowHeight / 2 + barHeight / 2);
            barPaint.setColor(colorPurple4);
            canvas.drawRect(rect, barPaint);

            // 浅睡
            float lightX = deepX + sleepDurationBean.getLight_duration_minute() * barLength / 1080;
            rect.set(deepX, rowHeight * i + rowHeight / 2 - barHeight / 2,
                    lightX, rowHeight * i + rowHeight / 2 + barHeight / 2);
            barPaint.setColor(colorPurple3Light);
            canvas.drawRect(rect, barPaint);

            // REM
            float remX = lightX + sleepDurationBean.getRem_duration_minute() * barLength / 1080;
            rect.set(lightX, rowHeight * i + rowHeight / 2 - barHeight / 2,
                    remX, rowHeight * i + rowHeight / 2 + barHeight / 2);
            barPaint.setColor(colorPurple2);
            canvas.drawRect(rect, barPaint);

            // 清醒
            float awakeX = remX + sleepDurationBean.getAwake_duration_minute() * barLength / 1080;
            // 不超过坐标轴右端
            if (awakeX > leftMargin + padding + barLength) {
                // The awake end is pulled back to the right end of the bar area. For example, with
                // 1100 minutes in total the awake segment stops at the 1080-minute mark.
                awakeX = leftMargin + padding + barLength;
            }
            rect.set(remX, rowHeight * i + rowHeight / 2 - barHeight / 2,
                    awakeX, rowHeight * i + rowHeight / 2 + barHeight / 2);
            barPaint.setColor(colorGrey3);
            canvas.drawRect(rect, barPaint);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cycleList == null || cycleList.isEmpty()) {
            return;
        }
        // Uses the same width as barLength in drawSleepBars divided into 18 hours, so the tick for
        // hour h lines up with h * 60 minutes of bar length.
        hourWidth = (viewWidth - leftMargin * 2 - padding * 2) / 18.0f;
        // dayLabels.length = 7行
        rowHeight = chartHeight / (float) dayLabels.length;

        // The hour scale is drawn before the day labels; it sets its own text alignment, because
        // drawDayLabels leaves the text paint left-aligned.
        drawHourLines(canvas);
        drawDayLabels(canvas);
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
        // onDraw computes every position from these cached sizes.
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Copies the entries into the view's own list and writes each entry's day into the matching
     * label slot. dayLabels has seven slots, and slots beyond the list keep their previous text.
     */
    public void setChartData(List<SleepCycleChartBean> list) {
        if (cycleList == null) {
            cycleList = new ArrayList<>();
        }
        cycleList.clear();
        if (list != null && !list.isEmpty()) {
            cycleList.addAll(list);
            for (int i = 0; i < cycleList.size(); i++) {
                dayLabels[i] = cycleList.get(i).getDay();
            }
        }

        // Requests a redraw with the new entries and labels.
        invalidate();
    }

}
