/*
 * Lays out the items as fixed-height text rows padded with offSet blank rows at each end, and
 * keeps selectedRow as the row whose top sits at scroll position row * itemHeight, which centres
 * it in a view exactly 2 * offSet + 1 rows tall. Code selects through scrollToRow; a finger lift
 * starts settleCheck, which polls every 50 ms until scrolling stops, then snaps to the nearest
 * row. Both paths end in select, which clamps the row, recolours and notifies the listener. Text
 * colours follow the live scroll position, so the highlight moves with the finger.
 */
package com.lorvelia.mh.widget.pop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvelia.mh.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: offSet rows above and below the selected row, snapping to whole rows when a
 * scroll ends. With a loop count above 1 the items are repeated that many times and the selection
 * starts in the middle copy, so the wheel seems endless; indices reported are within one copy.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onItemSelected(boolean user, int selectIndex, String item);
    }

    private LinearLayout container;
    private final List<String> items = new ArrayList<>();
    private int loopCount = 1;
    private int offSet = 1;
    private int textSize = 16;
    /**
     * Pixel height of every row; settled scroll positions are multiples of it.
     */
    private int itemHeight;
    private int normalColor = 0xFFFFFFFF;
    private int selectedColor = 0xFF7D55FF;
    private int maskColor = 0xFFC0C0C0;
    private boolean maskVisible = true;
    private boolean includePadding = true;
    // Row of the repeated list, -1 before any items are set.
    private int selectedRow = -1;
    /**
     * Scroll position at settleCheck's last sample; -1 forces a further wait on the first check.
     */
    private int lastScrollY = -1;
    private Paint maskPaint;
    private OnWheelViewListener listener;

    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            // The scroll has ended when the position did not move since the last check.
            if (lastScrollY != getScrollY()) {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            // Rounds to the nearest row: with 40px rows a stop at 95px gives 2.375, so row 2 at
            // 80px.
            int row = Math.round((float) getScrollY() / itemHeight);
            smoothScrollTo(0, row * itemHeight);
            select(row, true);
        }
    };

    public WheelView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Default row height of 40dp until setItemSize changes it.
        itemHeight = CommonUtils.dpToPx(context, 40F);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStrokeWidth(CommonUtils.dpToPx(context, 1F));
    }

    /**
     * Text size in sp and row height in dp.
     */
    public void setItemSize(int textSizeSp, int itemHeightDp) {
        this.textSize = textSizeSp;
        // Rows are rebuilt because each row's height and text size are fixed when it is created.
        this.itemHeight = CommonUtils.dpToPx(getContext(), itemHeightDp);
        refill();
    }

    public void setTextColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        updateColors();
    }

    /**
     * Rows shown above and below the selected one.
     */
    public void setOffSet(int offSet) {
        this.offSet = offSet;
        refill();
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidate();
    }

    /**
     * The mask is a pair of lines around the selected row.
     */
    public void setMaskVisible(boolean maskVisible) {
        this.maskVisible = maskVisible;
        invalidate();
    }

    public void setIncludePadding(boolean includePadding) {
        this.includePadding = includePadding;
        refill();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    /**
     * The list is copied, so callers may refill theirs. An item not in the list selects the first.
     */
    public void setItems(List<String> list, String selectedItem) {
        setItems(list, Math.max(list.indexOf(selectedItem), 0), loopCount);
    }

    /**
     * An index past the end selects the last item.
     */
    public void setItems(List<String> list, int selectedIndex) {
        setItems(list, selectedIndex, loopCount);
    }

    /**
     * Repeats the list loopCount times and selects the index in the middle copy.
     */
    public void setItems(List<String> list, int selectedIndex, int loopCount) {
        items.clear();
        items.addAll(list);
        // Counts below 1 are raised to 1, so the list appears at least once.
        this.loopCount = Math.max(loopCount, 1);
        refill();
        if (items.isEmpty()) {
            selectedRow = -1;
            return;
        }
        // Clamped to the list: -3 selects the first item.
        int index = Math.max(Math.min(selectedIndex, items.size() - 1), 0);
        // The middle copy starts after loopCount / 2 whole copies: with 10 items, a loop count of
        // 5 and index 3 the row is 2 * 10 + 3 = 23, leaving two copies on either side.
        scrollToRow(this.loopCount / 2 * items.size() + index);
    }

    public void setSelectedItem(String item) {
        setSelectedItem(item, loopCount);
    }

    public void setSelectedItem(String item, int loopCount) {
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        // The rows are rebuilt only when the effective loop count changes.
        if (this.loopCount != Math.max(loopCount, 1)) {
            this.loopCount = Math.max(loopCount, 1);
            refill();
        }
        scrollToRow(this.loopCount / 2 * items.size() + index);
    }

    /**
     * Index within the list given to setItems, or -1 when there is none.
     */
    public int getSelectedIndex() {
        // The modulo maps a row in any copy back to the list: row 23 with 10 items gives 3.
        return selectedRow < 0 || items.isEmpty() ? -1 : selectedRow % items.size();
    }

    private void refill() {
        // Runs after any change to items, loop count, row size, offset or padding, and recreates
        // every row from scratch.
        container.removeAllViews();
        // Blank rows above and below let the first and last item reach the middle.
        for (int i = 0; i < offSet; i++) {
            container.addView(createRow(""));
        }
        for (int n = 0; n < loopCount; n++) {
            for (String item : items) {
                container.addView(createRow(item));
            }
        }
        for (int i = 0; i < offSet; i++) {
            container.addView(createRow(""));
        }
        if (selectedRow >= 0) {
            // Keeps the previous selection centred after the rows are rebuilt.
            scrollTo(0, selectedRow * itemHeight);
        }
        updateColors();
        requestLayout();
    }

    private TextView createRow(String text) {
        TextView textView = new TextView(getContext());
        // Each row is exactly itemHeight high, which all the scroll arithmetic assumes.
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(textSize);
        textView.setIncludeFontPadding(includePadding);
        int padding = CommonUtils.dpToPx(getContext(), 15F);
        textView.setPadding(padding, 0, padding, 0);
        textView.setSingleLine(true);
        textView.setText(text);
        return textView;
    }

    private void scrollToRow(int row) {
        // Cancels a pending settle check so a snap from an earlier gesture cannot override the row
        // chosen in code.
        removeCallbacks(settleCheck);
        scrollTo(0, row * itemHeight);
        // Before the first layout scrollTo has no room yet; repeat it once the rows are laid out.
        final int y = row * itemHeight;
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, y);
            }
        });
        // Reported with user false, so the listener hears it even when the row is unchanged.
        select(row, false);
    }

    private void select(int row, boolean user) {
        int count = items.size() * loopCount;
        if (count == 0) {
            return;
        }
        // Clamped to the repeated list: with 2 items and a loop count of 1, row 5 becomes 1.
        row = Math.max(Math.min(row, count - 1), 0);
        boolean changed = row != selectedRow;
        selectedRow = row;
        updateColors();
        // A user scroll that ends on the same row reports nothing; a call from code always does.
        if (listener != null && (changed || !user)) {
            listener.onItemSelected(user, getSelectedIndex(), items.get(getSelectedIndex()));
        }
    }

    private void updateColors() {
        // The highlight follows the row nearest the current scroll, so it moves during a drag;
        // selectedRow is used only when itemHeight is 0.
        int centerRow = itemHeight > 0 ? Math.round((float) getScrollY() / itemHeight) : selectedRow;
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView textView = (TextView) container.getChildAt(i);
            // Child i holds row i - offSet, because the first offSet children are blank.
            textView.setTextColor(i - offSet == centerRow ? selectedColor : normalColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to 2 * offSet + 1 rows whatever the parent asks: the default offset
        // 1 and 40dp rows give 120dp.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offSet * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Keeps the highlight in step with every scroll step, including flings and the snap.
        updateColors();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // With over-scroll off the scroll position is never -1, so the first check always
            // waits another 50 ms.
            lastScrollY = -1;
            removeCallbacks(settleCheck);
            postDelayed(settleCheck, 50);
        }
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (maskVisible) {
            maskPaint.setColor(maskColor);
            // The canvas is in content coordinates, so adding scrollY keeps the two lines fixed on
            // screen at the middle row's top and bottom edges.
            float top = getScrollY() + itemHeight * offSet;
            canvas.drawLine(0, top, getWidth(), top, maskPaint);
            canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, maskPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the polling so no settle check runs after the view leaves the window.
        removeCallbacks(settleCheck);
        super.onDetachedFromWindow();
    }
}
