/*
 * Turns buffers of 16-bit samples into a waveform, keeping up to six recent frames and drawing
 * them stacked with rising opacity. setSamples does nothing unless startDrawing has set running.
 * Otherwise it stores the buffer and calls pushFrame, which resamples it into one line segment per
 * horizontal pixel and appends the result to lineHistory. onDraw then walks that list from oldest
 * to newest. Until onSizeChanged has run, viewWidth is zero and a pushed frame holds no segments.
 */
package com.lorvelia.mh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lorvelia.mh.util.Logger;

import java.util.LinkedList;

/**
 * 描述：示波器波形，保留最近几帧并叠加绘制
 */
public class OscilloscopeView extends View {

    private int strokeColor = 0xff7d55ff;
    private float strokeWidth = 1;
    private Paint paint;

    private int viewWidth;
    private float halfHeight;
    private boolean running = false;

    private LinkedList<float[]> lineHistory;
    private short[] samples;

    public OscilloscopeView(Context context) {
        this(context, null);
    }

    public OscilloscopeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OscilloscopeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Fills lines with point pairs for Canvas.drawLines: for each pixel x after the first it
     * writes the segment from (x-1, previous y) to (x, y), and a lastX of -1 only marks that no
     * point exists yet. The sample index is x/viewWidth of the buffer, so viewWidth 4 over 8
     * samples reads indices 0, 2, 4 and 6.
     */
    private void buildLines(short[] samples, float[] lines) {
        float lastX = -1;
        float lastY = -1;
        int index = 0;
        for (int x = 0; x < viewWidth; x++) {
            short sample = samples[(int) (1.0f * x / viewWidth * samples.length)];
            // 8192 maps to the top edge, 0 to the centre line and -8192 to the bottom; larger
            // magnitudes land outside the view, e.g. 16384 gives y = -halfHeight.
            float currentY = halfHeight - sample / 8192f * halfHeight;
            if (lastX != -1) {
                lines[index++] = lastX;
                lines[index++] = lastY;
                lines[index++] = x;
                lines[index++] = currentY;
            }
            lastX = x;
            lastY = currentY;
        }
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    private synchronized void pushFrame() {
        if (lineHistory == null) {
            lineHistory = new LinkedList<>();
        }
        // A copy is edited and then swapped in, so the list onDraw may be iterating is not itself
        // added to or removed from here.
        LinkedList<float[]> targetLineHistory = new LinkedList<>(lineHistory);
        float[] lines;
        // 最多保留 6 帧，满了就复用最旧一帧的数组
        if (targetLineHistory.size() == 6) {
            lines = targetLineHistory.removeFirst();
        } else {
            lines = new float[viewWidth * 4];
        }
        buildLines(samples, lines);
        targetLineHistory.addLast(lines);
        lineHistory = targetLineHistory;
        postInvalidate();
    }

    int logCount = 0;
    private void logSampleRange() {
        if (logCount == 10) {
            return;
        }
        if (samples == null) {
            return;
        }
        if (samples.length == 0) {
            return;
        }
        short max = samples[0];
        short min = samples[0];
        for (int i = 1; i < samples.length; i++) {
            if (samples[i] > max) {
                max = samples[i];
            }
            if (samples[i] < min) {
                min = samples[i];
            }
        }
        Logger.debug("当前帧最大值 " + max);
        Logger.debug("当前帧最小值 " + min);
        logCount++;
    }

    /**
     * running gates both setSamples and onDraw, and stopDrawing keeps the history, so earlier
     * frames show again after startDrawing once the view redraws.
     */
    public void startDrawing() {
        running = true;
    }

    public void stopDrawing() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        if (lineHistory == null) {
            return;
        }

        // 越新的帧越不透明
        int alpha = 36;
        // Frames run oldest to newest, so six frames get alphas 36, 72, 108, 144, 180 and 216, and
        // the newest is drawn last, on top.
        for (float[] lines : lineHistory) {
            paint.setAlpha(alpha);
            canvas.drawLines(lines, paint);
            alpha += 36;
        }
    }

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        halfHeight = getMeasuredHeight() / 2f;
        if (lineHistory != null) {
            // Dropping the old arrays means every array pushFrame later reuses was sized for the
            // current viewWidth; both hold the lock, so a frame pushed off the UI thread never
            // copies the history while it is cleared or keeps arrays of the old width.
            lineHistory.clear();
        }
    }

    public void setSamples(short[] samples) {
        if (!running) {
            return;
        }
        // The array is stored, not copied, and pushFrame reads it at once; a null array fails in
        // buildLines once viewWidth is above zero.
        this.samples = samples;
        pushFrame();
    }

    /**
     * Takes a colour resource id, not a colour value; the paint changes at once, but nothing is
     * invalidated, so the change shows on the next draw.
     */
    public void setStrokeColor(@ColorRes int color) {
        strokeColor = ContextCompat.getColor(getContext(), color);
        paint.setColor(strokeColor);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }
}
