/*
 * onCreate reads the URL extra, then binds the top panel and the WebView, wires the back button
 * and last of all configures and loads the page. setViewData must run after setUpView, because it
 * uses the webView and rightProgressBar fields that setUpView assigns. The spinner in the top
 * panel is shown from the start, and after that the WebViewClient's page start and finish
 * callbacks drive it. The back button finishes the screen at once, while the back key first walks
 * back through the WebView history in onKeyDown.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarolia.android.R;

/**
 * Shows the web page given in the "webview_url" extra (a product's describe page, an award or a
 * coupon page). Links open inside the same WebView; the back key steps back through the pages
 * before it closes the screen.
 */
public class WebViewActivity extends Activity {

	private String url;

	private Button leftButton;
	private Button rightButton;
	private TextView topTitle;
	private ProgressBar rightProgressBar;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);

		// Read once here and only loaded by setViewData, after the views and the client are set
		// up.
		url = getIntent().getStringExtra("webview_url");

		setUpView();
		setUpListener();

		setViewData();
	}

	private void setUpView() {
		webView = (WebView) findViewById(R.id.webview_layout_webview);

		View topView = findViewById(R.id.webview_layout_top_panel);
		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		rightProgressBar = (ProgressBar) topView.findViewById(R.id.top_progressBar_right);
		setTopData();
	}

	private void setTopData() {
		topTitle.setText("详细信息");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(R.string.back);
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		rightButton.setVisibility(View.INVISIBLE);

		// Made visible before any page starts, so the spinner already shows during the first load
		// until onPageFinished hides it.
		rightProgressBar.setVisibility(View.VISIBLE);
	}

	private void setUpListener() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setViewData() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this view and returning true adds the page to the WebView's
				// own history, which onKeyDown then steps back through.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				rightProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				rightProgressBar.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key only when there is history to go back to; otherwise the
		// default handling runs and closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
