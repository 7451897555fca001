/*
 * Provides the shared setup for the app's activities. onCreate locks portrait, registers the
 * activity in ActivityStack, inflates and binds the layout, then calls initData, wires the shared
 * title bar and finally initViews; onDestroy unregisters it again. Subclasses supply the layout,
 * the title and the two init hooks. onPreCreate runs first, and if initSkipped is set by then or
 * inside initData, setup stops before the title bar and initViews. Back handling, toasts and one
 * reusable loading dialog are shared with subclasses and their fragments.
 */
package com.lorvelia.mh.ui.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.b.a.c_2;
import com.lorvelia.mh.R;
import com.lorvelia.mh.util.ActivityStack;

/**
 * @file BaseActivity.java
 * @brief 项目中的Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {
	protected BaseActivity activity; // 当前Activity实例
	/**
	 * Checked only by the on-screen back button; the hardware back key in onKeyDown calls
	 * onBackClick regardless of it.
	 */
	protected boolean interceptBack = false; // 拦截返回事件
	protected boolean initSkipped = false; // 跳过标题与视图的初始化

	protected AppCompatImageView backButton; // 返回按钮
	protected TextView titleView; // 页面标题

	private Dialog loadingDialog; // 加载提示框

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onPreCreate(savedInstanceState);
		// 强制竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 当前页面实例化
		activity = this;
		// 将当前页面保存到Activity栈
		ActivityStack.getInstance().pushActivity(activity);
		// 绑定布局文件
		if (getLayoutId() != -1) {
			// Reaching here means the id is not -1, which would skip layout and binding; 0 is
			// rejected with an exception.
			if (getLayoutId() == 0) {
				throw new NullPointerException("Layout files can not be empty");
			}
			setContentView(getLayoutId());
			ButterKnife.setDebug(false);
			// Binding happens before initData, so bound view fields are already set when initData
			// and initViews run.
			ButterKnife.bind(this);
		}

		// 初始化数据
		initData();

		if (initSkipped) {
			// 跳过标题与视图的初始化
			return;
		}

		// 关联标题跟返回按钮
		if (getTitleText() != null) {
			// 标题与返回按钮
			backButton = (AppCompatImageView) findViewById(R.id.aiv_activity_back);
			// The back button is looked up only when getTitleText is non-null; an empty title
			// still wires it but skips the title view below.
			if (backButton != null) {
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!interceptBack) {
							onBackClick();
						}
					}
				});
			}
			// 标题
			if (!"".equals(getTitleText())) {
				titleView = (TextView) findViewById(R.id.tv_activity_title);
				if (titleView != null) {
					titleView.setText(getTitleText());
				}
			}
		}

		// 初始化视图
		initViews();
	}

	@Override
	protected void onDestroy() {
		// 关闭加载框
		hideLoading();
		// 将当前页面从栈中移除
		ActivityStack.getInstance().removeActivity(activity);

		super.onDestroy();
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled here; repeats from holding the key, with
		// a repeat count above 0, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @brief 页面初始化前钩子
	 */
	protected void onPreCreate(@Nullable Bundle savedInstanceState) {
	}

	/**
	 * @brief 初始化数据
	 */
	protected abstract void initData();

	/**
	 * @brief 初始化视图
	 */
	protected abstract void initViews();

	/**
	 * @brief 布局文件ID，-1表示不设置布局
	 */
	protected abstract int getLayoutId();

	/**
	 * @brief 获取页面标题
	 */
	protected abstract String getTitleText();

	/**
	 * @brief 返回任务栈上一级页面
	 */
	protected void onBackClick() {
		activity.finish();
	}

	/**
	 * @brief 以Toast的方式显示一个短消息
	 */
	public void showShortToast(int msgId) {
		Toast.makeText(activity, getString(msgId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * @brief 以Toast的方式显示一个长消息
	 */
	public void showLongToast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * @brief 以Toast的方式显示一个长消息
	 */
	public void showToastResource(int stringId) {
		showLongToast(getString(stringId));
	}

	/**
	 * @brief 显示加载控件
	 */
	@SuppressLint("InflateParams")
	public void showLoading() {
		// The dialog is built on the first call and reused by later calls.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(activity, R.style.CommonDialogStyle);
			// 填充对话框的布局
			View inflate = LayoutInflater.from(activity).inflate(R.layout.layout_loading_dialog, null, false);
			// 将布局设置给Dialog
			loadingDialog.setContentView(inflate);
			// 设置窗口可关闭
			loadingDialog.setCancelable(true);
			// 点击外部不关闭
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		// Showing is skipped while the activity is finishing or the dialog is already up, so
		// repeated calls show it once.
		if (activity != null && !activity.isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * @brief 关闭加载动画
	 */
	public void hideLoading() {
		// Does nothing if showLoading was never called or the dialog is not showing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		c_2.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		c_2.b(this);
	}
}
