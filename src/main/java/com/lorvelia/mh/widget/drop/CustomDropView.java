/*
 * Lets the user drag one child, the drop view, up and down with a ViewDragHelper, while a second
 * child, the panel view, is kept laid out directly beneath it. Both children are found by ids
 * given as attributes: the constructor throws if either id is missing, and onMeasure throws
 * outside the layout editor unless both specs are exact. At rest the drop view sits at the bottom
 * edge, with the panel below the visible area. On release it settles either back there or just
 * above the top edge, which leaves the panel filling the view. Each drag step records panelTop and
 * panelBottom for later layouts and reports progress to a DropPanelListener.
 */
package com.lorvelia.mh.widget.drop;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import com.lorvelia.mh.R;

public class CustomDropView extends LinearLayout {

    private int dropViewId;
    private View dropView;

    private int panelViewId;
    private View panelView;

    /**
     * Resting top of the drop view: the view height minus the drop view height, for example 1000 -
     * 100 = 900.
     */
    private int dragRange;
    private int viewHeight = 0;
    private boolean isLayingOut;
    private ViewDragHelper dragHelper;
    private float slideOffset;

    private DropPanelListener dropPanelListener;

    /**
     * Current top and bottom of the drop view. They persist across layouts, so a relayout keeps
     * the dragged position; a panelTop of 0 is treated as not yet placed.
     */
    private int panelTop;
    private int panelBottom;

    public CustomDropView(Context context) {
        this(context, null);
    }

    public CustomDropView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.CustomDropView, defStyleAttr, 0);
        try {
            dropViewId = typedArray.getResourceId(R.styleable.CustomDropView_dropViewId, View.NO_ID);
            panelViewId = typedArray.getResourceId(R.styleable.CustomDropView_panelViewId, View.NO_ID);
        } finally {
            typedArray.recycle();
        }
        if (dropViewId == View.NO_ID || panelViewId == View.NO_ID) {
            throw new IllegalStateException("Need to specify dropViewId and panelViewId");
        }
        // A sensitivity of 0.5 makes drag detection less eager than the helper's default of 1.
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragCallback());
    }

    private void notifyPanelOpened() {
        if (dropPanelListener != null) {
            dropPanelListener.onPanelUpdate(dropView, panelView, 1, 0);
        }
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    private void notifyPanelSlide(float offset) {
        if (dropPanelListener != null) {
            dropPanelListener.onPanelUpdate(dropView, panelView, 0, offset);
        }
    }

    private boolean isDropView(View v) {
        return v.getId() == dropViewId;
    }

    private boolean isPanelView(View v) {
        return v.getId() == panelViewId;
    }

    @Override
    public void computeScroll() {
        // Drives the settle animation started in onViewReleased one frame at a time, until the
        // helper reports that it has stopped.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the ids are resolved here and not in the
        // constructor.
        dropView = findViewById(dropViewId);
        panelView = findViewById(panelViewId);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        // An up or cancel ends any gesture the helper is tracking, and the event passes on to the
        // children.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // LinearLayout first stacks the children; the drop and panel views are then moved to their
        // own positions below.
        super.onLayout(changed, l, t, r, b);
        isLayingOut = true;
        if (panelTop == 0) {
            // While panelTop is still 0, the drop view is placed flush with the bottom edge.
            panelTop = getHeight() - dropView.getMeasuredHeight();
        }
        final int dropHeight = dropView.getMeasuredHeight();
        panelBottom = panelTop + dropHeight;

        viewHeight = getMeasuredHeight();
        if (panelTop > viewHeight) {
            isLayingOut = false;
            return;
        }
        dragRange = getHeight() - dropView.getHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (isDropView(child)) {
                child.layout(0, panelTop, r - l, panelBottom);
            } else if (isPanelView(child)) {
                // The panel starts at the drop view's bottom edge and is as tall as this view, so
                // at rest it lies entirely below the visible area.
                child.layout(0, panelBottom, r - l, panelBottom + viewHeight);
            }
        }
        isLayingOut = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            if (isInEditMode()) {
                // Don't crash the layout editor. Consume all of the space if specified
                // or pick a magic number from thin air otherwise.
                if (widthMode == MeasureSpec.UNSPECIFIED) {
                    widthSize = 300;
                }
                if (heightMode == MeasureSpec.UNSPECIFIED) {
                    heightSize = 300;
                }
            } else {
                throw new IllegalArgumentException(
                        "CustomDropView must be measured with MeasureSpec.EXACTLY.");
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Every touch is consumed so that the helper sees the whole gesture once it has
        // intercepted.
        return true;
    }

    @Override
    public void requestLayout() {
        // Suppressing requests during onLayout keeps the child layout calls from scheduling
        // another pass.
        if (!isLayingOut) {
            super.requestLayout();
        }
    }

    public void setDropPanelListener(DropPanelListener dropPanelListener) {
        this.dropPanelListener = dropPanelListener;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // There is no clamping: the drop view may be dragged past both edges.
            return top;
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // A positive range tells the helper that the drop view can move vertically; only the
            // drop view is ever captured.
            return isDropView(child) ? dragRange : -dragRange;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            if (state == ViewDragHelper.STATE_IDLE) {
                if (dragHelper.getCapturedView() == null) {
                    return;
                }
                // top equal to -dropView height means the drop view has been dragged fully out of sight
                if (dragHelper.getCapturedView().getTop() == -dropView.getMeasuredHeight()) {
                    notifyPanelOpened();
                }
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int
                dx, int dy) {
            panelTop = top;
            panelBottom = panelTop + changedView.getMeasuredHeight();
            // With dragRange 900, top 450 gives 0.5 and top -100 gives about -0.11. The listener
            // gets 1 minus this, so 0 at rest and just over 1 when fully opened.
            slideOffset = (float) top / dragRange;
            dropView.setPivotX(dropView.getWidth());
            dropView.setPivotY(panelBottom);

            // Moves the panel along with the drop view without a full layout pass.
            panelView.layout(0, panelBottom, getWidth(), panelBottom + viewHeight);
            notifyPanelSlide(1 - slideOffset);
            invalidate();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int top = dragRange;
            // A fast upward fling (velocity below -2000 px/s) opens the panel, as does a still
            // release in the upper half of the range. Otherwise a drop view above half the view
            // height also opens, and anything else returns to dragRange. For example, with height
            // 1000, a slow release at top 400 opens and one at 600 returns to 900.
            if (yvel < -2000f ||
                    (yvel == 0 && slideOffset < 0.5 && slideOffset > 0)) {
                top = -dropView.getMeasuredHeight();
            } else if (releasedChild.getTop() < getHeight() / 2) {
                top = -dropView.getMeasuredHeight();
            }
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
            invalidate();
        }

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return isDropView(child);
        }
    }
}
