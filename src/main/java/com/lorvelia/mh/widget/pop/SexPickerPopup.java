/*
 * Builds a single-wheel popup for choosing male or female. The constructor loads the two labels
 * from string resources; createBody creates the wheel at the position held in sex and then
 * attaches a listener that keeps sex in step with the wheel; onContentCreated installs the confirm
 * action that passes sex to the OnSexSelectListener.
 */
package com.lorvelia.mh.widget.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvelia.mh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of male and female. Confirming reports the position, 0 for male and 1 for female.
 */
public class SexPickerPopup extends BasePopup {
    private WheelView sexWheel;
    /**
     * Wheel position shared by setSelectedSex, the wheel listener and the confirm action; it
     * starts at 0, male.
     */
    private int sex = 0;
    private List<String> sexes = null;
    private OnSexSelectListener listener;

    public SexPickerPopup(Context context) {
        super(context);

        sexes = new ArrayList<>();
        // The order of this list defines the positions: male first at 0, female at 1.
        sexes.add(context.getString(R.string.tv_male));
        sexes.add(context.getString(R.string.tv_female));
    }

    private void fillPopup() {
        sexWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(boolean user, int selectIndex, String item) {
                sex = selectIndex;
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
                    listener.onSexSelected(sex);
                }
            }
        });
    }

    public void setOnSexSelectListener(OnSexSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 0 is male and 1 is female. Applied at the next show, when createBody reads the field.
     */
    public void setSelectedSex(int sex) {
        this.sex = sex;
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

        sexWheel = createWheel();
        linearLayout.addView(sexWheel);

        // The items are set before the listener is attached, so the wheel's own initial selection
        // is not reported back; sex already holds that position.
        sexWheel.setItems(sexes, this.sex);

        fillPopup();

        return linearLayout;
    }

    public interface OnSexSelectListener {
        void onSexSelected(int position);
    }
}
