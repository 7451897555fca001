/*
 * A horizontal hours:minutes picker made of two looping wheels separated by a colon, built through
 * the usual three view constructors. The constructor builds the "00"-"23" and "00"-"59" lists,
 * then setupViews creates the views and gives each wheel its list repeated LOOP_COUNT times,
 * starting at the first item. The last hour and minute strings are kept in hourText and
 * minuteText. Each wheel report updates one of them and passes both to the OnTimeSelectListener.
 * setTime moves both wheels and updates both fields together.
 */
package com.lorvelia.mh.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelia.mh.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoopTimeLayout extends LinearLayout {
    /**
     * Loop bounds: the hour list gets 24 entries and the minute list gets 60.
     */
    private static final int MAX_HOUR = 24;
    private static final int MAX_MINUTE = 60;

    /**
     * How many times each wheel repeats its list (20). Every setItems and setSelectedItem call
     * below passes it, so both wheels and setTime stay consistent.
     */
    private static final int LOOP_COUNT = 10 * 2;

    private WheelView hourWheel;
    private WheelView minuteWheel;

    private String hourText = "";
    private String minuteText = "";

    private int padding;

    private int normalColor;
    private int highlightColor;
    private int separatorColor;
    private int itemHeight;
    private int itemTextSize;
    private int separatorTextSize;

    private List<String> hours = null;
    private List<String> minutes = null;

    private OnTimeSelectListener selectListener;

    public interface OnTimeSelectListener {
        void onTimeSelected(String hour, String minute);
    }

    public LoopTimeLayout(Context context) {
        this(context, null);
    }

    public LoopTimeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors end up here. The lists must be built before setupViews, which
     * hands them to the wheels.
     */
    public LoopTimeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);

        padding = CommonUtils.dpToPx(context, 10F);

        highlightColor = 0xFF7D55FF;
        normalColor = Color.WHITE;
        separatorColor = Color.WHITE;
        // Item text size and height are passed to setItemSize as they are; the separator's 76 is
        // used as a TextView text size.
        itemHeight = 76;
        separatorTextSize = 76;
        itemTextSize = 16;

        hours = new ArrayList<>();
        minutes = new ArrayList<>();

        int i;
        for (i = 0; i < MAX_HOUR; i++) {
            // Zero-padded, so hour 7 becomes "07".
            hours.add(String.format(Locale.getDefault(), "%02d", i % MAX_HOUR));
        }

        for (i = 0; i < MAX_MINUTE; i++) {
            minutes.add(String.format(Locale.getDefault(), "%02d", i % MAX_MINUTE));
        }

        setupViews(context);
    }

    private void setupViews(Context context) {
        // In a layout editor preview no views are built, so the wheels stay null.
        if (isInEditMode()) {
            return;
        }

        // Clears earlier children so that building again does not duplicate the row.
        removeAllViews();

        // 布局参数
        LinearLayout.LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // 布局
        LinearLayout hourLayout = new LinearLayout(context);
        hourLayout.setLayoutParams(params);
        hourLayout.setGravity(Gravity.CENTER);

        hourWheel = new WheelView(context);
        hourWheel.setLayoutParams(params);
        hourWheel.setItemSize(itemTextSize, itemHeight);
        hourWheel.setTextColors(normalColor, highlightColor);

        hourWheel.setOffSet(1);
        hourWheel.setMaskVisible(false);
        hourWheel.setIncludePadding(false);

        hourLayout.addView(hourWheel);

        addView(hourLayout);

        // Starts at index 0 with the list repeated 20 times; hourText is set to match the item the
        // wheel first shows.
        hourWheel.setItems(hours, 0, LOOP_COUNT);
        hourText = hours.get(0);

        // 分隔符
        TextView separatorView = new TextView(context);
        separatorView.setLayoutParams(params);
        separatorView.setTextColor(separatorColor);
        separatorView.setTextSize(separatorTextSize);
        separatorView.setText(":");
        // Font padding and view padding are both removed, so the colon adds no extra space above
        // or below its glyph.
        separatorView.setIncludeFontPadding(false);
        separatorView.setPadding(0, 0, 0, 0);

        addView(separatorView);

        // 布局
        LinearLayout minuteLayout = new LinearLayout(context);
        minuteLayout.setLayoutParams(params);
        minuteLayout.setGravity(Gravity.CENTER);

        minuteWheel = new WheelView(context);
        minuteWheel.setLayoutParams(params);
        minuteWheel.setItemSize(itemTextSize, itemHeight);
        minuteWheel.setTextColors(normalColor, highlightColor);

        minuteWheel.setOffSet(1);
        minuteWheel.setMaskVisible(false);
        minuteWheel.setIncludePadding(false);

        minuteLayout.addView(minuteWheel);

        addView(minuteLayout);

        minuteWheel.setItems(minutes, 0, LOOP_COUNT);
        minuteText = minutes.get(0);

        // Each wheel updates only its own half. The other half keeps its last value, which is the
        // first item the wheel shows until that wheel reports or setTime runs.
        hourWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(boolean user, int selectIndex, String item) {
                hourText = item;
                if (selectListener != null) {
                    selectListener.onTimeSelected(hourText, minuteText);
                }
            }
        });

        minuteWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(boolean user, int selectIndex, String item) {
                minuteText = item;
                if (selectListener != null) {
                    selectListener.onTimeSelected(hourText, minuteText);
                }
            }
        });
    }

    /**
     * Each field is assigned inside the call, so the stored text and the wheel selection change
     * together. The strings are matched against the zero-padded list entries, for example "09".
     */
    public void setTime(String hour, String minute) {
        hourWheel.setSelectedItem(hourText = hour, LOOP_COUNT);
        minuteWheel.setSelectedItem(minuteText = minute, LOOP_COUNT);
    }

    public void setOnSelectListener(OnTimeSelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
