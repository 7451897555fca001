/*
 * Hosts a header as the first child above a page area and moves the whole layout between scrollY 0
 * and the header height before the page gets the drag. onMeasure takes maxY from the header and
 * stretches the layout by it. scrollTo clamps every move to that range and reports real changes to
 * the listener. dispatchTouchEvent decides per gesture whether the finger moves the layout or goes
 * to the children, sending them a synthetic cancel or down when that changes. The helper is asked
 * isTop and told scrollToTop, and computeScroll drives the Scroller runs started by scrollToTop
 * and by flings.
 */
package com.lorvelia.mh.widget.scrollVp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical layout whose first child is a header that scrolls away before the rest sticks at the
 * top: the layout is measured taller by the header height and scrolls itself between 0 and that
 * height. A vertical drag moves the layout while the header is not fully hidden, or when it is
 * dragged down with the current page (see getHelper) at its top; otherwise the drag goes to the
 * page.
 */
public class ScrollableLayout extends LinearLayout implements SwipeRefreshLayout.OnChildScrollUpCallback {

    /**
     * Called after each scrollTo that really changes the position, including every animation step;
     * a move clamped to the same value sends nothing.
     */
    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    /**
     * Handed out through getHelper; this class only calls isTop and scrollToTop on it.
     */
    private final ScrollContainer helper = new ScrollContainer();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Obtained on the first event of a gesture and recycled on up or cancel, so each gesture
     * measures velocity from scratch.
     */
    private VelocityTracker velocityTracker;
    private OnScrollListener onScrollListener;

    /**
     * Header height from the last measure, 0 until a header is measured; it is the clamp limit in
     * scrollTo and the fling maximum.
     */
    private int maxY;
    private float downX;
    private float downY;
    /**
     * Updated on every move, even before a vertical drag is recognized, so the first layout step
     * covers only the last move and not the slop distance.
     */
    private float lastY;
    /**
     * Set at most once per gesture; once either flag is true the slop test is not run again until
     * the next down.
     */
    private boolean verticalDrag;
    private boolean horizontalDrag;
    // True while this layout, not the page, moves with the finger.
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollContainer getHelper() {
        return helper;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Shows the whole header and puts the current page at its top at once.
     */
    public void resetScroll() {
        // Stopping the Scroller first keeps a running fling from overwriting the new position on
        // the next computeScroll.
        scroller.forceFinished(true);
        helper.scrollToTop();
        scrollTo(0, 0);
    }

    /**
     * Puts the current page at its top and slides the header back into view.
     */
    public void scrollToTop() {
        scroller.forceFinished(true);
        helper.scrollToTop();
        // Animates from the current offset by its negative over 300 ms, so it always ends at 0;
        // for example scrollY 120 runs 120 to 0 through computeScroll.
        scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
        postInvalidateOnAnimation();
    }

    /**
     * The refresh layout may pull only when the header is fully shown and the page is at its top.
     */
    @Override
    public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
        // For example scrollY 0 with the page at its top gives false, so the refresh pull may
        // start; any hidden header part blocks it.
        return getScrollY() > 0 || !helper.isTop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        if (header != null) {
            // An unspecified height lets the header take its full natural height whatever the
            // parent allows; with no first child, maxY keeps its previous value.
            measureChildWithMargins(header, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            maxY = header.getMeasuredHeight();
        }
        // The rest of the children get the full height once the header has scrolled away.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every path (scrollBy, computeScroll, resetScroll) ends here; with maxY 200, a y of 250
        // becomes 200 and -30 becomes 0.
        y = Math.max(0, Math.min(y, maxY));
        int oldY = getScrollY();
        super.scrollTo(x, y);
        if (oldY != y && onScrollListener != null) {
            onScrollListener.onScroll(y, maxY);
        }
    }

    @Override
    public void computeScroll() {
        // Returns false once the animation is done, which stops the frame requests.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching the screen stops a fling in place and clears all gesture state.
                scroller.forceFinished(true);
                downX = x;
                downY = y;
                lastY = y;
                verticalDrag = false;
                horizontalDrag = false;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!verticalDrag && !horizontalDrag) {
                    float dx = Math.abs(x - downX);
                    float dy = Math.abs(y - downY);
                    // With a slop of 8, dx 5 and dy 10 gives a vertical drag, while dx 12 and dy
                    // 10 gives a horizontal one.
                    if (dy > touchSlop && dy > dx) {
                        verticalDrag = true;
                    } else if (dx > touchSlop) {
                        // A sideways drag belongs to the pager for the whole gesture.
                        horizontalDrag = true;
                    }
                }
                if (!verticalDrag) {
                    lastY = y;
                    break;
                }
                // A positive delta means the finger moved up; lastY 300 to y 290 gives 10, which
                // hides 10 more pixels of header.
                int deltaY = (int) (lastY - y);
                lastY = y;
                // Upward moves go to the layout until the header is fully hidden; downward moves
                // go to it only while part of the header is hidden and the page is at its top.
                boolean moveSelf = (deltaY > 0 && getScrollY() < maxY)
                        || (deltaY < 0 && getScrollY() > 0 && helper.isTop());
                if (moveSelf) {
                    if (!dragging) {
                        // The page stops its own drag while the layout moves.
                        dragging = true;
                        dispatchCopy(ev, MotionEvent.ACTION_CANCEL);
                    }
                    scrollBy(0, deltaY);
                    // The move is consumed, so the children see nothing of it.
                    return true;
                }
                if (dragging) {
                    // The header is fully hidden or shown now: the page takes over from here.
                    dragging = false;
                    // A fresh down at the current point lets the page start its own gesture here;
                    // this move then reaches it through super below.
                    dispatchCopy(ev, MotionEvent.ACTION_DOWN);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean wasDragging = dragging;
                dragging = false;
                if (wasDragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Velocity is in pixels per second, capped at maxFlingVelocity; the sign is
                    // flipped because an upward finger gives a negative y velocity but must raise
                    // scrollY.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityY = -(int) velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, maxY);
                        postInvalidateOnAnimation();
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                // The children already got a cancel when the layout took over, so they get no up
                // either.
                if (wasDragging) {
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Passes a copy straight to super, so the original event stays unchanged and this layout's own
     * tracking is not run again.
     */
    private void dispatchCopy(MotionEvent ev, int action) {
        MotionEvent copy = MotionEvent.obtain(ev);
        copy.setAction(action);
        super.dispatchTouchEvent(copy);
        copy.recycle();
    }
}
