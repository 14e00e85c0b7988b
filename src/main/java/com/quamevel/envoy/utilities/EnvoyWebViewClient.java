package com.quamevel.envoy.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the generated pages in the view and opens any link they hold in the browser.
 */
public class EnvoyWebViewClient extends WebViewClient {

    private final Activity _activity;

    public EnvoyWebViewClient(Activity activity) {
        _activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        _activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
