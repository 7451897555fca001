/*
 * Lets the user pick a year, month and day on three wheels and keeps the current choice as
 * zero-padded strings in year, month and day. The constructor fills the year, month and day lists
 * and picks the first entry of each. createBody builds the wheels from those lists, selects the
 * stored strings and then attaches listeners that rewrite the fields as the wheels report. A month
 * change, or a year change while February is shown, resizes the shared days list to that month's
 * length and passes it back to the day wheel. On confirm, the three strings go to the
 * OnDateSelectListener.
 */
package com.lorvelia.mh.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DatePopup extends BasePopup {
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    /**
     * Month strings with 31 days; shortMonths holds the ones with 30. Any month in neither list is
     * treated as February.
     */
    private final List<String> longMonths = Arrays.asList("01", "03", "05", "07", "08", "10", "12");
    private final List<String> shortMonths = Arrays.asList("04", "06", "09", "11");
    private String year = "";
    private String month = "";
    private String day = "";
    /**
     * These lists are handed to the wheels directly. updateDays rewrites days in place before it
     * is given back to the day wheel.
     */
    private List<String> years = new ArrayList<>();
    private List<String> months = new ArrayList<>();
    private List<String> days = new ArrayList<>();
    private OnDateSelectListener listener;


    public DatePopup(Context context) {
        super(context);
        // Years run from 1900 to the current year inclusive, and the default selection is the
        // earliest one, "1900".
        setYearRange(1900, Calendar.getInstance().get(Calendar.YEAR));
        year = years.get(0);

        for (int i = 1; i <= 12; i++) {
            months.add(String.format(Locale.getDefault(), "%02d", i));
        }
        month = months.get(0);

        // Starts with 31 days to match the default month "01".
        updateDays(31);
        day = days.get(0);
    }

    /**
     * Rebuilds days as "01" up to the count; for 29 the list becomes "01" to "29". The rebuild is
     * skipped when the size already matches, so switching between months of the same length leaves
     * the list untouched.
     */
    private void updateDays(int newCount) {
        if (days.size() == newCount)
            return;

        days.clear();

        for (int i = 1; i <= newCount; i++) {
            days.add(String.format(Locale.getDefault(), "%02d", i));
        }
    }

    private boolean isLeapYear(int y) {
        // Gregorian rule: 1900 is divisible by 100 but not by 400, so it is not a leap year, while
        // 1904 is.
        return (y % 4 == 0 && y % 100 != 0) || y % 400 == 0;
    }

    /**
     * This method is private, so it does not override the base class method of the same name.
     * createBody calls it last, after all three wheels exist, because the listeners below use
     * them.
     */
    private void fillPopup() {
        yearWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(boolean user, int selectIndex, String item) {
                year = item;

                // A year change only matters in February; every other month has a fixed length.
                if (month.equals("02")) {
                    if (isLeapYear(Integer.parseInt(item))) {
                        updateDays(29);
                    } else {
                        updateDays(28);
                    }

                    // A scroll by the user keeps the day wheel at the same index. A report that
                    // did not come from the user reselects by the stored day string instead.
                    if (user) {
                        dayWheel.setItems(days, dayWheel.getSelectedIndex());
                    } else {
                        dayWheel.setItems(days, day);
                    }
                }
            }
        });

        monthWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(boolean user, int selectIndex, String selectItem) {
                month = selectItem;

                // Example: choosing "04" gives 30 days, and choosing "02" while year is "1900"
                // gives 28.
                if (longMonths.contains(selectItem)) {
                    updateDays(31);
                } else if (shortMonths.contains(selectItem)) {
                    updateDays(30);
                } else {
                    if (isLeapYear(Integer.parseInt(year))) {
                        updateDays(29);
                    } else {
                        updateDays(28);
                    }
                }

                if (user) {
                    dayWheel.setItems(days, dayWheel.getSelectedIndex());
                } else {
                    dayWheel.setItems(days, day);
                }
            }
        });

        dayWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(boolean user, int selectIndex, String item) {
                day = item;
            }
        });
    }

    /**
     * Requires minYear to be strictly below maxYear, so the list has at least two entries. Only
     * the list changes; the year field keeps its value, and createBody later selects it by text.
     */
    public void setYearRange(int minYear, int maxYear) {
        if (minYear >= maxYear) {
            throw new IllegalArgumentException("the range bound is illegal");
        }

        years.clear();
        for (int i = minYear; i <= maxYear; i++) {
            years.add(i + "");
        }
    }

    @Override
    protected void onContentCreated(View contentView) {
        super.onContentCreated(contentView);

        // Installed on every show, because onContentCreated runs each time. It reads the fields
        // when confirm is tapped, so it reports whatever the wheels last set.
        setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (listener != null) {
                    listener.onDateSelected(year, month, day);
                }
            }
        });
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Expects a fixed-width year-month-day string. Characters 0-3 become year, 5-6 become month
     * and 8 onward become day; the separators at 4 and 7 are skipped. The days list is not resized
     * here.
     */
    public void setDate(String date) {
        // 2000-01-01
        this.year = date.substring(0, 4);
        this.month = date.substring(5, 7);
        this.day = date.substring(8);
    }

    @Override
    protected View createBody() {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);

        // One params object is shared by all three columns and gives each weight 1, so they split
        // the row width equally. The wheel inside each column wraps its content and is centred.
        LinearLayout.LayoutParams weightLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f);

        LinearLayout.LayoutParams wheelLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // 布局
        LinearLayout yearLayout = new LinearLayout(context);
        yearLayout.setLayoutParams(weightLayoutParams);
        yearLayout.setGravity(Gravity.CENTER);

        yearWheel = new WheelView(context);
        yearWheel.setLayoutParams(wheelLayoutParams);
        yearWheel.setItemSize(16, 40);
        yearWheel.setTextColors(Color.WHITE, 0xFF7D55FF);

        yearWheel.setOffSet(1);
        yearWheel.setMaskColor(0xFFC0C0C0);
        yearWheel.setMaskVisible(false);

        yearLayout.addView(yearWheel);
        linearLayout.addView(yearLayout);

        // Selects the stored year by its text; the month and day wheels below do the same with
        // their fields.
        yearWheel.setItems(years, this.year);

        // 布局
        LinearLayout monthLayout = new LinearLayout(context);
        monthLayout.setLayoutParams(weightLayoutParams);
        monthLayout.setGravity(Gravity.CENTER);

        monthWheel = new WheelView(context);
        monthWheel.setLayoutParams(wheelLayoutParams);
        monthWheel.setItemSize(16, 40);
        monthWheel.setTextColors(Color.WHITE, 0xFF7D55FF);

        monthWheel.setOffSet(1);
        monthWheel.setMaskColor(0xFFC0C0C0);
        monthWheel.setMaskVisible(false);

        monthLayout.addView(monthWheel);
        linearLayout.addView(monthLayout);

        monthWheel.setItems(months, this.month);

        // 布局
        LinearLayout dayLayout = new LinearLayout(context);
        dayLayout.setLayoutParams(weightLayoutParams);
        dayLayout.setGravity(Gravity.CENTER);

        dayWheel = new WheelView(context);
        dayWheel.setLayoutParams(wheelLayoutParams);
        dayWheel.setItemSize(16, 40);
        dayWheel.setTextColors(Color.WHITE, 0xFF7D55FF);

        dayWheel.setOffSet(1);
        dayWheel.setMaskColor(0xFFC0C0C0);
        dayWheel.setMaskVisible(false);

        dayLayout.addView(dayWheel);
        linearLayout.addView(dayLayout);

        dayWheel.setItems(days, this.day);

        // Listeners are attached only after every wheel has been created and given its items.
        fillPopup();

        return linearLayout;
    }

    public interface OnDateSelectListener {
        void onDateSelected(String year, String month, String day);
    }
}
