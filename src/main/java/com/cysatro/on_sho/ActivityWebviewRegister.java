/*
 * Shows a registration web page in a WebView with a progress bar and keeps every link inside that
 * view. It closes itself with a success toast once a page finishes loading at the account URL,
 * over either http or https.
 */
package com.cysatro.on_sho;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class ActivityWebviewRegister extends Activity {

    WebView webviewRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register_webview);

        final ProgressBar Pbar;
        Pbar = (ProgressBar) findViewById(R.id.pB1);
        webviewRegister = (WebView) findViewById(R.id.webviewRegister);

        // JavaScript is turned on because the registration form is a web page run inside this
        // view.
        webviewRegister.getSettings().setJavaScriptEnabled(true);

        webviewRegister.loadUrl("https://health.partner.example/users/pre_registration");
        webviewRegister.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("URL", url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("URL", url);
                // Sign-up pages on the accounts host never count as success. Only an exact match
                // on the account URL finishes, so a URL with a query string, such as
                // ".../users/account?x=1", does not match.
                if (!url.contains("accounts.partner.example/app/signup")) {
                    if (url.equals("https://health.partner.example/users/account") || url.equals("http://health.partner.example/users/account")) {
                        try {
                            Toast.makeText(ActivityWebviewRegister.this, "ثبت نام شما با موفقیت انجام شد", Toast.LENGTH_LONG).show();
                            ActivityWebviewRegister.this.finish();
                        } catch (Exception e) {
                        }
                    }
                }
                super.onPageFinished(view, url);
            }

        });
        webviewRegister.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Shows the bar again when a new load reports under 100 percent, and hides it once
                // progress reaches 100.
                if (progress < 100 && Pbar.getVisibility() == View.GONE) {
                    Pbar.setVisibility(View.VISIBLE);
                }
                Pbar.setProgress(progress);
                if (progress == 100) {
                    Pbar.setVisibility(View.GONE);
                }
            }
        });
    }
}
