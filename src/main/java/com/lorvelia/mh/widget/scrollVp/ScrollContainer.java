/*
 * Tracks the current page's scrolling view through a ScrollChild, so the layout can ask whether
 * that view is at its top and send it back there; the view is fetched from the page on every call,
 * never stored.
 */
package com.lorvelia.mh.widget.scrollVp;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds the scrolling view of the page ScrollableLayout currently shows, so the layout can tell
 * whether that page is at its top.
 */
public class ScrollContainer {

    /**
     * A page that hands its scrolling view to the layout.
     */
    public interface ScrollChild {
        View getScrollView();
    }

    private ScrollChild scrollChild;

    public void setScrollChild(ScrollChild scrollChild) {
        this.scrollChild = scrollChild;
    }

    private View getScrollView() {
        return scrollChild == null ? null : scrollChild.getScrollView();
    }

    /**
     * True when there is no page view or it cannot scroll further up.
     */
    public boolean isTop() {
        View scrollView = getScrollView();
        return scrollView == null || !scrollView.canScrollVertically(-1);
    }

    /**
     * A RecyclerView is moved by position because it does not support scrolling to an absolute
     * offset with scrollTo.
     */
    void scrollToTop() {
        View scrollView = getScrollView();
        if (scrollView instanceof RecyclerView) {
            ((RecyclerView) scrollView).scrollToPosition(0);
        } else if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }
}
