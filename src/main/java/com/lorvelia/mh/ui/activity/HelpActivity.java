/*
 * Shows a two-page swipeable help screen with a custom indicator tied to the pager. initData reads
 * the entrance extra and creates the page list; initViews inflates both layouts into that list,
 * gives the pager an adapter over it and hands the pager to the indicator. Entrance 0 swaps the
 * back button for a right-side close icon and makes leaving slide the screen out downward. Any
 * other value, including the default -1, keeps the normal back behaviour.
 */
package com.lorvelia.mh.ui.activity;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.widget.CustomIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 帮助界面 </p>
 */
public class HelpActivity extends BaseActivity {

    @BindView(R.id.aiv_activity_right)
    AppCompatImageView aivActivityRight; // 关闭
    @BindView(R.id.vp_help)
    ViewPager vpHelp; // 帮助界面选项卡
    @BindView(R.id.ci_help)
    CustomIndicator ciHelp; // 自定义指示器

    private List<View> pages;
    private HelpPagerAdapter pagerAdapter;

    /**
     * -1 means the extra was absent; only 0 changes behaviour.
     */
    private int entrance = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_help);
    }

    @Override
    protected void initData() {
        entrance = getIntent().getIntExtra("entrance", -1);
        pages = new ArrayList<>();
    }

    @Override
    @SuppressLint("InflateParams")
    protected void initViews() {
        if (entrance == 0) { // 隐藏返回按钮，改用右侧关闭按钮
            backButton.setVisibility(View.GONE);
            aivActivityRight.setVisibility(View.VISIBLE);
            aivActivityRight.setImageResource(R.drawable.ic_activity_close);
        }

        // Inflating with a null parent leaves layout params to the ViewPager when the page is
        // added, which is why InflateParams is suppressed.
        View firstLayout = View.inflate(activity, R.layout.layout_help_one, null);
        View secondLayout = View.inflate(activity, R.layout.layout_help_two, null);

        pages.add(firstLayout);
        pages.add(secondLayout);

        pagerAdapter = new HelpPagerAdapter();
        vpHelp.setAdapter(pagerAdapter);

        ciHelp.setViewPager(vpHelp);
    }

    @Override
    protected void onBackClick() {
        // The custom exit animation is set after the base back handling, and only for entrance 0.
        super.onBackClick();
        if (entrance == 0) {
            overridePendingTransition(R.anim.anim_blank, R.anim.push_bottom_out);
        }
    }

    @OnClick({R.id.aiv_activity_right})
    public void onViewClicked() {
        // The close icon reuses the back path, so it gets the same exit animation.
        onBackClick();
    }

    /**
     * <p> 帮助界面适配器 </p>
     */
    private class HelpPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count follows the pages list, which holds two views once initViews has run.
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page view serves as its own key object, so an identity check is enough.
            return (view == object);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The same View instances are added on every call and are never re-inflated, so a page
            // keeps its state when it comes back into range.
            container.addView(pages.get(position));

            return pages.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // This only detaches the view from the container; it stays in pages so it can be added
            // again.
            container.removeView(pages.get(position));
        }
    }
}
