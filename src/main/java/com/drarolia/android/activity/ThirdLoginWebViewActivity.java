/*
 * Shows a third-party login page in a WebView and turns the sign string that page exposes into an
 * app login. The start address comes from the "third_login_url" extra. The page loads with
 * JavaScript on and a bridge object registered as thirdLoginJs. After each page finishes, injected
 * script calls startDo, which injects more script. That script passes the text of the "signstr"
 * element back through getHtml. If the current page has the start page's host, login runs the
 * account calls on a worker thread. loginHandler gets the result on the main thread and either
 * closes the screen or shows an error that leads to LoginActivity.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.NativeDataService;

public class ThirdLoginWebViewActivity extends Activity {

	/** 请求路径 */
	private String url;
	/** 当前页面地址 */
	private String pageUrl;

	/** 控件 */
	private Button leftButton;
	private Button rightButton;
	private TextView topTitle;
	private ProgressBar rightProgressBar;

	private WebView webView;

	/** 弹出框 */
	private ProgressDialog progress;

	/** Handler */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview_layout);

		// url is never reassigned after this point, so it stays the reference host that
		// isTrustedPage compares against.
		url = getIntent().getStringExtra("third_login_url");

		setUpView();
		setUpListener();
		setViewData();

		Toast.makeText(this, "如果您无法看到页面中的所有内容，请旋转屏幕",
				Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setUpView() {
		webView = (WebView) findViewById(R.id.webview_layout_webview);

		View topView = findViewById(R.id.webview_layout_top_panel);
		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		rightProgressBar = (ProgressBar) topView
				.findViewById(R.id.top_progressBar_right);
		setTopData();

		progress = new ProgressDialog(this);
		progress.setTitle(R.string.warm_tips_lable);
		progress.setMessage("正在登录...");
		// The user cannot dismiss this dialog; only loginHandler closes it once a result arrives.
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
	}

	private void setTopData() {
		topTitle.setText("账号绑定");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText("返回");
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		rightButton.setVisibility(View.INVISIBLE);

		// The spinner stays visible until the first onPageFinished hides it.
		rightProgressBar.setVisibility(View.VISIBLE);
	}

	private void setUpListener() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ThirdLoginWebViewActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private void setViewData() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webView.addJavascriptInterface(new JavaScriptInterface(),
				"thirdLoginJs");
		// pageUrl tracks the page currently shown, and it is updated on every navigation and on
		// every finished load.
		pageUrl = url;
		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded inside this WebView and recorded as the current page
				// instead of being handed to another app.
				pageUrl = url;
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pageUrl = url;
				// Starts the two-step extraction by asking the bridge to read the element whose id
				// is "signstr".
				view.loadUrl("javascript:window.thirdLoginJs.startDo(\"signstr\")");

				rightProgressBar.setVisibility(View.GONE);
			}
		});
	}

	class JavaScriptInterface {
		@JavascriptInterface
		public void getHtml(final String signStr) {
			// Bridge methods are not called on the main thread, so their work is posted to
			// mHandler; a null sign string is ignored.
			if (signStr != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The host check runs when the posted task executes, so it uses pageUrl as
						// it is at that moment.
						if (isTrustedPage()) {
							login(signStr);
						}
					}
				});
			}
		}

		@JavascriptInterface
		public void startDo(final String param) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String js = initJs(param);
					webView.loadUrl("javascript:" + js);
				}
			});
		}
	}

	private boolean isTrustedPage() {
		String current = pageUrl;
		// Without a start or current address, the check fails and login is not attempted.
		if (current == null || url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		// Only the hosts are compared, ignoring case, so a different scheme, path or query on the
		// same host still passes.
		return host != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
	}

	private String initJs(String param) {
		StringBuffer jsStr = new StringBuffer();
		// Builds script that finds the element whose id is param and, if it exists, sends its
		// innerText to getHtml; if no such element exists, nothing is sent back.
		jsStr.append("var divEle = document.getElementById('" + param + "');");
		jsStr.append("if(divEle){");
		jsStr.append("window.thirdLoginJs.getHtml(divEle.innerText)");
		jsStr.append("}");
		return jsStr.toString();
	}

	private void login(final String signStr) {
		if (progress != null) {
			progress.show();
		}
		// The network call and parsing run on a new thread, and every outcome returns as a message
		// so the UI work happens on the main thread.
		new Thread() {
			public void run() {
				Message msg = loginHandler.obtainMessage();
				try {
					AccountService accountService = AccountService.getInstance();
					String returnJson = accountService.thirdLoginReturnJson(signStr);
					int result = accountService.parseLoginJson(returnJson,
							ThirdLoginWebViewActivity.this,
							ThirdLoginWebViewActivity.this.getApplication());

					// Only a result of 0 counts as success, and only then is the sign string
					// stored.
					if (result == 0) {
						NativeDataService.getInstance().saveThirdLoginSignStr(
								ThirdLoginWebViewActivity.this, signStr);
					}

					msg.what = result;
					loginHandler.sendMessage(msg);
				} catch (Exception e) {
					// Any exception is reported as -100, which loginHandler treats like every
					// other non-zero result.
					msg.what = -100;
					loginHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed only while the activity is not finishing.
			if (progress != null && ThirdLoginWebViewActivity.this != null
					&& !ThirdLoginWebViewActivity.this.isFinishing()) {
				progress.dismiss();
			}

			int result = msg.what;
			// Success just finishes this screen; any other code shows a dialog whose only button
			// returns to LoginActivity.
			if (result == 0) {
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ThirdLoginWebViewActivity.this);
				builder.setTitle(R.string.warm_tips_lable);
				// The message is chosen in this order: the service's errorMessage when it is set,
				// then a no-network text, then a generic error text.
				if (AccountService.errorMessage != null) {
					builder.setMessage(AccountService.errorMessage);
				} else {
					if (!Waiter.netWorkAvailable(ThirdLoginWebViewActivity.this)) {
						builder.setMessage(R.string.not_network);
					} else {
						builder.setMessage(R.string.error);
					}
				}
				builder.setNegativeButton("关闭",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(ThirdLoginWebViewActivity.this,
										LoginActivity.class);
								startActivity(intent);
								finish();
							}
						});
				builder.show();
			}
		}
	};
}
