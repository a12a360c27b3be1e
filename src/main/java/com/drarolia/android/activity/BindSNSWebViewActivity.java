/*
 * Opens a URL taken from the launching intent in a WebView and, after each page finishes loading,
 * checks the page text to decide whether an SNS account was bound. When a page finishes, the
 * WebViewClient calls the JavaScript bridge's startDo, which builds a scanning script with initJs
 * and injects it. The script reports a flag back through getHtml, and showResult turns that flag
 * into a toast or a dialog. Leaving through a result, the back button or the Back key goes through
 * back(), which refreshes the bound SNS list in the background before finishing.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.service.AccountService;

/**
 * 绑定SNS的WebViewActivity
 * 
 */
public class BindSNSWebViewActivity extends Activity{
	
	private WebView webView;
	private String url;
	
	private Button leftButton; //左边按钮
	private Button rightButton;
	private ProgressBar rightProgressBar;//右上区域的圆形进度条
	/**
	 * Non-cancelable dialog shown by back() while the SNS list is fetched again.
	 */
	private ProgressDialog progress;
	
	/**
	 * Created while the activity is being constructed on the main thread, so runnables posted from
	 * the JavaScript bridge run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		// setUpView must run first, because setUpListener and setViewData use the views it looks
		// up.
		setUpView();
		setUpListener();
		url = getIntent().getStringExtra("bind_sns_url");
		setViewData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void setUpView(){
		webView = (WebView)findViewById(R.id.webview_layout_webview);
		View topView = findViewById(R.id.webview_layout_top_panel);
		leftButton = (Button)topView.findViewById(R.id.top_button_left);
		rightButton = (Button)topView.findViewById(R.id.top_button_right);
		rightProgressBar = (ProgressBar)topView.findViewById(R.id.top_progressBar_right);
		
		progress = new ProgressDialog(this);
		progress.setTitle(R.string.loading);
		progress.setMessage("正在跳转...");
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		setTopView();
	}
	
	private void setViewData(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// Exposes the bridge to page scripts as window.checkHtmlJs, the name used by the injected
		// calls below.
		webView.addJavascriptInterface(new JavaScriptInterface(), "checkHtmlJs");
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link in this same WebView and returns true, so navigation never
				// leaves the activity.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				rightProgressBar.setVisibility(android.view.View.GONE);	
				// Runs after every finished page, including intermediate redirects, and passes the
				// three strings as okText, boundText and errorPrefix.
				view.loadUrl("javascript:window.checkHtmlJs.startDo(\"OK\",\"Error_8\",\"Error_\")");
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				rightProgressBar.setVisibility(android.view.View.VISIBLE);
			}
		});
	
	}
	
	/**
	 * The returned script sets a flag: 1 when an element's innerText equals okText, -1 when it
	 * equals boundText, -2 when it is longer than errorPrefix and starts with it, and 0 otherwise.
	 * Within one element the checks run in that order, so text "Error_8" with the values passed
	 * above gives -1, not -2. Text "Error_" alone gives 0 because its length 6 is not greater than
	 * the prefix length.
	 */
	private String initJs(String okText,String boundText,String errorPrefix){
		StringBuffer jsStr = new StringBuffer();
		jsStr.append("var htmlEle = document.getElementsByTagName('html');");
		jsStr.append("var okFlag = 0;");
		jsStr.append("for(var x=0;x<htmlEle.length;x++){");
		jsStr.append("var text = htmlEle[x].innerText;");
		jsStr.append("if(text=='"+okText+"'){");
		jsStr.append("okFlag = 1;");
		jsStr.append("break;");
		jsStr.append("}");
		jsStr.append("if(text=='"+boundText+"'){");
		jsStr.append("okFlag = -1;");
		jsStr.append("break;");
		jsStr.append("}");
		jsStr.append("if(text!=null && text.length > '"+errorPrefix+"'.length && text.substring(0,'"+errorPrefix+"'.length)=='"+errorPrefix+"'){");
		jsStr.append("okFlag = -2;");
		jsStr.append("break;");
		jsStr.append("}");
		jsStr.append("}");
		
		// In JavaScript 0 == false is true, while 1, -1 and -2 are not, so the div scan runs only
		// when the html scan found nothing.
		jsStr.append("if(okFlag==false){");
		jsStr.append("var divs = document.getElementsByTagName('div');");
		jsStr.append("for(var i=0;divs!='undefined'&&i<divs.length;i++){");
		jsStr.append("if(divs[i] != 'undefined'){");
		jsStr.append("var text2=divs[i].innerText;");
		jsStr.append("if(text2=='"+okText+"'){");
		jsStr.append("okFlag = 1;");
		jsStr.append("break;");
		jsStr.append("}");
		jsStr.append("if(text2=='"+boundText+"'){");
		jsStr.append("okFlag = -1;");
		jsStr.append("break;");
		jsStr.append("}");
		jsStr.append("if(text2!=null && text2.length > '"+errorPrefix+"'.length && text2.substring(0,'"+errorPrefix+"'.length)=='"+errorPrefix+"'){");
		jsStr.append("okFlag = -2;");
		jsStr.append("break;");
		jsStr.append("}");
		jsStr.append("}");
		jsStr.append("}");
		jsStr.append("}");
		
		
		// The flag is reported even when it is 0.
		jsStr.append("window.checkHtmlJs.getHtml(okFlag)");
		return jsStr.toString();
	}
	
	private void setTopView(){
		leftButton.setVisibility(android.view.View.VISIBLE);
		leftButton.setText(R.string.back);
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		// Alpha 170 of 255 makes the back button background partly transparent.
		leftButton.getBackground().setAlpha(170);
		// INVISIBLE keeps the button's space in the top bar, unlike GONE.
		rightButton.setVisibility(android.view.View.INVISIBLE);
		rightProgressBar.setVisibility(android.view.View.VISIBLE);
	}
	
	private void setUpListener(){
		leftButton.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
	
	/**
	 * Every exit path ends here. Any exception from the refresh is turned into -100, and the
	 * activity finishes whatever the result.
	 */
	private void back(){
		if (progress != null) {
			progress.show();
		}
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Integer result;
				try {
					// 重新查询已经绑定的微博
					result = AccountService.getInstance().getSNSList(BindSNSWebViewActivity.this,
							BindSNSWebViewActivity.this.getApplication());
				} catch (Exception e) {
					result = -100;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {

				// Dismisses the dialog only while the activity is not already finishing.
				if (progress != null && BindSNSWebViewActivity.this != null && !BindSNSWebViewActivity.this.isFinishing()) {
					progress.dismiss();
				}
				finish();
			}
		}.execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		// Back first steps through the WebView history and leaves through back() only when there
		// is no page to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			handle = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			handle = true;
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView = null;
		progress = null;
		leftButton = null;
		rightButton = null;
		System.runFinalization();
	}

	//以下会被指定到调用js中为window对象的一个属性
	class JavaScriptInterface{
		
		@JavascriptInterface
		public void getHtml(final int okFlag){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showResult(okFlag);
				}
			});
		}
		
		/**
		 * Flag 0 or any other value shows nothing, and the user stays on the page.
		 */
		private void showResult(int okFlag){
			if(okFlag==1){
				Toast.makeText(BindSNSWebViewActivity.this, "绑定成功!", Toast.LENGTH_SHORT).show();
				back();
			}else if(okFlag==-1){
				AlertDialog.Builder builder = new AlertDialog.Builder(BindSNSWebViewActivity.this);
				builder.setTitle(R.string.warm_tips_lable);
				builder.setMessage(R.string.sns_account_have_be_bind);
				builder.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						back();
					}
				});
				builder.show();
			}else if(okFlag==-2){
				AlertDialog.Builder builder = new AlertDialog.Builder(BindSNSWebViewActivity.this);
				builder.setTitle(R.string.warm_tips_lable);
				builder.setMessage(R.string.sns_bind_fail);
				builder.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						back();
					}
				});
				builder.show();
			}
		}
		
		@JavascriptInterface
		public void startDo(final String okText,final String boundText,final String errorPrefix){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String js = initJs(okText, boundText, errorPrefix);
					// onDestroy clears webView, and this posted runnable can still run after that.
					if (webView != null) {
						webView.loadUrl("javascript:"+js);
					}
				}
			});
		}
		
	}
	
	
}
