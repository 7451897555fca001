/*
 * Draws a month of sleep-stage data as horizontal stacked bars, with one row per day from top to
 * bottom, against an 18-hour axis along the bottom. setChartData copies the caller's beans and
 * pads them with extra days so the rows start and end on a Sunday, then invalidates. onSizeChanged
 * records the view size, and onDraw derives the row height and hour width from that size and the
 * padded row count before running the four draw helpers. The helpers share textPaint and the
 * reused rect, and each helper sets the text size it needs. Weeks are found by grouping rows in
 * sevens, so the padding is what lines the labels and stripes up with calendar weeks.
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
import com.lorvelia.mh.service.entity.SleepCycleChartBean;
import com.lorvelia.mh.service.entity.SleepDurationBean;
import com.lorvelia.mh.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthSleepCycleChartView extends View {

    /**
     * Day beans in ascending date order, owned by the view, with padding beans from
     * completeMonthData at both ends. It stays null until the first setChartData call, which is
     * why onDraw checks for null.
     */
    private List<SleepCycleChartBean> chartData;
    private int viewWidth, viewHeight;
    /**
     * Both are recomputed in every onDraw: hourWidth is one of 18 equal columns across the bar
     * area, and dayHeight is the gap between consecutive day rows.
     */
    private float hourWidth, dayHeight;

    private RectF rect = new RectF();
    private LinearGradient gradient;

    private int tickLength, bottomMargin, leftMargin, labelHeight;
    private int chartHeight, padding, barHeight, defaultWidth, defaultHeight;
    private int dimTextColor, selectedTextColor, deepSleepColor,
            lightSleepColor, remSleepColor, awakeColor, gradientEndColor, gradientStartColor;
    private int textSize, dayTextSize;
    private TextPaint textPaint;
    private Paint gridPaint, barPaint, stripePaint;

    public MonthSleepCycleChartView(Context context) {
        this(context, null);
    }

    public MonthSleepCycleChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthSleepCycleChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        tickLength = CommonUtils.dpToPx(context, 3);
        bottomMargin = CommonUtils.dpToPx(context, 30);
        leftMargin = CommonUtils.dpToPx(context, 30);
        labelHeight = CommonUtils.dpToPx(context, 20);
        chartHeight = CommonUtils.dpToPx(context, 250);
        padding = CommonUtils.dpToPx(context, 10);
        barHeight = CommonUtils.dpToPx(context, 3);
        defaultWidth = CommonUtils.dpToPx(context, 340);
        // The natural height is the chart area with padding above and below, then the hour ticks
        // and the label strip under them.
        defaultHeight = padding + chartHeight + padding + tickLength + bottomMargin;

        dimTextColor = getResources().getColor(R.color.white_half);
        selectedTextColor = getResources().getColor(R.color.purple_3);
        deepSleepColor = getResources().getColor(R.color.purple_4);
        lightSleepColor = getResources().getColor(R.color.purple_3);
        remSleepColor = getResources().getColor(R.color.purple_2);
        awakeColor = getResources().getColor(R.color.grey_3);
        // The masks keep the RGB of white. The 0x00ffffff mask zeroes the alpha and the 0x19ffffff
        // mask caps it at 0x19, so each week stripe fades from faint white at the left to fully
        // transparent at the right.
        gradientEndColor = getResources().getColor(R.color.white) & 0x00ffffff;
        gradientStartColor = getResources().getColor(R.color.white) & 0x19ffffff;

        textSize = CommonUtils.spToPx(context, 12);
        dayTextSize = CommonUtils.spToPx(context, 12);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(dimTextColor);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(dimTextColor);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);

        stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stripePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * EXACTLY returns the offered size unchanged, and UNSPECIFIED returns the default without the
     * view's padding. AT_MOST adds that padding to the default and clamps the sum to the offered
     * size, so a default D with padding P under a limit L gives min(D + P, L).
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
     * Builds a filler day for the given time, formatted as yyyy-MM-dd and flagged as outside the
     * current month so its label is dimmed. headInsert puts it at index 0; otherwise it is
     * appended at the end.
     */
    private void addDateBean(long date, boolean headInsert) {
        String dateStr = CommonUtils.formatDate(date, "yyyy-MM-dd");
        SleepCycleChartBean bean = new SleepCycleChartBean();
        bean.setDate(dateStr);
        bean.setCurrMonth(false);
        if (headInsert) {
            chartData.add(0, bean);
        } else {
            chartData.add(bean);
        }
    }

    /**
     * Draws a tick and an "Nh" label at every even hour from 0 to 18, ten in all, at x =
     * leftMargin + padding + hourWidth * i. This puts 0h at the left end of the bars and 18h at
     * the right end. The ticks sit just above the bottom margin, and the labels go inside that
     * margin.
     */
    private void drawHourGrid(Canvas canvas) {
        textPaint.setTextSize(textSize);
        for (int i = 0; i <= 18; i++) {
            if (i % 2 == 0) {
                canvas.drawLine(leftMargin + padding + hourWidth * i, viewHeight - bottomMargin - tickLength,
                        leftMargin + padding + hourWidth * i, viewHeight - bottomMargin, gridPaint);
                canvas.drawText(i + "h",
                        leftMargin + padding + hourWidth * i, CommonUtils.getTextBaseline(textPaint, viewHeight, bottomMargin), textPaint);
            }
        }
    }

    /**
     * Labels the first row of each week, at indexes 0, 7, 14 and so on, using the highlight colour
     * for current-month days. The bound (size - 1) / 7 is inclusive, so 36 rows give i = 0..5 and
     * row 35, the closing Sunday, is labelled as well. i * 7 never passes size - 1. A small dot
     * marks each labelled row at the left edge of the plot.
     */
    private void drawDayLabels(Canvas canvas) {
        textPaint.setTextSize(dayTextSize);
        for (int i = 0; i <= (chartData.size() - 1) / 7; i++) {
            SleepCycleChartBean bean = chartData.get(i * 7);
            textPaint.setColor(bean.isCurrMonth() ? selectedTextColor : dimTextColor);
            canvas.drawText(bean.getDay(),
                    leftMargin / 2, CommonUtils.getTextBaseline(textPaint, padding + dayHeight * 7 * i + labelHeight / 2, labelHeight), textPaint);
            canvas.drawCircle(leftMargin, padding + dayHeight * 7 * i, 5, gridPaint);
        }
    }

    /**
     * Shades every other week (0, 2, 4, ...) with a band seven rows tall. The bound is exclusive,
     * so 36 rows make 5 whole weeks and get stripes on weeks 0, 2 and 4.
     */
    private void drawStripes(Canvas canvas) {
        for (int i = 0; i < (chartData.size() - 1) / 7; i++) {
            if (i % 2 == 0) {
                gradient = new LinearGradient(leftMargin + padding, 0,
                        viewWidth - padding, 0,
                        gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
                stripePaint.setShader(gradient);
                canvas.drawRect(leftMargin + padding, padding + dayHeight * 7 * i,
                        viewWidth - padding, padding + dayHeight * 7 * i + dayHeight * 7, stripePaint);
            }
        }
    }

    /**
     * Draws each day as four touching segments, in the order deep, light, REM and awake, each
     * starting where the previous one ended and centred on the row line. Minutes are scaled by
     * barLength / 1080 because the axis spans 18 hours, or 1080 minutes. For example, in a 900px
     * bar area, 120 deep minutes end 100px in. Only the awake end is clamped to the right edge.
     * Rows with no line, or whose line reports isNull, draw nothing.
     */
    private void drawSleepBars(Canvas canvas) {
        int barLength = viewWidth - leftMargin - padding * 2;
        for (int i = 0; i < chartData.size(); i++) {
            SleepCycleChartBean bean = chartData.get(i);
            if (bean != null && bean.getLine() != null && !bean.getLine().isNull()) {
                SleepDurationBean lineBean = bean.getLine();
                float deepEnd = leftMargin + padding + lineBean.getDeep_duration_minute() * barLength / 1080;
                rect.set(leftMargin + padding, padding + dayHeight * i - barHeight / 2,
                        deepEnd, padding + dayHeight * i + barHeight / 2);
                barPaint.setColor(deepSleepColor);
                canvas.drawRect(rect, barPaint);
                float lightEnd = lineBean.getLight_duration_minute() * barLength / 1080 + deepEnd;
                rect.set(deepEnd, padding + dayHeight * i - barHeight / 2,
                        lightEnd, padding + dayHeight * i + barHeight / 2);
                barPaint.setColor(lightSleepColor);
                canvas.drawRect(rect, barPaint);
                float remEnd = lineBean.getRem_duration_minute() * barLength / 1080 + lightEnd;
                rect.set(lightEnd, padding + dayHeight * i - barHeight / 2,
                        remEnd, padding + dayHeight * i + barHeight / 2);
                barPaint.setColor(remSleepColor);
                canvas.drawRect(rect, barPaint);
                float awakeEnd = lineBean.getAwake_duration_minute() * barLength / 1080 + remEnd;
                if (awakeEnd > leftMargin + padding + barLength) {
                    awakeEnd = leftMargin + padding + barLength;
                }
                rect.set(remEnd, padding + dayHeight * i - barHeight / 2,
                        awakeEnd, padding + dayHeight * i + barHeight / 2);
                barPaint.setColor(awakeColor);
                canvas.drawRect(rect, barPaint);
            }
        }
    }

    /**
     * Pads the list to whole weeks running Sunday to Sunday. It
     * walks back from the first date and inserts each earlier day at index 0, so the list stays in
     * ascending order. Nothing is added if the first date is already a Sunday.
     */
    private void completeMonthData() {
        String firstDay = chartData.get(0).getDate();
        int[] ymd = CommonUtils.parseDateParts(firstDay);
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance starts at the current time of day, and set changes only the date
        // fields. Calendar months are 0-based, hence the -1.
        calendar.set(ymd[0], ymd[1] - 1, ymd[2]);
        // For example, a Wednesday first date inserts Tuesday, then Monday, then Sunday, each at
        // index 0.
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, -1);
            addDateBean(calendar.getTimeInMillis(), true);
        }
        // The month index here is ymd[1] without the -1, so the calendar moves to the same day
        // number one month after the first date. A lenient Calendar rolls an overflowing day, such
        // as the 31st in a 30-day month, into the following month.
        calendar.set(ymd[0], ymd[1], ymd[2]);
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            addDateBean(calendar.getTimeInMillis(), false);
            calendar.add(Calendar.DATE, 1);
        }
        // The closing Sunday is appended even when the loop added nothing, so a non-empty list
        // always grows by at least one bean. For example, a list of 31 days that starts on a
        // Sunday, where the next month begins on a Wednesday, gains Wednesday to Saturday plus the
        // Sunday, for 36 beans.
        addDateBean(calendar.getTimeInMillis(), false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until at least one day has been set.
        if (chartData == null || chartData.isEmpty()) return;
        hourWidth = (viewWidth - leftMargin - padding * 2) / (float) 18;
        // The size - 1 gaps between rows span chartHeight, so the first row sits at the top
        // padding and the last row exactly chartHeight below it. Padding always leaves at least
        // two beans, so the divisor is never zero.
        dayHeight = chartHeight / (float) (chartData.size() - 1);
        drawHourGrid(canvas);
        drawDayLabels(canvas);
        // Stripes are drawn before the bars, so the bars paint over the stripe shading.
        drawStripes(canvas);
        drawSleepBars(canvas);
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
     * Copies the beans into the view's own list, so the padding never changes the caller's list.
     * completeMonthData runs only for non-empty input because it reads index 0. A null or empty
     * list clears the chart, and a redraw is requested in every case.
     */
    public void setChartData(List<SleepCycleChartBean> cycles) {
        if (chartData == null) {
            chartData = new ArrayList<>();
        }
        chartData.clear();
        if (cycles != null && !cycles.isEmpty()) {
            chartData.addAll(cycles);
            completeMonthData();
        }
        invalidate();
    }
}
