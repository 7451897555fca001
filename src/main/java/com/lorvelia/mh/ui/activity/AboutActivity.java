/*
 * Shows the installed app version and, when a newer version exists, a link that downloads and
 * installs it. initData reads the latest version from UserState before initViews runs, and the
 * click handler uses that version to build the download URL. The UpdateListener callbacks drive
 * one progress dialog: onStart creates it, and onProgress, onSuccess and onFailure all use the
 * dialog that onStart stored, so onStart must come first. On success the dialog closes and the
 * downloaded file goes to the installer; on failure the dialog closes and a toast is shown.
 */
package com.lorvelia.mh.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.d.UpdateListener;
import com.lorvelia.mh.service.d.UpdateManager;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.util.StorageUtils;
import com.lorvelia.mh.util.UserState;
import com.lorvelia.mh.widget.AlertDialogHelper;

import java.io.File;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.tv_version_number)
    TextView tvVersionNumber;
    @BindView(R.id.tv_app_update)
    TextView tvAppUpdate;
    private String latestVersion;
    /**
     * Set only by showUpdateDialog, which runs when a download starts; the other listener
     * callbacks read it from here.
     */
    private AlertDialogHelper.AlertDialogBuilder updateDialog;

    private void showUpdateDialog() {
        // dialog type 3 shows a progress bar
        updateDialog = new AlertDialogHelper.AlertDialogBuilder(activity, 3);
        updateDialog.create().show();
        // The dialog is shown before the progress bar is switched on, so the bar appears in a
        // dialog that is already on screen.
        updateDialog.showProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_about);
    }

    @Override
    protected void initData() {
        // Read here so it is ready both for the click handler's URL and for the downloaded file's
        // version.
        latestVersion = UserState.getInstance().getLatestVersion();
    }

    @Override
    protected void initViews() {
        tvVersionNumber.setText(getString(R.string.text_app_version, CommonUtils.getAppVersionName(activity)));
        // The update link is shown only when CommonUtils.hasNewVersion reports a newer version;
        // otherwise it is GONE and takes no space.
        tvAppUpdate.setVisibility(CommonUtils.hasNewVersion(activity) ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.tv_app_update)
    public void onViewClicked() {
        // The base comes from the system property mh.server, or the built-in default when that is
        // unset, followed by "app_", the version and ".apk"; for example, version 2.1 gives a name
        // ending in app_2.1.apk.
        String updateUrl = System.getProperty("mh.server", "https://updates.example/") + "app_" + latestVersion + ".apk";
        // The file is saved in the UPDATE storage subdirectory that StorageUtils provides.
        String downloadPath = StorageUtils.getSubDirectory(StorageUtils.StorageType.UPDATE);
        UpdateManager.downloadUpdate(updateUrl, downloadPath, latestVersion, new UpdateListener() {
            @Override
            public void onStart() {
                showUpdateDialog();
            }

            @Override
            public void onProgress(int progress) {
                // Each progress value is passed straight to the dialog's progress view.
                updateDialog.getProgressView().setValue(progress);
            }

            @Override
            public void onSuccess(File result) {
                updateDialog.getDialog().dismiss();
                // The dialog is dismissed before the installer is started with the downloaded
                // file.
                UpdateManager.installApk(activity, result);
            }

            @Override
            public void onFailure() {
                updateDialog.getDialog().dismiss();
                showLongToast(getString(R.string.tip_update_fail));
            }
        });
    }
}
