/*
 * Shows one small View per ViewPager page in a LinearLayout and marks the current page's view with
 * a selected drawable, animating the change. The constructor reads the XML attributes, fills
 * defaults and builds four animators. setViewPager creates the children and registers the page
 * listener. Each page change swaps the old and new children's drawables and plays deselect and
 * select animations, with currentPosition carrying the old index between calls. Unless hidden, a
 * line drawn as the layout background runs behind the dots, and children are built only in
 * setViewPager.
 */
package com.lorvelia.mh.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;

public class CustomIndicator extends LinearLayout {

  /**
   * Duration-0 copies used while building children, so each starts at its final selected or
   * deselected state. All four animators stay null when animation is disabled, and every use
   * checks animationDisabled first.
   */
  private Animator selectInstantAnimator;
  private Animator deselectInstantAnimator;
  private Animator selectAnimator;
  private Animator deselectAnimator;

  private ViewPager viewPager;

  /**
   * Non-positive values are replaced by an 8dp default in applyDefaults.
   */
  private float indicatorSpacing = -1;
  private int indicatorWidth = -1;
  private int indicatorHeight = -1;

  private int animatorRes = R.animator.indicator_scale;
  private int reverseAnimatorRes = 0;

  private int selectedDrawableRes = R.drawable.shape_indicator_select;
  private int normalDrawableRes = R.drawable.shape_indicator_normal;

  private boolean animationDisabled = false;
  private boolean lineHidden = false;

  /**
   * Index of the child currently shown as selected; -1 means none, so there is nothing to
   * deselect.
   */
  private int currentPosition = -1;

  private int lineColor = 0xFF6900FF;

  public CustomIndicator(Context context) {
    this(context, null);
  }

  public CustomIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CustomIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
  }

  private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

    @Override
    public void onPageSelected(int position) {
      if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0) {
        return;
      }

      // end() jumps a running animation to its final values before it is retargeted, so the
      // previous child is not left part-way through.
      if (!animationDisabled && deselectAnimator.isRunning()) {
        deselectAnimator.end();
        deselectAnimator.cancel();
      }

      if (!animationDisabled && selectAnimator.isRunning()) {
        selectAnimator.end();
        selectAnimator.cancel();
      }

      // Example: going from page 1 to page 3 gives child 1 the normal drawable and plays the
      // deselect animation on it, then gives child 3 the selected drawable and plays the select
      // animation.
      if (currentPosition >= 0) {
        View currentView = getChildAt(currentPosition);
        if (currentView != null) {
          currentView.setBackgroundResource(normalDrawableRes);

          if (!animationDisabled) {
            deselectAnimator.setTarget(currentView);
            deselectAnimator.start();
          }
        }
      }

      View selectedView = getChildAt(position);
      if (selectedView != null) {
        selectedView.setBackgroundResource(selectedDrawableRes);

        if (!animationDisabled) {
          selectAnimator.setTarget(selectedView);
          selectAnimator.start();
        }
      }

      currentPosition = position;
    }
  };


  /**
   * Every call discards all children and creates one per adapter item, so the child count matches
   * the adapter only as of the last setViewPager.
   */
  private void rebuildIndicators() {
    removeAllViews();

    if (viewPager.getAdapter() == null) {
      return;
    }

    int count = viewPager.getAdapter().getCount();
    if (count <= 0) {
      return;
    }

    int currentItem = viewPager.getCurrentItem();
    int orientation = getOrientation();

    for (int i = 0; i < count; i++) {
      if (currentItem == i) {
        addIndicatorView(orientation, selectedDrawableRes, selectInstantAnimator);
      } else {
        addIndicatorView(orientation, normalDrawableRes, deselectInstantAnimator);
      }
    }

    drawLineBackground();
  }

  private void addIndicatorView(int orientation, int drawableRes, Animator animator) {
    if (!animationDisabled && animator.isRunning()) {
      animator.end();
      animator.cancel();
    }

    View indicator = new View(getContext());
    indicator.setBackgroundResource(drawableRes);
    // Adding with a width and height makes LinearLayout.LayoutParams, which is why the cast below
    // holds.
    addView(indicator, indicatorWidth, indicatorHeight);

    LayoutParams params = (LayoutParams) indicator.getLayoutParams();
    if (orientation == HORIZONTAL) {
      // Spacing goes on both sides, so with the 8dp default two adjacent dots are 16dp apart; the
      // cast drops any fractional pixel.
      params.leftMargin = (int) indicatorSpacing;
      params.rightMargin = (int) indicatorSpacing;
    } else {
      params.topMargin = (int) indicatorSpacing;
      params.bottomMargin = (int) indicatorSpacing;
    }

    indicator.setLayoutParams(params);

    if (animationDisabled) {
      return;
    }

    animator.setTarget(indicator);
    animator.start();
  }


  /**
   * With a null pager or no adapter the pager is still stored, but no children are built and no
   * listener is registered.
   */
  public void setViewPager(ViewPager viewPager) {
    this.viewPager = viewPager;

    if (this.viewPager == null || this.viewPager.getAdapter() == null) {
      return;
    }

    // Reset because the children are recreated; a stale index would deselect an unrelated new
    // child.
    currentPosition = -1;

    rebuildIndicators();

    // Removing before adding keeps the listener from being registered twice when the same pager is
    // set again.
    this.viewPager.removeOnPageChangeListener(pageChangeListener);
    this.viewPager.addOnPageChangeListener(pageChangeListener);
    // Called directly to apply the current page, since the listener fires only on later changes.
    pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
  }

  private void applyDefaults(Context context) {
    indicatorSpacing = indicatorSpacing <= 0 ? CommonUtils.dpToPx(context, 8.0F) : indicatorSpacing;
    indicatorWidth = indicatorWidth <= 0 ? CommonUtils.dpToPx(context, 8.0F) : indicatorWidth;
    indicatorHeight = indicatorHeight <= 0 ? CommonUtils.dpToPx(context, 8.0F) : indicatorHeight;

    // A color of 0, as returned when the attribute is absent, falls back to the default.
    lineColor = lineColor == 0 ? 0xFF6900FF : lineColor;

    if (animationDisabled) {
      return;
    }

    animatorRes = animatorRes == 0 ? R.animator.indicator_scale : animatorRes;

    // Deselect animators come from createAnimator, while select animators are loaded from
    // animatorRes as is.
    deselectAnimator = createAnimator(context);
    deselectInstantAnimator = createAnimator(context);
    deselectInstantAnimator.setDuration(0);

    selectAnimator = AnimatorInflater.loadAnimator(context, animatorRes);
    selectInstantAnimator = AnimatorInflater.loadAnimator(context, animatorRes);
    selectInstantAnimator.setDuration(0);
  }

  private void initAttributes(Context context, AttributeSet attrs) {
    readStyledAttributes(context, attrs);
    applyDefaults(context);
  }

  // Without a dedicated reverse animator, the select animator is played backwards.
  private Animator createAnimator(Context context) {
    Animator animator;
    if (reverseAnimatorRes == 0) {
      animator = AnimatorInflater.loadAnimator(context, animatorRes);
      animator.setInterpolator(new ReverseInterpolator());
    } else {
      animator = AnimatorInflater.loadAnimator(context, reverseAnimatorRes);
    }
    return animator;
  }

  private void drawLineBackground() {
    if (lineHidden) {
      return;
    }
    setBackgroundDrawable(new Drawable() {
      @Override
      public void draw(@NonNull Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lineColor);
        paint.setStrokeWidth(CommonUtils.dpToPx(getContext(), 1.0F));
        // The line is horizontal at half height and runs from spacing plus half a dot in from each
        // edge: with spacing 8, width 8 and a 200px layout it goes from x=12 to x=188.
        canvas.drawLine(indicatorSpacing + indicatorWidth / 2, getHeight() / 2,
                getWidth() - indicatorSpacing - indicatorWidth / 2, getHeight() / 2, paint);
      }

      // Alpha and color filter are ignored; the line always uses lineColor as given.
      @Override
      public void setAlpha(int i) {

      }

      @Override
      public void setColorFilter(ColorFilter colorFilter) {

      }

      @Override
      public int getOpacity() {
        return PixelFormat.UNKNOWN;
      }
    });
  }

  /**
   * Maps progress t to 1 - t, for example 0.25 to 0.75, so the animation runs from its end values
   * back to its start values.
   */
  private class ReverseInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float value) {
      return Math.abs(1.0f - value);
    }
  }

  // Attribute indices within R.styleable.CustomIndicator.
  private void readStyledAttributes(Context context, AttributeSet attrs) {
    // The numeric indices are positions in the styleable array and must follow its attribute
    // order.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomIndicator);

    indicatorSpacing = typedArray.getDimensionPixelOffset(6, 0);
    indicatorWidth = typedArray.getDimensionPixelOffset(4, 0);
    // Height uses getDimensionPixelSize, which rounds, while spacing and width use
    // getDimensionPixelOffset, which truncates.
    indicatorHeight = typedArray.getDimensionPixelSize(3, 0);

    lineHidden = typedArray.getBoolean(8, false);
    // When the line is hidden, the color attribute is not read and the field keeps its initial
    // value.
    if (!lineHidden) {
      lineColor = typedArray.getColor(5, 0);
    }
    animationDisabled = typedArray.getBoolean(7, false);
    if (!animationDisabled) {
      animatorRes = typedArray.getResourceId(0, R.animator.indicator_scale);
      reverseAnimatorRes = typedArray.getResourceId(1, 0);
    }
    selectedDrawableRes = typedArray.getResourceId(11, R.drawable.shape_indicator_select);
    normalDrawableRes = typedArray.getResourceId(9, R.drawable.shape_indicator_normal);

    int orientation = typedArray.getInt(10, -1);
    // Any value other than VERTICAL, including the -1 used when the attribute is absent, gives a
    // horizontal layout.
    setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);

    int gravity = typedArray.getInt(2, -1);
    gravity = gravity < 0 ? Gravity.CENTER : gravity;
    setGravity(gravity);

    typedArray.recycle();
  }

}
