/*
 * Sets up a titleless dialog pinned to the bottom of the screen that dims what lies behind it and
 * closes on an outside touch; the stored width and height are applied when setSize is called and
 * again after every show.
 */
package com.lorvelia.mh.widget.pop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * The dialog under BasePopup: no title, anchored to the bottom of the screen over a dimmed
 * background, with the window size given by setSize.
 */
public class PopupDialog extends Dialog {
    /**
     * The defaults give a full-width window whose height follows its content.
     */
    private int width = WindowManager.LayoutParams.MATCH_PARENT;
    private int height = WindowManager.LayoutParams.WRAP_CONTENT;

    public PopupDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // The transparent background leaves only the content view visible inside the window.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Window width and height in pixels, or a LayoutParams constant such as WRAP_CONTENT.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        applySize();
    }

    @Override
    public void show() {
        super.show();
        // The window takes its size only once it exists.
        applySize();
    }

    /**
     * Does nothing while the dialog has no window.
     */
    private void applySize() {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }
    }
}
