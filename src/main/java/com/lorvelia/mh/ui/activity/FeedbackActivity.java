/*
 * A feedback form that checks the content and contact inputs and submits them through a request
 * object, whose callback receives the values and reports the outcome. initData wires the request
 * to feedbackCallback, and initViews may prefill the contact from stored preferences. The send tap
 * captures trimmed inputs into fields before starting the request, which reads them through
 * getHeaders. Success shows a toast and closes the screen; failure shows a toast and keeps the
 * form.
 */
package com.lorvelia.mh.ui.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.callback.HeaderCallback;
import com.lorvelia.mh.service.request.ForceLogoutPresenter;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity {
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.et_contact)
    EditText etContact;
    @BindView(R.id.tv_send)
    TextView tvSend;

    private ForceLogoutPresenter feedbackService;
    private String contact;
    private String content;

    /**
     * getHeaders reads contact and content at call time, so the values are the ones captured by
     * the last send tap.
     */
    private HeaderCallback<String> feedbackCallback = new HeaderCallback<String>() {
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> param = new HashMap<>();
            param.put("contact", contact);
            param.put("content", content);
            return param;
        }

        @Override
        public void onSuccess(String data) {
            onFeedbackSuccess(data);
        }

        @Override
        public void onError(String result) {
            // 提交失败
            showLongToast(getString(R.string.tip_feedback_fail));
        }

        public void onFeedbackSuccess(String res) {
            //提交成功
            showLongToast(getString(R.string.tip_feedback_success));
            activity.finish();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_feedback);
    }

    @Override
    protected void initData() {
        feedbackService = new ForceLogoutPresenter();
        feedbackService.setView(feedbackCallback);
    }

    @Override
    protected void initViews() {
        // The contact is prefilled only for stored login ways 1, 2 or 4; the default -1 leaves the
        // field empty.
        int loginWay = PreferenceStore.getInt("way_of_login", -1);
        if (loginWay == 1 || loginWay == 2 || loginWay == 4) {
            etContact.setText(PreferenceStore.getString("username", ""));
        }

    }

    @Override
    protected void onDestroy() {
        feedbackService.dispose();
        super.onDestroy();
    }

    @OnClick(R.id.tv_send)
    public void onViewClicked() {
        contact = etContact.getText().toString().trim();
        content = etContent.getText().toString().trim();

        // Content is checked before contact, so when both are empty only the content hint appears.
        if (TextUtils.isEmpty(content)) {
            showLongToast(getString(R.string.hint_feedback_content));
        } else if (TextUtils.isEmpty(contact)) {
            showLongToast(getString(R.string.hint_feedback_contact));
        } else {
            feedbackService.load(activity);
        }
    }
}
