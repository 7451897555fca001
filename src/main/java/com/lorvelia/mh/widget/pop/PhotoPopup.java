/*
 * Offers two image actions, taking a photo or picking from the gallery, plus a cancel button, in
 * the base popup with its header and divider turned off. createBody lays out two equal-width icons
 * above a full-width cancel button, and each of those views sends its clicks to onClick with a
 * string tag. onClick first lets the base class check for its confirm tag, then maps the tag to a
 * listener call and dismisses the popup. Cancel dismisses without calling the listener.
 */
package com.lorvelia.mh.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;

public class PhotoPopup extends BasePopup {

    /**
     * These tags are final and initialised with literals, which makes them constant expressions,
     * and that is what lets them serve as switch case labels in onClick.
     */
    private final String leftTag = "left";
    private final String rightTag = "right";

    private final String cancelTag = "cancel";

    private OnPhotoSelectListener listener;

    private int photoIcon;
    private int galleryIcon;

    public interface OnPhotoSelectListener {
        void onTakePhoto();
        void onPickFromGallery();
    }

    public PhotoPopup(Context context) {
        super(context);

        // With the header off there is no confirm icon, so the body is the only content.
        setHeaderVisible(false);
        setDividerVisible(false);

        this.photoIcon = R.drawable.bg_use_photo;
        this.galleryIcon = R.drawable.bg_use_gallery;
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createBody() {
        // 基本
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The icon row spans the full width, with 30dp above and below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = CommonUtils.dpToPx(context, 30F);
        params.topMargin = margin;
        params.bottomMargin = margin;

        // 布局
        LinearLayout.LayoutParams leftContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F);

        // 控件
        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        iconLayoutParams.gravity = Gravity.CENTER;

        // The cancel button is 50dp tall with 20dp on all four sides; margin is reused here with
        // the new value.
        LinearLayout.LayoutParams cancelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(context, 50F));
        margin = CommonUtils.dpToPx(context, 20F);
        cancelLayoutParams.leftMargin = margin;
        cancelLayoutParams.topMargin = margin;
        cancelLayoutParams.rightMargin = margin;
        cancelLayoutParams.bottomMargin = margin;

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        LinearLayout iconLayout = new LinearLayout(context);
        iconLayout.setLayoutParams(params);
        iconLayout.setOrientation(LinearLayout.HORIZONTAL);

        AppCompatImageView photoImage = new AppCompatImageView(context);
        photoImage.setLayoutParams(leftContentParams);
        // CENTER scaling draws the drawable at its own size in the middle of its half, without
        // stretching it.
        photoImage.setScaleType(ImageView.ScaleType.CENTER);
        photoImage.setImageResource(photoIcon);
        photoImage.setTag(leftTag);
        photoImage.setOnClickListener(this);

        iconLayout.addView(photoImage);

        AppCompatImageView galleryImage = new AppCompatImageView(context);
        galleryImage.setLayoutParams(leftContentParams);
        galleryImage.setScaleType(ImageView.ScaleType.CENTER);
        galleryImage.setImageResource(galleryIcon);
        galleryImage.setTag(rightTag);
        galleryImage.setOnClickListener(this);

        iconLayout.addView(galleryImage);

        linearLayout.addView(iconLayout);

        TextView cancelView = new TextView(context);
        cancelView.setLayoutParams(cancelLayoutParams);
        cancelView.setText(context.getString(R.string.tv_cancel));
        cancelView.setTextColor(Color.WHITE);
        cancelView.setTextSize(20F);
        cancelView.setBackgroundResource(R.drawable.bg_button_common);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setTag(cancelTag);
        cancelView.setOnClickListener(this);

        linearLayout.addView(cancelView);

        return linearLayout;
    }

    @Override
    public void onClick(View v) {
        // The base onClick acts only on the "confirm" tag, which none of these views carry, so
        // nothing happens there.
        super.onClick(v);

        // Each known tag ends at the dismiss below; any other tag returns early and leaves the
        // popup open.
        switch (v.getTag().toString()) {
            case leftTag: {
                if (listener != null) {
                    listener.onTakePhoto();
                }
                break;
            }
            case rightTag: {
                if (listener != null) {
                    listener.onPickFromGallery();
                }
                break;
            }
            // Cancel calls no listener and only reaches the dismiss.
            case cancelTag: {
                break;
            }
            default: {
                return;
            }
        }

        dismiss();
    }
}
