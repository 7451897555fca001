/*
 * Animates a loading image by stepping the image level of its drawable from 1 to 72 every 50 ms
 * for as long as the view is attached to a window. Attaching starts an RxJava interval whose ticks
 * are delivered on the main thread, and detaching disposes it.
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

public class FrameImageView extends AppCompatImageView {
    private int frameIndex = 0;

    private Disposable disposable;

    public FrameImageView(Context context) {
        this(context, null);
    }

    public FrameImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameImageView(Context context,
                          AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setImageResource(R.drawable.bg_loading_dialog);
    }

    private void startAnimation() {
        // Disposing any earlier subscription first keeps repeated attaches from running two timers
        // against one image.
        stopAnimation();

        disposable = Observable
                .interval(0L, 50L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long number) throws Exception {
                        // The tick count wraps into 1..72: tick 0 gives level 1, tick 71 gives 72
                        // and tick 72 gives 1 again, so one cycle lasts 72 * 50 = 3600 ms.
                        int level = 1 + number.intValue() % 72;
                        // After a detach and re-attach the counter restarts at level 1 while
                        // frameIndex keeps its old value, so an equal level is skipped instead of
                        // being set twice.
                        if (frameIndex == level) return;
                        setImageLevel(level);
                        frameIndex = level;
                    }
                });
    }

    private void stopAnimation() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            // Clearing the field makes later calls do nothing until a new subscription exists.
            disposable = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
