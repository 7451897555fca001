/*
 * Shows a success message chosen by the entrance extra, waits one second, then navigates onward
 * and finishes itself. initData reads entrance, and initViews sets the text and image and starts a
 * one-shot RxJava timer. The timer calls navigateNext on the main thread, whose branch for the
 * same entrance decides what to start and how ActivityStack is trimmed. The timer disposable is
 * the only shared state; cancelTimer runs before scheduling and in onDestroy, so a destroyed
 * screen never navigates.
 */
package com.lorvelia.mh.ui.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lorvelia.mh.R;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.PreferenceStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 注册成功/登录成功/修改成功
 */

public class CommonSuccessActivity extends BaseActivity {
    @BindView(R.id.aic_success_image)
    AppCompatImageView aivSuccessImage;
    @BindView(R.id.tv_success_text)
    TextView tvSuccessText;

    private Disposable timerDisposable;
    /**
     * -1 when the extra is missing; then no text or image is set, and navigateNext only finishes
     * the screen.
     */
    private int entrance;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_success;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected void initData() {
        entrance = getIntent().getIntExtra("entrance", -1);
    }

    @Override
    protected void initViews() {
        // 1、5 登录成功 2 注册完成 3 修改成功 4 绑定账号成功
        switch (entrance) {
            // Entrances 1 and 5 share the login text, and every case uses the same image.
            case 1:
            case 5:
                tvSuccessText.setText(getString(R.string.text_login_success));
                aivSuccessImage.setImageResource(R.drawable.ic_login_success);
                break;
            case 2:
                tvSuccessText.setText(getString(R.string.text_register_complete));
                aivSuccessImage.setImageResource(R.drawable.ic_login_success);
                break;
            case 3:
                tvSuccessText.setText(getString(R.string.text_modify_success));
                aivSuccessImage.setImageResource(R.drawable.ic_login_success);
                break;
            case 4:
                tvSuccessText.setText(getString(R.string.text_bind_account_success));
                aivSuccessImage.setImageResource(R.drawable.ic_login_success);
                break;
        }
        // Clearing any earlier timer first keeps at most one pending navigation if initViews runs
        // again.
        cancelTimer();
        // The emitted 0 is ignored; the chain serves only as a delay whose result arrives on the
        // main thread, so navigateNext can start and finish activities.
        timerDisposable = Observable.just(0)
                .delay(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer t) throws Exception {
                        navigateNext();
                    }
                });
    }

    /**
     * Left empty so the title-bar back action cannot skip the timed navigation.
     */
    @Override
    protected void onBackClick() {
    }

    @Override
    protected void onDestroy() {
        cancelTimer();
        super.onDestroy();
    }

    /**
     * Disposes only a live timer, and always leaves the field null, so repeated calls do nothing
     * further.
     */
    private void cancelTimer() {
        if (timerDisposable != null) {
            if (!timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
            timerDisposable = null;
        }
    }

    private void navigateNext() {
        Intent intent = new Intent();
        switch (entrance) {
            case 1:
                // For entrance 1 the has_init_user flag decides the path. If it is true,
                // MainActivity starts only when ActivityStack does not already hold one, and
                // otherwise nothing new starts. If it is false, UserInfoActivity opens in non-edit
                // mode.
                if (PreferenceStore.getBoolean("has_init_user", false)) {
                    //主页
                    if (!ActivityStack.getInstance().containsActivity(MainActivity.class)) {
                        intent.setClass(activity, MainActivity.class);
                        startActivity(intent);
                    }
                } else {
                    //个人信息
                    intent.putExtra("isEditUser", false);
                    intent.setClass(activity, UserInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case 2:
                //注册完成
                intent.putExtra("isEditUser", false);
                intent.setClass(activity, UserInfoActivity.class);
                startActivity(intent);
                // The stack is trimmed relative to this class only after the user-info screen has
                // been started.
                ActivityStack.getInstance().finishAbove(CommonSuccessActivity.class);
                break;
            case 3:
                ActivityStack.getInstance().finishOthers();
                break;
            case 4:
                ActivityStack.getInstance().finishAbove(AccountBindActivity.class);
                break;
            case 5:
                intent.setClass(activity, MainActivity.class);
                startActivity(intent);
                break;
        }
        // Every branch, including an unknown entrance, ends by finishing this screen.
        activity.finish();
    }
}
