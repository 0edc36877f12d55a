/*
 * Opens the password recovery page in a full-screen WebView with JavaScript on, and keeps every
 * link it follows inside that view. When a page finishes loading at the site's root address, over
 * http or https, it shows a long toast and closes the activity. A progress bar follows the load
 * progress reported by the chrome client: it is shown below 100 and hidden at 100.
 */
package com.cysatro.on_sho;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class AcitivtyWebviewForgetPassword extends Activity {
	
	WebView webviewRegister;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_webview);
		final ProgressBar Pbar;
		Pbar = (ProgressBar) findViewById(R.id.pB1);
		webviewRegister = (WebView) findViewById(R.id.webviewRegister);
		webviewRegister.getSettings().setJavaScriptEnabled(true);
		webviewRegister.loadUrl("https://portal.example/users/recovery");
		
		
		webviewRegister.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("URL", url);
				// Loading the URL here and returning true keeps navigation in this view instead of
				// handing the link to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("URL", url);
				// Only these two exact strings match, so the root address with any path or query
				// does not close the screen.
				if(url.equals("https://portal.example/") || url.equals("http://portal.example/")){
					try{
					Toast.makeText(AcitivtyWebviewForgetPassword.this, " بازیابی رمز شما با موفقیت انجام شد و از طریق پیامک ارسال میشود", Toast.LENGTH_LONG).show();
					AcitivtyWebviewForgetPassword.this.finish();
					}catch(Exception ex){
						
					}
				}
				super.onPageFinished(view, url);
			
			}
		
		});
		webviewRegister.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int progress) {

				// This shows the bar again when a new load starts after an earlier one reached 100
				// and hid it.
				if (progress < 100 && Pbar.getVisibility() == ProgressBar.GONE) {

					Pbar.setVisibility(ProgressBar.VISIBLE);

				}

				Pbar.setProgress(progress);

				if (progress == 100) {

					Pbar.setVisibility(ProgressBar.GONE);

				}
			}
		});
	
	
	}
}
