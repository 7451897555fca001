/*
 * Gives subclasses a TextWatcher whose before-change and on-change callbacks do nothing, so only
 * afterTextChanged, left abstract, has to be written.
 */
package com.lorvelia.mh.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 只关心输入结束的TextWatcher
 */
public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public abstract void afterTextChanged(Editable s);
}
