/*
 * Listener with one method that receives a single string result.
 */
package com.lorvelia.mh.ui.listener;

public interface Callback {
    void onResult(String value);
}
