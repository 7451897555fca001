/*
 * A screen with a single confirm button. Tapping it clears the app cache through StorageUtils,
 * reports success in a long toast and closes the screen; no data or view setup is needed
 * beforehand.
 */
package com.lorvelia.mh.ui.activity;

import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.StorageUtils;

public class ClearCacheActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_clear_cache;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_clear_cache);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }

    @OnClick(R.id.tv_confirm_clear)
    public void onViewClicked() {
        showLoading();
        StorageUtils.clearCache();
        hideLoading();
        showLongToast(getString(R.string.text_clear_success));
        activity.finish();
    }
}
