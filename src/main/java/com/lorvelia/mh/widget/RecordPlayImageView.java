/*
 * Animates the image by cycling the drawable level through 0, 1 and 2 every 300 ms while playing,
 * and parks it on level 2 when stopped. startPlay subscribes an Rx interval whose ticks are
 * delivered on the main thread, and both stopPlay and detaching from the window dispose it.
 */
package com.lorvelia.mh.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.lorvelia.mh.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class RecordPlayImageView extends AppCompatImageView {

    private Disposable disposable;
    private int currentLevel = 2;

    public RecordPlayImageView(Context context) {
        this(context, null);
    }

    public RecordPlayImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordPlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(R.drawable.bg_record_play);
        setImageLevel(2);
    }

    /**
     * Disposing first means repeated startPlay calls leave a single running timer.
     */
    private void startTimer() {
        stopTimer();
        disposable = Observable
                .interval(0L, 300L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long value) throws Exception {
                        // The interval emits tick 0 with no delay, so the first frame is level 0.
                        // currentLevel starts at 2, and the check skips calls that would set the
                        // same level again.
                        int level = value.intValue() % 3;
                        if (currentLevel == level) {
                            return;
                        }
                        setImageLevel(level);
                        currentLevel = level;
                    }
                });
    }

    private void stopTimer() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposing here stops ticks from reaching a detached view; the level is left wherever the
        // last tick put it.
        stopTimer();
        super.onDetachedFromWindow();
    }

    public void startPlay() {
        startTimer();
    }

    public void stopPlay() {
        stopTimer();
        setImageLevel(2);
        currentLevel = 2;
    }
}
