/*
 * Draws three concentric rings around a filled core circle with a centred label, and pulses the
 * rings' opacity while attached to a window. An Rx interval, with ticks delivered on the main
 * thread every 50 ms, sets phase to sin squared of tick / 20 and invalidates. onDraw turns phase
 * into per-ring alpha through ringAlpha. Touch down dims the core and touch up restores it; the
 * next pulse tick redraws the change.
 */
package com.lorvelia.mh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class SnoozeView extends View {

    private Paint fillPaint;
    private Paint strokePaint;
    private TextPaint textPaint;

    private float largeRadius;
    private float mediumRadius;
    private float smallRadius;
    private float coreRadius;

    private int fillColor;
    private int strokeColor;

    private String text;
    private float strokeWidth;

    private int width;
    private int height;
    private int defaultWidth;
    private int defaultHeight;

    private Disposable disposable;
    private float phase = 0;

    private float fillAlpha;
    private float strokeAlpha;

    public SnoozeView(Context context) {
        this(context, null);
    }

    public SnoozeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnoozeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        text = "";
        // Each radius is half of a dp diameter: 268, 195, 133 and 78 dp.
        largeRadius = CommonUtils.dpToPx(context, 268f) * 1f / 2;
        mediumRadius = CommonUtils.dpToPx(context, 195f) * 1f / 2;
        smallRadius = CommonUtils.dpToPx(context, 133f) * 1f / 2;
        coreRadius = CommonUtils.dpToPx(context, 78f) * 1f / 2;

        strokeWidth = CommonUtils.dpToPx(context, 1f);
        // The default size fits the largest ring plus one stroke width on each side.
        defaultWidth = defaultHeight = (int) (largeRadius * 2 + strokeWidth * 2);
        fillColor = getResources().getColor(R.color.purple_3);
        strokeColor = getResources().getColor(R.color.purple_3);
        fillAlpha = 0.6f;
        strokeAlpha = 1;

        text = getResources().getString(R.string.text_nap);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(CommonUtils.spToPx(context, 16f));
    }

    /**
     * Scales phase by 1.0, 1.3 or 1.5 for rings 1 to 3, caps it at 1 and maps it to 0 to 255, so
     * inner rings reach full strength sooner; phase 0.8 gives 204, 255 and 255. Any other ring
     * number gives 0.
     */
    private float ringAlpha(int ring) {
        float alpha;
        switch (ring) {
            case 1:
                alpha = phase * 1.0f;
                break;
            case 2:
                alpha = phase * 1.3f;
                break;
            case 3:
                alpha = phase * 1.5f;
                break;
            default:
                alpha = 0;
        }
        if (alpha > 1) {
            alpha = 1;
        }
        return alpha * 255;
    }

    private int measureSize(int measureSpec, boolean isHorizontal) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding;
        if (isHorizontal) {
            padding = getPaddingLeft() + getPaddingRight();
        } else {
            padding = getPaddingTop() + getPaddingBottom();
        }
        // EXACTLY returns the given size and UNSPECIFIED the default without padding; other modes
        // use the default plus padding, capped at the size under AT_MOST.
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            return isHorizontal ? defaultWidth : defaultHeight;
        } else {
            padding += isHorizontal ? defaultWidth : defaultHeight;
            return mode == MeasureSpec.AT_MOST ? Math.min(padding, size) : padding;
        }
    }

    private void startPulse() {
        // Disposing first leaves a single timer if startPulse runs again.
        stopPulse();
        disposable = Observable
                .interval(0L, 50L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long value) throws Exception {
                        // sin squared has period pi and t grows by 0.05 per tick, so one pulse
                        // takes about 63 ticks, roughly 3.1 s, with phase in 0 to 1.
                        float t = value * 1.0f / 20;
                        phase = (float) Math.pow(Math.sin(t), 2);
                        invalidate();
                    }
                });
    }

    private void stopPulse() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPulse();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPulse();
        super.onDetachedFromWindow();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Larger circles are drawn first so smaller ones paint over them, and outer rings are
        // scaled fainter. At full phase the large ring gets fill 25 and stroke 51, the medium ring
        // 51 and 102, and the small ring 76 and 153.
        fillPaint.setAlpha((int) (ringAlpha(1) * 0.1f));
        canvas.drawCircle(width / 2, height / 2, largeRadius, fillPaint);
        strokePaint.setAlpha((int) (ringAlpha(1) * 0.2f));
        canvas.drawCircle(width / 2, height / 2, largeRadius, strokePaint);

        fillPaint.setAlpha((int) (ringAlpha(2) * 0.2f));
        canvas.drawCircle(width / 2, height / 2, mediumRadius, fillPaint);
        strokePaint.setAlpha((int) (ringAlpha(2) * 0.4f));
        canvas.drawCircle(width / 2, height / 2, mediumRadius, strokePaint);

        fillPaint.setAlpha((int) (ringAlpha(3) * 0.3f));
        canvas.drawCircle(width / 2, height / 2, smallRadius, fillPaint);
        strokePaint.setAlpha((int) (ringAlpha(3) * 0.6f));
        canvas.drawCircle(width / 2, height / 2, smallRadius, strokePaint);

        // The core does not pulse; its alpha comes from fillAlpha and strokeAlpha, 153 and 255 at
        // rest.
        fillPaint.setAlpha((int) (fillAlpha * 255));
        canvas.drawCircle(width / 2, height / 2, coreRadius, fillPaint);
        strokePaint.setAlpha((int) (strokeAlpha * 255));
        canvas.drawCircle(width / 2, height / 2, coreRadius, strokePaint);

        // CENTER alignment centres the text horizontally, and the baseline helper receives the
        // core's bottom edge and diameter.
        canvas.drawText(this.text, width / 2, CommonUtils.getTextBaseline(textPaint, height / 2 + coreRadius, coreRadius * 2), textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureSize(widthMeasureSpec, true), measureSize(heightMeasureSpec, false));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch down drops the core to 0.3 fill and 0.6 stroke alpha, i.e. 76 and 153. Nothing is
        // invalidated here; the pulse timer's next redraw shows the change. ACTION_UP arrives only
        // if super consumes ACTION_DOWN, which View does when the view is clickable.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fillAlpha = 0.3f;
                strokeAlpha = 0.6f;
                break;
            case MotionEvent.ACTION_UP:
                fillAlpha = 0.6f;
                strokeAlpha = 1;
                break;
        }
        return super.onTouchEvent(event);
    }

}
