package net.dorsara.caeii.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.dorsara.caeii.R;

/**
 * Shows Twitter's authentication page and returns the oauth_verifier once Twitter redirects to
 * the callback TwitterUtils registered. Leaving without one returns RESULT_CANCELED.
 */
public class TwitterAuthenticationActivity extends Activity {

    public static final String TAG = "TwitterAuthenticationActivity";

    // Must match the callback passed to getOAuthRequestToken in TwitterUtils.
    private static final String CALLBACK_URL = "twittercallback:///";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_authentication);

        WebView webView = (WebView) findViewById(R.id.webview_twitter_auth);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(CALLBACK_URL)) {
                    // A denied authorization comes back without a verifier and stays cancelled.
                    String oauthVerifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                    if (oauthVerifier != null) {
                        Intent result = new Intent();
                        result.putExtra("oauth_verifier", oauthVerifier);
                        setResult(RESULT_OK, result);
                    }
                    finish();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("URL"));

    }

}
