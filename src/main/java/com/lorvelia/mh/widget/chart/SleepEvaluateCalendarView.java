/*
 * Builds a month grid of score cells as child views and places them itself. A list of DayScoreBean
 * holds the current month, or the beans given to setData. That list is padded back to a Sunday and
 * forward to a Saturday so it holds whole weeks. It is then turned into children: seven weekday
 * header TextViews, one DayScoreView per day, and a separator View after every seventh day.
 * onMeasure sizes the children from the column width and the row count found while building, and
 * onLayout walks them in that same add order, so the order addDayViews uses is what positions
 * everything.
 */
package com.lorvelia.mh.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.entity.DayScoreBean;
import com.lorvelia.mh.ui.listener.Callback;
import com.lorvelia.mh.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 睡眠评估的月日历显示
 */

public class SleepEvaluateCalendarView extends ViewGroup {

    private final int daysPerWeek = 7;
    private int intervalLineColor, intervalLineHeight, weekDayTextColor, weekDayTextSize,
            weekendTextColor, minCellWidth, cellHeight, headerHeight, paddingOfRow, paddingOfLR;
    private String[] weekDayNames;
    /**
     * Number of week rows. addDayViews recomputes it from dayList, and onMeasure uses it both to
     * split the grid height and to count separator gaps.
     */
    private int rowCount = 6;
    private List<DayScoreBean> dayList;
    /**
     * Compared with each bean's date in addDayViews; the matching day is flagged as the best
     * score.
     */
    private String bestDate;
    /**
     * Handed only to day cells created after it is set.
     */
    private Callback onScoreBallClickListener;

    /**
     * Kept so every DayScoreView child is built with this view's attribute set and default style.
     */
    private AttributeSet attrs;
    private int defStyleAttr;

    public SleepEvaluateCalendarView(Context context) {
        this(context, null);
    }

    public SleepEvaluateCalendarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepEvaluateCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
        this.defStyleAttr = defStyleAttr;
        //配置属性
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.SleepEvaluateCalendar, defStyleAttr, 0);
        // The default color is white with its alpha masked by 0x19, so an opaque alpha becomes
        // 0x19 while RGB is kept.
        intervalLineColor = typedArray.getColor(3,
                getResources().getColor(R.color.white) & 0x19ffffff);
        intervalLineHeight = typedArray.getDimensionPixelOffset(4,
                CommonUtils.dpToPx(context, 0.5f));
        weekDayTextColor = typedArray.getColor(11,
                getResources().getColor(R.color.white_half));
        // The default of 14 is raw pixels, since addDayViews applies it with COMPLEX_UNIT_PX.
        weekDayTextSize = typedArray.getDimensionPixelSize(12, 14);
        //释放
        typedArray.recycle();
        weekendTextColor = getResources().getColor(R.color.purple_3);
        weekDayNames = getResources().getStringArray(R.array.weekDayArray);
        paddingOfRow = CommonUtils.dpToPx(context, 5);
        paddingOfLR = CommonUtils.dpToPx(context, 10);
        minCellWidth = CommonUtils.dpToPx(getContext(), 48);
        cellHeight = CommonUtils.dpToPx(getContext(), 67);
        headerHeight = CommonUtils.dpToPx(getContext(), 40);

        dayList = new ArrayList<>();
        // Must run before addDayViews, which derives rowCount from the filled list.
        fillMonthDays();   //填充数据
        addDayViews();      //添加各个View
    }

    private void fillMonthDays() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        calendar.set(year, month - 1, 1);   //一号
        int firstDayWeek = calendar.get(Calendar.DAY_OF_WEEK);
        //填入当前月的所有天
        for (int i = 1; i <= CommonUtils.getDaysInMonth(year, month); i++) {
            DayScoreBean dayScore = new DayScoreBean();
            dayScore.setDate(String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, i));

            // 计算出dayOfWeek并标记是否周末
            int day = firstDayWeek + (i - 1) % daysPerWeek;
            // day is the 1st's weekday plus the offset within the week, wrapped back into 1..7;
            // e.g. if the 1st is a Wednesday (4), day 5 gives 4 + 4 = 8, which wraps to 1, Sunday.
            while (day > daysPerWeek) {
                day -= daysPerWeek;
            }
            dayScore.setWeekend(day == Calendar.SUNDAY || day == Calendar.SATURDAY);
            dayList.add(dayScore);
        }
        // Padding days get no weekend flag here; addDayViews sets it later by column.
        completeMonthData();
    }

    /**
     * Builds a padding day outside the shown month. isBefore inserts at index 0, so days added
     * while walking backwards still end up in ascending order ahead of the month.
     */
    private void addDay(long timeInMillis, boolean isBefore) {
        // 得到实际显示的日历的时间
        String time = CommonUtils.formatDate(timeInMillis, "yyyy-MM-dd");

        // 创建每一个ItemView所需的数据，并将数据加入准备的集合中
        DayScoreBean dayScore = new DayScoreBean();
        dayScore.setDate(time);
        dayScore.setCurrMonth(false);

        if (isBefore) {
            dayList.add(0, dayScore);
        } else {
            dayList.add(dayScore);
        }
    }

    /**
     * 添加所有days view
     */
    private void addDayViews() {
        //计算行数
        rowCount = dayList.size() / 7;

        //渲染星期Text
        for (int i = 0; i < daysPerWeek; i++) {
            // rowCount above uses integer division, so it relies on completeMonthData having made
            // the list a multiple of seven. Headers are added first so onLayout puts them on the
            // first row; header coloring treats indexes 0 and 6 as weekend, as in a Sunday-first
            // grid.
            TextView weekDayText = new TextView(getContext());
            weekDayText.setText(weekDayNames[i]);
            //周末颜色
            weekDayText.setTextColor(i == 0 || i == 6 ? weekendTextColor : weekDayTextColor);
            weekDayText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, weekDayTextSize);
            weekDayText.setGravity(Gravity.CENTER);
            addView(weekDayText);
        }

        //渲染Score Balls
        for (int i = 0; i < dayList.size(); i++) {
            // Columns 0 and 6 are Sunday and Saturday because the padded list starts on a Sunday;
            // this only sets the flag and never clears one.
            int week = i % 7;
            if (week == 0 || week == 6)
                dayList.get(i).setWeekend(true);
            // equals is called on the bean's date, so a null bestDate matches no day.
            if (dayList.get(i).getDate().equals(bestDate))
                dayList.get(i).setBestScore(true);
            DayScoreView dayScoreBall = new DayScoreView(getContext(), attrs, defStyleAttr);
            // A listener set after this build reaches the cells only at the next setData.
            if (onScoreBallClickListener != null) {
                dayScoreBall.setOnScoreBallClickListener(onScoreBallClickListener);
            }
            dayScoreBall.setDayAndScore(dayList.get(i));
            addView(dayScoreBall);

            // A separator follows every full row, including the last; onMeasure leaves the last
            // one's gap out of the height.
            if ((i + 1) % 7 == 0) {     //每行结束后添加分隔线
                View intervalLine = new View(getContext());
                intervalLine.setBackgroundColor(intervalLineColor);
                addView(intervalLine);
            }
        }

    }

    /**
     * 为不足整个月日历模块的部分添加数据
     */
    private void completeMonthData() {
        // 列表中第一天的日期
        int[] date = CommonUtils.parseDateParts(dayList.get(0).getDate());
        // Needs a non-empty list: it starts from the first entry's date, parsed as year, 1-based
        // month, day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(date[0], date[1] - 1, date[2]);
        // 往日历表头补充前面的日期,直到周日
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            // Steps back before adding, so the first entry is not duplicated; the loop stops once
            // a Sunday has been prepended.
            calendar.add(Calendar.DATE, -1);
            addDay(calendar.getTimeInMillis(), true);
        }

        // Passing date[1] unchanged as the 0-based month moves one month ahead with the same day
        // number; for a list starting on the 1st this is the 1st of the next month. E.g. a 30-day
        // month starting on Wednesday gets Sun to Tue before it and Fri to Sat after it: 35 days,
        // 5 rows.
        calendar.set(date[0], date[1], date[2]);
        // 往日历表尾补充下个月的日期,直到周日
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            // Adds before advancing, so the Sunday that ends the loop is excluded and the last row
            // ends on a Saturday; if that day is already a Sunday nothing is appended.
            addDay(calendar.getTimeInMillis(), false);
            calendar.add(Calendar.DATE, 1);
        }
    }

    public void setData(List<DayScoreBean> data, String bestDate) {
        // Stored before the rebuild so addDayViews can flag the matching day.
        this.bestDate = bestDate;
        if (dayList == null) {
            dayList = new ArrayList<>();
        }
        dayList.clear();
        if (data == null || data.isEmpty()) {     //无数据，即为当前月
            fillMonthDays();
        } else {
            // The tail padding is computed from the first entry's day number.
            dayList.addAll(data);
            completeMonthData();
        }
        // Every child is dropped and re-added in the header, cell, separator order that onLayout
        // depends on.
        removeAllViews();
        addDayViews();
        invalidate();
    }

    /**
     * 排序view可放置位置以及大小
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in add order. currRowIndex counts only headers and day cells, and
        // every seventh one ends a row, moving top down by that child's height and resetting left
        // to 0.
        int childCount = getChildCount();
        int left = 0;
        int top = 0;
        int currRowIndex = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (child instanceof TextView) {
                child.layout(left, top, left + width, top + height);
                if (currRowIndex % daysPerWeek == daysPerWeek - 1) {
                    top += height;
                    left = 0;
                } else {
                    left += width;
                }
            } else if(child instanceof DayScoreView) {
                child.layout(left, top, left + width, top + height);
                if (currRowIndex % daysPerWeek == daysPerWeek - 1) {
                    top += height;
                    left = 0;
                } else {
                    left += width;
                }
            } else {
                // 分隔线不计入格子序号
                child.layout(left + paddingOfLR, top + paddingOfRow, left + width - paddingOfLR, top + height + paddingOfRow);
                // A separator starts at left, which is 0 right after a row ends. It is inset by
                // paddingOfLR on both sides and by paddingOfRow from the top. top then skips the
                // line plus the padding above and below it.
                top += 2 * paddingOfRow + intervalLineHeight;
                continue;
            }
            currRowIndex++;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //获取用户所期望的宽度，以及系统指定模式
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only an UNSPECIFIED dimension gets a default: 48dp per column, or 67dp per row plus the
        // 40dp header.
        if (heightMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.UNSPECIFIED) {
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                widthSize = minCellWidth * 7; // 最小宽度
            }
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                heightSize = cellHeight * rowCount + headerHeight; // 指定高度
            }
        }
        // Integer division; e.g. a 1080px width gives 154px columns and leaves 2px unused at the
        // right.
        int columnWidth = widthSize / 7;
        // This local cellHeight shadows the field: it is the grid height left after the header,
        // split over rowCount rows.
        int cellHeight = (heightSize - headerHeight) / rowCount;
        // The reported height adds one separator gap per row except the last, e.g. 5 rows add 4 ×
        // (2 × paddingOfRow + intervalLineHeight) to heightSize.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childWidthMeasureSpec;
            int childHeightMeasureSpec;
            if (child instanceof TextView) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
                childHeightMeasureSpec =MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY);
            } else if (child instanceof DayScoreView) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
            } else {
                // A plain View measured with AT_MOST takes the full given size, so each separator
                // is widthSize wide and intervalLineHeight tall before onLayout insets it.
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
                childHeightMeasureSpec =MeasureSpec.makeMeasureSpec(intervalLineHeight, MeasureSpec.AT_MOST);
            }
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        //将测量结果进行保存
        setMeasuredDimension(widthSize, heightSize + (2 * paddingOfRow + intervalLineHeight) * (rowCount - 1));    //不加最后一行
    }

    /**
     * Read only when separators are created in addDayViews, so a new color shows after the next
     * setData.
     */
    public void setIntervalLineColor(int color) {
        this.intervalLineColor = color;
    }

    /**
     * Used by onMeasure and onLayout; this setter does not request a new layout.
     */
    public void setIntervalLineHeight(int height) {
        this.intervalLineHeight = height;
    }

    public void setOnScoreBallClickListener(Callback listener) {
        this.onScoreBallClickListener = listener;
    }

    /**
     * Used by onLayout only, at the next layout pass.
     */
    public void setPaddingOfLR(int padding) {
        this.paddingOfLR = padding;
    }

    /**
     * Used by both onMeasure and onLayout, so it changes the total height as well as the spacing.
     */
    public void setPaddingOfRow(int padding) {
        this.paddingOfRow = padding;
    }
}
