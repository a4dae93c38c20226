/*
 * Shows one of five bundled HTML texts in a WebView, with a matching title and an up button. The
 * text is picked by the int extra INTENT_EXTRA_WEBVIEW_TYPE. A missing or unknown type is reported
 * and the activity closes. Any failure while creating or loading the WebView shows an error, is
 * reported and also closes the activity.
 */
package dralalio.launcher.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import dralalio.launcher.R;
import dralalio.launcher.util.SwitchCaseException;

import unnamed.ErrorReporter;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The value is -1 when the extra is absent, which falls into the default branch.
        int webViewType = getIntent().getIntExtra("dralalio.launcher.INTENT_EXTRA_WEBVIEW_TYPE", -1);
        int titleResourceId;
        int htmlResourceId;

        // 1 is the privacy policy, 2 the terms of service, 3 the FAQ, 4 tips and 5 licenses; each
        // title and HTML body comes from string resources.
        switch (webViewType) {
            case 2:
                titleResourceId = R.string.terms_terms_of_service;
                htmlResourceId = R.string.terms_of_service_text;
                break;
            case 3:
                titleResourceId = R.string.pref_faq;
                htmlResourceId = R.string.faq_text;
                break;
            case 4:
                titleResourceId = R.string.pref_tips;
                htmlResourceId = R.string.tips_text;
                break;
            case 1:
                titleResourceId = R.string.terms_privacy_policy;
                htmlResourceId = R.string.privacy_policy_text;
                break;
            case 5:
                titleResourceId = R.string.pref_licenses;
                htmlResourceId = R.string.licenses_text;
                break;
            default:
                ErrorReporter.report(new SwitchCaseException(webViewType));
                finish();
                return;
        }

        setTitle(getString(titleResourceId));
        // The WebView is constructed inside the try, so a failure there shows an error and closes
        // the activity instead of crashing it.
        try {
            WebView webView = new WebView(this);
            webView.loadData(getString(htmlResourceId), "text/html", null);
            setContentView(webView);
        } catch (Exception e) {
            ErrorReporter.showError(this);
            ErrorReporter.report(e);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back, and the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
