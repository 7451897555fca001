/*
 * Builds a two-wheel popup for a weight and its unit. The fields weight and unit hold the current
 * choice as strings, and fillWeights rebuilds the weight list for whichever unit is active.
 * Turning the unit wheel goes through updateWeights, which converts the current weight to the
 * other unit, refills the list and moves the weight wheel to match, while turning the weight wheel
 * only stores the chosen string. Confirming passes both strings to the OnWeightSelectListener.
 */
package com.lorvelia.mh.widget.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Weight in kg (30..200) or pounds, "ibs" (66..440). The unit wheel swaps the weight list
 * between the two.
 */
public class WeightPickerPopup extends BasePopup {
    private WheelView weightWheel;
    private WheelView unitWheel;
    /**
     * Holds a number string from the weights list, which updateWeights parses as a whole number.
     */
    private String weight = "";
    private String unit = "";
    private List<String> weights = null;
    private List<String> units = null;
    private OnWeightSelectListener listener;

    public WeightPickerPopup(Context context) {
        super(context);

        weights = new ArrayList<>();
        units = new ArrayList<>();

        // 30..200 inclusive, so index 30 is "60".
        fillWeights("kg");
        this.weight = weights.get(30);

        units.add("kg");
        units.add("ibs");
        this.unit = units.get(0);
    }

    /**
     * Any unit other than "kg" fills the pound range; the two lists hold 171 and 375 entries.
     */
    private void fillWeights(String forUnit) {
        weights.clear();
        if ("kg".equals(forUnit)) {
            for (int i = 30; i <= 200; i++) {
                weights.add(String.valueOf(i));
            }
        } else {
            for (int i = 66; i <= 440; i++) {
                weights.add(String.valueOf(i));
            }
        }
    }

    private void updateWeights(String newUnit) {
        // Choosing the same unit again keeps the list and the selection.
        if (unit.equals(newUnit)) {
            return;
        }

        // The weight is converted, so the wheel stays on about the same weight.
        int oldWeight = Integer.parseInt(weight);
        // Uses 2.2046 pounds per kg with rounding: 60 kg becomes 132, and 132 becomes 60 again.
        int newWeight = "kg".equals(newUnit) ? Math.round(oldWeight / 2.2046F) : Math.round(oldWeight * 2.2046F);

        unit = newUnit;
        fillWeights(newUnit);

        weight = String.valueOf(newWeight);
        if (!weights.contains(weight)) {
            // A result outside the new range falls back to the middle entry: 200 kg gives 441,
            // above 440, so the wheel lands on index 187, "253".
            weight = weights.get(weights.size() / 2);
        }
        // This also fires the weight wheel's listener, which stores the same string back into
        // weight.
        weightWheel.setItems(weights, weight);
    }

    private void fillPopup() {
        weightWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(boolean user, int selectIndex, String item) {
                weight = item;
            }
        });

        unitWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(boolean user, int selectIndex, String item) {
                updateWeights(item);
            }
        });
    }

    @Override
    protected void onContentCreated(View contentView) {
        super.onContentCreated(contentView);

        // Runs on each show and replaces any listener set through setOnConfirmListener.
        setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (null != listener) {
                    listener.onWeightSelected(weight, unit);
                }
            }
        });
    }

    public void setOnWeightSelectListener(OnWeightSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The unit is "kg" or "ibs". Applied at the next show, when createBody reads these fields.
     */
    public void setSelected(String weight, String unit) {
        this.unit = unit;
        fillWeights(unit);
        // A weight not in the list for this unit falls back to the middle entry, "115" for kg or
        // "253" for pounds.
        this.weight = weights.contains(weight) ? weight : weights.get(weights.size() / 2);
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

        LinearLayout.LayoutParams weightLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1F);

        // 布局
        LinearLayout valueLayout = new LinearLayout(context);
        // Both halves share one params object with weight 1, so they split the row equally.
        valueLayout.setLayoutParams(weightLayoutParams);
        valueLayout.setGravity(Gravity.CENTER);

        weightWheel = createWheel();
        valueLayout.addView(weightWheel);
        linearLayout.addView(valueLayout);

        weightWheel.setItems(weights, this.weight);

        // 布局
        LinearLayout unitLayout = new LinearLayout(context);
        unitLayout.setLayoutParams(weightLayoutParams);
        unitLayout.setGravity(Gravity.CENTER);

        unitWheel = createWheel();
        unitLayout.addView(unitWheel);
        linearLayout.addView(unitLayout);

        // Both wheels are filled before fillPopup attaches listeners, so their initial selections
        // neither call updateWeights nor overwrite weight.
        unitWheel.setItems(units, this.unit);

        // Listeners are attached only after both wheels exist, because the unit listener changes
        // weightWheel.
        fillPopup();

        return linearLayout;
    }

    public interface OnWeightSelectListener {
        void onWeightSelected(String weight, String unit);
    }
}
