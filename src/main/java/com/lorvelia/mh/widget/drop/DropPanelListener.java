/*
 * Receives drop view position updates from CustomDropView: state 1 on opening, and 0 while
 * sliding.
 */
package com.lorvelia.mh.widget.drop;

import android.view.View;

public interface DropPanelListener {

    void onPanelUpdate(View dropView, View panelView, int state, float slideOffset);
}
