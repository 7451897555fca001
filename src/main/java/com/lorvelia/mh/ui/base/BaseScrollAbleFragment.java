/*
 * Exposes the fragment's root view as the scroll target for ScrollContainer and offers a simple
 * confirm dialog to subclasses.
 */
package com.lorvelia.mh.ui.base;

import android.content.DialogInterface;
import android.view.View;

import com.lorvelia.mh.widget.AlertDialogHelper;
import com.lorvelia.mh.widget.scrollVp.ScrollContainer;

/**
 * @file BaseScrollAbleFragment.java
 * @brief 可作为ScrollContainer滚动子项的Fragment基类
 */
public abstract class BaseScrollAbleFragment extends BaseFragment implements ScrollContainer.ScrollChild {
	private AlertDialogHelper dialog; // 对话框

	@Override
	public View getScrollView() {
		// Null until onCreateView has inflated rootView.
		return rootView;
	}

	/**
	 * @brief 显示提示框
	 */
	public void showConfirmDialog(String title, String msg) {
		// 构建一个对话框
		final AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(activity, 2);
		// 设置标题和内容
		builder.setTitleAndMessage(title, msg);
		// 设置可取消
		builder.setCancelable(true);
		// 设置按钮
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The field is read at click time, so the button dismisses the most recent dialog
				// this fragment created.
				BaseScrollAbleFragment.this.dialog.dismiss();
			}
		});

		// 显示对话框
		dialog = builder.create();
		// The new dialog is not shown while the host activity is finishing.
		if (!dialog.isShowing() && !activity.isFinishing()) {
			dialog.show();
		}
	}
}
