/*
 * Shows the service terms in a WebView, loading service.html from the mh.server system property or
 * a fixed base. The back button is hidden, and a close icon on the right exits with a slide-down
 * animation instead. A progress bar tracks loading and hides when it reaches 100.
 */
package com.lorvelia.mh.ui.activity;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.ui.base.BaseActivity;

public class StatementActivity extends BaseActivity {

    @BindView(R.id.web_load_progressBar)
    ProgressBar webLoadProgressBar;
    @BindView(R.id.webView_statement)
    WebView webViewStatement;
    @BindView(R.id.aiv_activity_right)
    AppCompatImageView aivActivityRight;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_statement;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_statement);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // backButton comes from BaseActivity; on this screen, closing goes only through the
        // right-hand icon.
        backButton.setVisibility(View.GONE);
        aivActivityRight.setVisibility(View.VISIBLE);
        aivActivityRight.setImageResource(R.drawable.ic_activity_close);

        WebSettings webSettings = webViewStatement.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        // A wide viewport combined with overview mode fits the page width to the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewStatement.setBackgroundColor(getResources().getColor(R.color.grey_5));
        //加载需要显示的网页
        webViewStatement.loadUrl(System.getProperty("mh.server", "https://terms.example/") + "service.html");

        webViewStatement.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                webLoadProgressBar.setProgress(newProgress);
                // The bar hides only at exactly 100, so it stays visible if loading stops earlier.
                if (newProgress == 100) {
                    webLoadProgressBar.setVisibility(View.GONE);
                }
            }
        });

        webViewStatement.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps link navigation inside this WebView rather than handing it
                // elsewhere.
                return false;
            }
        });
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        // Runs after the base back handling, so the page leaves with the push-bottom-out
        // animation.
        overridePendingTransition(R.anim.anim_blank, R.anim.push_bottom_out);
    }

    @OnClick(R.id.aiv_activity_right)
    public void onViewClicked() {
        onBackClick();
    }
}
