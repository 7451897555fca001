/*
 * Lets the user pick a height on three wheels: a number wheel, an inch wheel and a unit wheel.
 * There are two units: "cm" lists 90 to 240, and "ft in" lists feet 03′ to 07′ and shows an inch
 * wheel of 00″ to 11″. The current choice is held in height, inch and unit as display strings.
 * createBody builds the wheels from these fields and then attaches listeners. A unit change runs
 * updateHeights, which swaps the heights list, shows or hides the inch wheel and keeps or
 * re-centres the height selection. On confirm, the three strings go to OnHeightSelectListener, and
 * inch is passed even when the unit is cm.
 */
package com.lorvelia.mh.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HeightPopup extends BasePopup {
    private WheelView heightWheel;
    private WheelView inchWheel;
    private WheelView unitWheel;
    private String height = "";
    private String inch = "";
    private String unit = "";
    /**
     * Filled in the constructor and rebuilt in place by updateHeights and setSelected. The height
     * wheel is given this same list.
     */
    private List<String> heights = null;
    private List<String> inches = null;
    private List<String> units = null;
    private OnHeightSelectListener listener;

    public HeightPopup(Context context) {
        super(context);

        heights = new ArrayList<>();
        inches = new ArrayList<>();
        units = new ArrayList<>();

        // 151 entries, so index 80 is "170", the default centimetre height.
        for (int i = 90; i <= 240; i++) {
            heights.add(String.valueOf(i));
        }
        this.height = heights.get(80);

        for (int i = 0; i <= 11; i++) {
            inches.add(String.format(Locale.getDefault(), "%02d", i) + "″");
        }
        this.inch = inches.get(0);

        units.add("cm");
        units.add("ft in");
        this.unit = units.get(0);
    }

    /**
     * Returns early when the unit is unchanged, so a report of the current unit does nothing. It
     * uses heightWheel and inchWheel, so it can only run after createBody.
     */
    private void updateHeights(String newUnit) {
        if (unit.equals(newUnit)) {
            return;
        }

        unit = newUnit;

        heights.clear();

        // Only "cm" and "ft in" fill the list, and the unit wheel offers just those two.
        switch (newUnit) {
            case "cm": {
                for (int i = 90; i <= 240; i++) {
                    heights.add(String.valueOf(i));
                }

                inchWheel.setVisibility(View.GONE);

                break;
            }
            case "ft in": {
                for (int i = 3; i <= 7; i++) {
                    heights.add(String.format(Locale.getDefault(), "%02d", i) + "′");
                }

                inchWheel.setVisibility(View.VISIBLE);
                // Brings back the last inch choice when the feet list returns.
                inchWheel.setSelectedItem(inch);

                break;
            }
        }

        // Reads the wheel's index from the old list and keeps it if the new list is long enough;
        // otherwise it takes the middle entry. Example: at "170" (index 80), switching to feet
        // finds 80 >= 5, so it takes middle index 2, "05′". Switching back from index 2 then gives
        // "92".
        if (heightWheel.getSelectedIndex() > -1 && heightWheel.getSelectedIndex() < heights.size()) {
            height = heights.get(heightWheel.getSelectedIndex());
        } else {
            height = heights.get(heights.size() / 2);
        }
        heightWheel.setItems(heights, height);
    }

    /**
     * Separate from the base class method of the same name. It is called at the end of createBody,
     * once all three wheels exist.
     */
    private void fillPopup() {
        heightWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(boolean user, int selectIndex, String item) {
                height = item;
            }
        });

        inchWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(boolean user, int selectIndex, String item) {
                inch = item;
            }
        });

        unitWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(boolean user, int selectIndex, String item) {
                // The unit field is updated inside updateHeights, not here.
                updateHeights(item);
            }
        });
    }

    @Override
    protected void onContentCreated(View contentView) {
        super.onContentCreated(contentView);

        // Installed again on each show. It reads the fields when confirm is tapped.
        setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (null != listener) {
                    listener.onHeightSelected(height, inch, unit);
                }
            }
        });
    }

    public void setOnHeightSelectListener(OnHeightSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Any unit other than "cm" switches heights to the feet list, and inch is only stored then;
     * "cm" switches it back to the cm list.
     * A height not in the list takes the middle one. Applied at the next show, when createBody
     * reads these fields.
     */
    public void setSelected(String height, String inch, String unit) {
        this.unit = unit;
        if (!"cm".equals(unit)) {
            this.inch = inch;
            heights.clear();
            for (int i = 3; i <= 7; i++) {
                heights.add(String.format(Locale.getDefault(), "%02d", i) + "′");
            }
        } else {
            heights.clear();
            for (int i = 90; i <= 240; i++) {
                heights.add(String.valueOf(i));
            }
        }
        this.height = heights.contains(height) ? height : heights.get(heights.size() / 2);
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

        // Shared by all three columns, so each column takes an equal share of the row width.
        LinearLayout.LayoutParams weightLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1F);

        LinearLayout.LayoutParams wheelLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // 布局
        LinearLayout heightLayout = new LinearLayout(context);
        heightLayout.setLayoutParams(weightLayoutParams);
        heightLayout.setGravity(Gravity.CENTER);

        heightWheel = new WheelView(context);
        heightWheel.setLayoutParams(wheelLayoutParams);
        heightWheel.setItemSize(16, 40);
        heightWheel.setTextColors(Color.WHITE, 0xFF7D55FF);

        heightWheel.setOffSet(1);
        heightWheel.setMaskColor(0xFFC0C0C0);
        heightWheel.setMaskVisible(false);

        heightLayout.addView(heightWheel);
        linearLayout.addView(heightLayout);

        // Selects by text, so height must match an entry of the current list, such as "170" for cm
        // or "05′" for feet.
        heightWheel.setItems(heights, this.height);

        // 布局
        LinearLayout inchLayout = new LinearLayout(context);
        inchLayout.setLayoutParams(weightLayoutParams);
        inchLayout.setGravity(Gravity.CENTER);

        inchWheel = new WheelView(context);
        inchWheel.setLayoutParams(wheelLayoutParams);
        inchWheel.setItemSize(16, 40);
        inchWheel.setTextColors(Color.WHITE, 0xFF7D55FF);

        inchWheel.setOffSet(1);
        inchWheel.setMaskColor(0xFFC0C0C0);
        inchWheel.setMaskVisible(false);
        // Hidden for cm and shown otherwise, the same rule updateHeights applies on a later unit
        // change.
        inchWheel.setVisibility("cm".equals(this.unit) ? View.GONE : View.VISIBLE);

        inchLayout.addView(inchWheel);
        linearLayout.addView(inchLayout);

        inchWheel.setItems(inches, this.inch);

        // 布局
        LinearLayout unitLayout = new LinearLayout(context);
        unitLayout.setLayoutParams(weightLayoutParams);
        unitLayout.setGravity(Gravity.CENTER);

        unitWheel = new WheelView(context);
        unitWheel.setLayoutParams(wheelLayoutParams);
        unitWheel.setItemSize(16, 40);
        unitWheel.setTextColors(Color.WHITE, 0xFF7D55FF);

        unitWheel.setOffSet(1);
        unitWheel.setMaskColor(0xFFC0C0C0);
        unitWheel.setMaskVisible(false);

        unitLayout.addView(unitWheel);
        linearLayout.addView(unitLayout);

        unitWheel.setItems(units, this.unit);

        // Listeners are attached only after all three wheels have their items.
        fillPopup();

        return linearLayout;
    }

    public interface OnHeightSelectListener {
        void onHeightSelected(String height, String inch, String unit);
    }
}
