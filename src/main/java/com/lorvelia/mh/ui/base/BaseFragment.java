/*
 * Provides the shared setup for the app's fragments. onCreate resolves the host BaseActivity and
 * runs initData once. onCreateView inflates the layout a single time, rebinds views on every call
 * and then runs initViews, while onDestroyView detaches the view and unbinds. Lifecycle and
 * visibility changes are forwarded to empty hooks that subclasses override.
 */
package com.lorvelia.mh.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * @file BaseFragment.java
 * @brief 项目中的Fragment基类
 */
public abstract class BaseFragment extends Fragment {
	protected BaseActivity activity; // Fragment绑定的Activity
	protected View rootView; // Fragment的视图布局
	protected boolean isCreated = false; // Fragment是否被创建
	protected Unbinder unbinder; //解绑

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取绑定的Activity
		activity = (BaseActivity) getActivity();
		// 加载数据
		initData();
		// isCreated is set only after initData, so setUserVisibleHint calls made before that fire
		// no visibility hooks.
		isCreated = true;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (getLayoutId() == 0) {
			throw new RuntimeException("Layout files can not be empty");
		}

		// rootView survives onDestroyView, so a later onCreateView reuses the same view tree
		// instead of inflating it again.
		if (rootView == null) {
			rootView = inflater.inflate(getLayoutId(), container, false);
		}

		// 绑定ButterKnife注解
		unbinder = ButterKnife.bind(this, rootView);
		// 初始化Fragment内部的视图
		initViews();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (rootView != null) {
			ViewGroup viewGroup = (ViewGroup) rootView.getParent();
			// The kept rootView is removed from its old parent so it can be added to a new
			// container the next time onCreateView returns it.
			viewGroup.removeView(rootView);
		}
		//解绑
		unbinder.unbind();
	}

	@Override
	public void onPause() {
		super.onPause();
		// isVisible and getUserVisibleHint are checked separately, so a fragment that is both
		// shown and hinted visible gets both hooks.
		if (isVisible()) {
			onFragmentPause();
		}
		if (getUserVisibleHint()) {
			onUserInvisible();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		onResumeHook();
		if (isVisible()) {
			onFragmentResume();
		}
		if (getUserVisibleHint()) {
			onUserVisible();
		}
	}

	/**
	 * @brief 设置当前Fragment的可见性
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before onCreate has finished, hint changes are only recorded; onResume then fires
		// onUserVisible if the hint is true.
		if (isCreated) {
			if (getUserVisibleHint()) {
				onUserVisible();
			} else {
				onUserInvisible();
			}
		}
	}

	/**
	 * @brief 初始化Fragment相关数据
	 */
	protected abstract void initData();

	/**
	 * @brief 初始化Fragment相关视图
	 */
	protected abstract void initViews();

	/**
	 * @brief 获取Fragment的布局ID
	 */
	protected abstract int getLayoutId();

	/**
	 * @brief 回调钩子 Fragment对用户可见/不可见
	 */
	protected void onUserVisible() {
	}

	protected void onUserInvisible() {
	}

	/**
	 * @brief 回调钩子 Fragment可见时的恢复与暂停
	 */
	protected void onFragmentResume() {
	}

	protected void onFragmentPause() {
	}

	/**
	 * @brief 回调钩子
	 */
	protected void onResumeHook() {
	}

	/**
	 * @brief 显示Toast提示
	 */
	public void showToast(int stringId) {
		// Relies on the activity field set in onCreate and shows a long toast.
		activity.showLongToast(getString(stringId));
	}
}
