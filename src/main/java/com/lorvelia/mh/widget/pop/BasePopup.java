/*
 * Builds a popup whose content is a vertical column: an optional header row with a title and a
 * confirm icon, an optional thin divider, and a body that the subclass supplies through
 * createBody. Each show call rebuilds that whole column through fillPopup. fillPopup runs
 * onPrepare, assembles the views, hands them to the PopupDialog and then calls onContentCreated,
 * so subclasses can step in before and after construction. Setters only change fields, so they
 * take effect at the next show. A click on the confirm icon goes through onClick, which calls the
 * confirm listener and then dismisses the popup.
 */
package com.lorvelia.mh.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;

/**
 * V is the view type that createBody returns. The popup itself is the click listener for the views
 * it tags, so a subclass that adds tagged views overrides onClick and calls super.
 */
public abstract class BasePopup<V extends View> implements View.OnClickListener {
    private int backgroundColor = 0xFF191923;
    private int headerColor = Color.TRANSPARENT;

    private boolean headerVisible = true;

    private boolean titleVisible = true;
    private CharSequence title = "Select";
    private int titleColor = Color.WHITE;
    private int titleSize = 16;

    private int confirmIcon = R.drawable.bg_dialog_confirm;

    private boolean dividerVisible = true;
    private int dividerColor = 0x7FFFFFFF;

    /**
     * Header row height in pixels, converted from 55dp once in the constructor, so it follows the
     * display density at construction time.
     */
    private int headerHeight;

    private OnConfirmListener confirmListener;

    /**
     * Held for this object's whole life: show, dismiss and isShowing all delegate to it, and its
     * content view is replaced on every show.
     */
    private PopupDialog popup;

    public BasePopup(Context context) {
        this.context = context;

        popup = new PopupDialog(context);
        // Width is the full screen width in pixels, read at construction. Height wraps the content
        // that is built later.
        popup.setSize(context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);

        headerHeight = CommonUtils.dpToPx(context, 55F);
    }

    /**
     * Does nothing when the header is hidden. Otherwise the title sits at the left edge and the
     * confirm icon at the right edge, each inset 30dp and centred vertically in the fixed-height
     * row.
     */
    private void addHeader(LinearLayout linearLayout) {
        if (!headerVisible) {
            return;
        }

        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setBackgroundColor(headerColor);
        relativeLayout.setGravity(Gravity.CENTER_VERTICAL);

        if (titleVisible) {
            TextView titleView = new TextView(context);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            titleParams.setMargins(CommonUtils.dpToPx(context, 30F), 0, 0, 0);
            titleView.setLayoutParams(titleParams);
            titleView.setGravity(Gravity.CENTER);

            // An empty or null title leaves the TextView blank but still in the row.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }

            titleView.setTextColor(titleColor);
            titleView.setTextSize(titleSize);

            relativeLayout.addView(titleView);
        }

        AppCompatImageView imageView = new AppCompatImageView(context);
        RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        imageLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        imageLayout.setMargins(0, 0, CommonUtils.dpToPx(context, 30F), 0);
        imageView.setLayoutParams(imageLayout);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // A zero resource id skips the image, but the icon view stays in place and stays
        // clickable.
        if (confirmIcon != 0) {
            imageView.setImageResource(confirmIcon);
        }

        // onClick recognises the confirm icon only by this tag text, so the two strings must
        // match.
        imageView.setTag("confirm");
        imageView.setOnClickListener(this);

        relativeLayout.addView(imageView);

        linearLayout.addView(relativeLayout);
    }

    /**
     * The order matters: onPrepare runs before any view exists, and onContentCreated runs only
     * after the column has become the dialog's content. Because show calls this every time, the
     * previous show's views are discarded and createBody runs again.
     */
    private void fillPopup() {
        onPrepare();

        LinearLayout linearLayout = createContent();
        popup.setContentView(linearLayout);

        onContentCreated(linearLayout);
    }

    protected void onPrepare() {

    }

    protected void onContentCreated(View contentView) {

    }

    /**
     * Children are added from top to bottom: the header if visible, the divider if visible, then
     * the subclass body.
     */
    private LinearLayout createContent() {
        LinearLayout linearLayout = createRoot();

        addHeader(linearLayout);

        // The divider is 0.5dp high, converted to pixels, and inset 30dp on both sides, the same
        // inset the header gives its title and icon.
        if (dividerVisible) {
            View dividerView = new View(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    CommonUtils.dpToPx(context, 0.5F));
            layoutParams.setMargins(CommonUtils.dpToPx(context, 30F), 0, CommonUtils.dpToPx(context, 30F), 0);
            dividerView.setLayoutParams(layoutParams);
            dividerView.setBackgroundColor(dividerColor);

            linearLayout.addView(dividerView);
        }

        linearLayout.addView(createBody());

        return linearLayout;
    }

    /** A wheel styled as the picker popups style theirs, sized to its content. */
    protected WheelView createWheel() {
        WheelView wheel = new WheelView(context);
        wheel.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        wheel.setItemSize(16, 40);
        wheel.setTextColors(Color.WHITE, 0xFF7D55FF);
        wheel.setOffSet(1);
        wheel.setMaskColor(0xFFC0C0C0);
        wheel.setMaskVisible(false);
        return wheel;
    }

    /**
     * Vertical root that fills the dialog width, wraps its height and is painted with
     * backgroundColor.
     */
    private LinearLayout createRoot() {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setBackgroundColor(backgroundColor);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(0, 0, 0, 0);
        linearLayout.setClipToPadding(false);

        return linearLayout;
    }

    /**
     * Set first in the constructor and used by every view that this class and its subclasses
     * create.
     */
    protected Context context;

    /**
     * Called once per show, from createContent after the header and divider are added. It returns
     * a new view each time, because the previous one is still attached to the replaced content.
     */
    protected abstract V createBody();

    public interface OnConfirmListener {
        void onConfirm();
    }

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
    }

    /**
     * Rebuilds the content before showing, so setters called earlier take effect here.
     */
    public void show() {
        fillPopup();
        popup.show();
    }

    @Override
    public void onClick(View view) {
        // Only a view tagged "confirm", with a listener set, triggers anything: the listener runs
        // first, then the popup is dismissed. With no listener, a tap on the icon leaves the popup
        // open.
        if (confirmListener != null && view.getTag().toString().equals("confirm")) {
            confirmListener.onConfirm();
            dismiss();
        }
    }
}
