package com.lorvelia.mh.widget.toggle;

import android.view.View;

/**
 * 切换按钮点击事件响应接口
 */

public interface OnToggleClickListener {
    /**
     * 此方法为点击事件的响应函数。
     * 实际上checked是根据上次事件结果进行计算，所以执行此函数反映的是被点击后的状态，而不是目前的状态
     * @param view 点击的Toggle控件
     * @param checked 点击之后的状态
     */
    void onToggleClick(View view, boolean checked);
}
