/*
 * Settings screen for the alarm. Each choice is saved straight to PreferenceStore. Nap length and
 * smart-wake window are three-way choices, with values 1 to 3, shown by highlighting one of three
 * buttons. Four toggles hold the on/off switches. initViews restores every saved value before
 * attaching the toggle listener. The ring name is read again on each resume so that a change made
 * in RingSetActivity shows up when the user comes back.
 */
package com.lorvelia.mh.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.widget.toggle.CommonToggleView;
import com.lorvelia.mh.widget.toggle.OnToggleClickListener;

public class AlarmSetActivity extends BaseActivity{

    @BindView(R.id.tv_nap_five)
    TextView tvNapFive;
    @BindView(R.id.tv_nap_ten)
    TextView tvNapTen;
    @BindView(R.id.tv_nap_twenty)
    TextView tvNapTwenty;
    @BindView(R.id.tv_awake_ten)
    TextView tvAwakeTen;
    @BindView(R.id.tv_awake_twenty)
    TextView tvAwakeTwenty;
    @BindView(R.id.tv_awake_thirty)
    TextView tvAwakeThirty;
    @BindView(R.id.layout_ring_select)
    RelativeLayout layoutRingSelect;
    @BindView(R.id.tv_ring_name)
    TextView tvRingName;
    @BindView(R.id.ctv_vibration)
    CommonToggleView ctvVibration;
    @BindView(R.id.ctv_nap)
    CommonToggleView ctvNap;
    @BindView(R.id.ctv_smart_awake)
    CommonToggleView ctvSmartAwake;
    @BindView(R.id.ctv_record)
    CommonToggleView ctvRecord;

    /**
     * Loaded in initData from a string array; the saved ring number is used as an index into it.
     */
    private String[] ringNames;

    /**
     * Saves the choice and highlights the matching button: 1, 2 and 3 map to the five, ten and
     * twenty buttons. Any other value is still saved but highlights none.
     */
    private void setNapType(int type) {
        PreferenceStore.putValue("nap_type", type);
        tvNapFive.setBackgroundResource(type == 1 ? R.drawable.shape_nap_select :
                R.drawable.shape_nap_normal);
        tvNapTen.setBackgroundResource(type == 2 ? R.drawable.shape_nap_select :
                R.drawable.shape_nap_normal);
        tvNapTwenty.setBackgroundResource(type == 3 ? R.drawable.shape_nap_select :
                R.drawable.shape_nap_normal);
    }

    /**
     * Works the same way as setNapType for the smart-wake buttons: 1, 2 and 3 map to ten, twenty
     * and thirty.
     */
    private void setSmartAwakeType(int type) {
        PreferenceStore.putValue("smart_type", type);
        tvAwakeTen.setBackgroundResource(type == 1 ? R.drawable.shape_nap_select :
                R.drawable.shape_nap_normal);
        tvAwakeTwenty.setBackgroundResource(type == 2 ? R.drawable.shape_nap_select :
                R.drawable.shape_nap_normal);
        tvAwakeThirty.setBackgroundResource(type == 3 ? R.drawable.shape_nap_select :
                R.drawable.shape_nap_normal);
    }

    /**
     * One listener serves all four toggles. It sets the tapped toggle's checked state itself and
     * then saves it under that toggle's key.
     */
    private OnToggleClickListener toggleListener = new OnToggleClickListener() {
        @Override
        public void onToggleClick(View view, boolean isChecked) {
            String preName;
            switch (view.getId()) {
                case R.id.ctv_vibration:
                    ctvVibration.setChecked(isChecked);
                    preName = "vibration_switch";
                    break;
                case R.id.ctv_nap:
                    ctvNap.setChecked(isChecked);
                    preName = "nap_switch";
                    break;
                case R.id.ctv_smart_awake:
                    ctvSmartAwake.setChecked(isChecked);
                    preName = "smart_awake_switch";
                    break;
                case R.id.ctv_record:
                    ctvRecord.setChecked(isChecked);
                    preName = "record_switch";
                    break;
                default:
                    // An unknown view id returns early, so nothing is saved for it.
                    return;
            }
            PreferenceStore.putValue(preName, isChecked);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_set;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_alarm_set);
    }

    @Override
    protected void initData() {
        ringNames = getResources().getStringArray(R.array.ringNameArray);
    }

    @Override
    protected void initViews() {
        // Default values are nap 2, smart-wake 2, and all switches off except recording. Restoring
        // a type through its setter also writes it back to preferences.
        setNapType(PreferenceStore.getInt("nap_type", 2));
        setSmartAwakeType(PreferenceStore.getInt("smart_type", 2));
        ctvVibration.setChecked(PreferenceStore.getBoolean("vibration_switch", false));
        ctvNap.setChecked(PreferenceStore.getBoolean("nap_switch", false));
        ctvSmartAwake.setChecked(PreferenceStore.getBoolean("smart_awake_switch", false));
        ctvRecord.setChecked(PreferenceStore.getBoolean("record_switch", true));

        // Listeners are attached only after the saved states have been applied.
        ctvVibration.setOnClickCheckedListener(toggleListener);
        ctvNap.setOnClickCheckedListener(toggleListener);
        ctvSmartAwake.setOnClickCheckedListener(toggleListener);
        ctvRecord.setOnClickCheckedListener(toggleListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The default ring number 0 selects the first name; a saved number must be a valid index
        // into ringNames.
        tvRingName.setText(ringNames[PreferenceStore.getInt("ring_music_no", 0)]);
    }

    @OnClick({R.id.tv_nap_five, R.id.tv_nap_ten, R.id.tv_nap_twenty, R.id.tv_awake_ten,
            R.id.tv_awake_twenty, R.id.tv_awake_thirty, R.id.layout_ring_select})
    public void onViewClicked(View view) {
        // Buttons in each group call the group's setter with 1, 2 or 3; the ring row opens
        // RingSetActivity.
        switch (view.getId()) {
            case R.id.tv_nap_five:
                setNapType(1);
                break;
            case R.id.tv_nap_ten:
                setNapType(2);
                break;
            case R.id.tv_nap_twenty:
                setNapType(3);
                break;
            case R.id.tv_awake_ten:
                setSmartAwakeType(1);
                break;
            case R.id.tv_awake_twenty:
                setSmartAwakeType(2);
                break;
            case R.id.tv_awake_thirty:
                setSmartAwakeType(3);
                break;
            case R.id.layout_ring_select:
                startActivity(new Intent(activity, RingSetActivity.class));
                break;
            default:
                break;
        }
    }

}
