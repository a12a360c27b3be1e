/*
 * Shows a login form that signs the user in with email and password, or registers a new account
 * from the same two fields and then signs in with it. Input is checked on the UI thread, and the
 * network call runs on a shared thread pool. The result code comes back through a Handler, which
 * closes the progress dialog and then either finishes the screen on 0 or shows
 * AccountService.errorMessage. Registration stores the entered email and key in fields so that
 * autoLogin, started from RegisterHandler after a 0 result, can reuse them. The two third-party
 * buttons hand off to a web view screen and close this one.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.ThreadPoolHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.vo.LoginVO;

import java.util.concurrent.ExecutorService;

public class LoginActivity extends Activity{
	
	private EditText loginEmail;
	private EditText loginKey;
	private Button loginButton;
	private Button registerButton;
	private Button sinaLoginButton;
	private Button qqLoginButton;
	private Button leftButton;
	private Button rightButton;
	private ProgressDialog dialog;
	private ProgressDialog progressDialogForRegister;
	/**
	 * Carries the integer login result from the pool thread to the UI thread. It is created in
	 * setView, and LoginListener reads it on each click.
	 */
	private Handler loginHandler;
	private AccountService accountService;
	private ExecutorService exeService ;
	private Handler registerHandler;
	/**
	 * Credentials from the last registration attempt, which autoLogin reads later. The email is
	 * stored trimmed and the key exactly as typed.
	 */
	private String email;
	private String key;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        
        // setView must run before setListener, because the listeners are attached to views and
        // dialogs that setView looks up and creates.
        setView();
        setListener();
    }
    
	/**
	 * 初始化页面布局
	 */
	private void setView(){
		// 事件处理程序
		loginHandler = new LoginHandler();
		
		
		loginEmail = (EditText) this.findViewById(R.id.login_loginemail_et);
		loginKey = (EditText) this.findViewById(R.id.login_loginkey_et);
		loginButton = (Button) this.findViewById(R.id.login_login_bt);
		loginButton.getPaint().setFakeBoldText(true);
		registerButton = (Button) this.findViewById(R.id.login_register_bt);
		registerButton.getPaint().setFakeBoldText(true);
		sinaLoginButton = (Button) this.findViewById(R.id.login_sina_login_bt);
		qqLoginButton = (Button)this.findViewById(R.id.login_qq_login_bt);
		
		// 顶部标题设置
		View topLayout = this.findViewById(R.id.login_top_panel);
		leftButton = (Button) topLayout.findViewById(R.id.top_button_left);
		rightButton = (Button) topLayout.findViewById(R.id.top_button_right);
		
		// 获取线程池
		exeService = ThreadPoolHelper.getInstance().getPool();
		
		// 等待窗口
		dialog = new ProgressDialog(this);
		dialog.setTitle(R.string.please_wait);
		dialog.setMessage("正在登录...");
		// Not cancelable, so the user cannot dismiss it while a request runs. Only the result
		// handlers and the login exception path dismiss it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		progressDialogForRegister = new ProgressDialog(this);
		progressDialogForRegister.setTitle(R.string.please_wait);
		progressDialogForRegister.setMessage("正在注册...");
		progressDialogForRegister.setCancelable(false);
		progressDialogForRegister.setCanceledOnTouchOutside(false);
		
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText("取消");
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		rightButton.setVisibility(View.INVISIBLE);
		
		registerHandler =  new RegisterHandler();
	}
	
	private void setListener(){
		loginButton.setOnClickListener(new LoginListener());
		registerButton.setOnClickListener(registerListener);
		sinaLoginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this,ThirdLoginWebViewActivity.class);
				// The third-party login page is opened in ThirdLoginWebViewActivity with the
				// default sign key appended. This screen finishes right after starting it, so back
				// does not return here.
				String urlString ="http://www.app-host.example/mapiaccount_v2/thirdlogin?apikey=IPHONE_APP&thirdtype=1&signupFrom=5&signkey="+User.signKeyDefault;
				intent.putExtra("third_login_url", urlString);
				startActivity(intent);
				
				LoginActivity.this.finish();
			}
		});
		
		qqLoginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this,ThirdLoginWebViewActivity.class);
				// Same flow as the button above; only the thirdtype query value differs.
				String urlString ="http://www.app-host.example/mapiaccount_v2/thirdlogin?apikey=IPHONE_APP&thirdtype=100&signupFrom=5&signkey="+User.signKeyDefault;
				intent.putExtra("third_login_url", urlString);
				startActivity(intent);
				
				LoginActivity.this.finish();
			}
		});
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	class LoginListener implements android.view.View.OnClickListener{
	
		@Override
		public void onClick(View v) {
			String userName = loginEmail.getText().toString();
			String key = loginKey.getText().toString();
			
			// Whitespace-only input counts as empty. The trimmed values are what goes into the
			// request.
			if(userName==null||"".equals(userName.trim())||key==null||"".equals(key.trim())){
				// 提示信息
				Toast toast = Toast.makeText(LoginActivity.this,"用户名或密码不能为空", Toast.LENGTH_SHORT);
				toast.show();
			}else{
				dialog.show();
				final LoginVO vo=new LoginVO();
				vo.userName = userName.trim();
				vo.key = key.trim();
				// Copies the handler into a final local so the pool task can post to it.
				final Handler handler = loginHandler;
				exeService.submit(new Thread(){
					
					public void run(){
						try{
							accountService = AccountService.getInstance();
							// Blocking request; this is why the body runs on the pool thread and
							// not in onClick.
							String returnJson = accountService.getLoginJson(vo, getApplication());
							// 解析登录结果
							int result = accountService.parseLoginJson(returnJson, LoginActivity.this, getApplication());
							// Result 0 means success. Only then are the raw response JSON and the
							// entered key saved as the local user.
							if(result  == 0){
								//保存此用户
								NativeDataService.getInstance().saveNativeUser(LoginActivity.this, returnJson, vo.key);
								
							}
							
							// Posts the parse code as msg.what. LoginHandler treats 0 as success
							// and every other value as a failure.
							handler.sendEmptyMessage(result);
						}catch(Exception e){
							if(dialog!=null&&LoginActivity.this!=null&&!LoginActivity.this.isFinishing()){
								dialog.dismiss();
							}
							
							// -99 marks an exception. LoginHandler handles it like any other
							// nonzero code, showing AccountService.errorMessage.
							handler.sendEmptyMessage(-99);
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	class LoginHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Skips the dismiss once the activity is finishing, so a late result does not touch
			// the dialog of a closing window.
			if(dialog!=null&&LoginActivity.this!=null&&!LoginActivity.this.isFinishing()){
				// 关闭加载页面
				dialog.dismiss();
			}
			int result = msg.what;
			if(result  == 0){
				LoginActivity.this.finish();
			}else{
				// The alert text is the static AccountService.errorMessage; the message itself
				// carries only the result code.
				Waiter.alertErrorMessage(AccountService.errorMessage,LoginActivity.this);
			}
		}
	}
	View.OnClickListener registerListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The email is trimmed before validation and registration. The key is passed as typed,
			// and checkDataFormat trims it only for its own checks.
			String email = loginEmail.getText().toString().trim();
			String key = loginKey.getText().toString();
			if(checkDataFormat(email, key)){
				exeRegister(email, key);
			}
		}
	};
	class RegisterHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(progressDialogForRegister!=null&&LoginActivity.this!=null&&!LoginActivity.this.isFinishing()){
				// 关闭加载页面
				progressDialogForRegister.dismiss();
			}
			int result = msg.what;
			// A new account is signed in at once through autoLogin, which uses the email and key
			// stored by exeRegister.
			if(result  == 0){
				//注册成功，进行自动登录
				autoLogin();
				
			}else{
				Waiter.alertErrorMessage(AccountService.errorMessage,LoginActivity.this);
			}
			
		}
	}
	
	/**
	 * Returns true only when both fields are non-blank, AppTools.isEmail accepts the email, and
	 * the trimmed key is 6 to 20 characters long. For example, a 5-character key shows the length
	 * toast and returns false. Each failure shows its own alert or toast, so callers only need the
	 * boolean.
	 */
	private boolean checkDataFormat(String email, String key) {
		boolean result = false;
		if("".equals(email.trim()) || "".equals(key.trim())){
			AlertDialog.Builder alert=new AlertDialog.Builder(this);
			alert.setTitle(R.string.warm_tips_lable);
			alert.setMessage(R.string.register_explain);
			alert.setNegativeButton(R.string.I_see, null);
			alert.show();
		}else{
			//检查邮箱格式
			if(!AppTools.isEmail(email)){
				Toast.makeText(this, "请检查电子邮箱格式", Toast.LENGTH_SHORT).show();
			}else if(key.trim().length()<6 || key.trim().length()>20){
				Toast.makeText(this, "密码长度必须在6-20位", Toast.LENGTH_SHORT).show();
			}else{
				result = true;
			}
		}
		return result;
	}
	/**
	 * Stores the credentials before submitting, so they are in place when RegisterHandler gets a 0
	 * result. The task posts the register code as msg.what.
	 */
	private void exeRegister(String email ,String key){
		progressDialogForRegister.show();
		final LoginVO vo = new LoginVO();
		vo.userName = email;
		vo.key = key;
		this.email = email;
		this.key = key;
		exeService.submit(new Thread(){
			public void run(){
				Message msg = registerHandler.obtainMessage();
                AccountService as = AccountService.getInstance();
                int result = as.register(vo,getApplication() );
                msg.what =result;
                registerHandler.sendMessage(msg);
			}
		});
	}
	/**
	 * 注册成功后，用注册的邮箱和密码自动登录
	 */
	private void autoLogin(){
		if(dialog!=null){
			dialog.show();
		}
		// Runs on an AsyncTask rather than the pool. doLogin sends the request and parses the
		// reply in one call, then returns its code.
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				AccountService as = AccountService.getInstance();
				LoginVO loginVO=new LoginVO();
				loginVO.userName=email;
				loginVO.key=key;
				return as.doLogin(loginVO, LoginActivity.this, getApplication());
			}
			protected void onPostExecute(Integer result) {
				if(dialog!=null&&LoginActivity.this!=null&&!LoginActivity.this.isFinishing()){
					// 关闭加载页面
					dialog.dismiss();
				}
				// A null result shows a toast and finishes the screen. A nonzero code shows the
				// generic error alert with a null message and leaves the screen open.
				if(result!=null){
					if(result==0){
						
						LoginActivity.this.finish();
					}else{
						Waiter.alertErrorMessage(null, LoginActivity.this);
					}
				}else{
					Toast.makeText(LoginActivity.this, "登录出错，请稍后再试", Toast.LENGTH_SHORT).show();
					LoginActivity.this.finish();
				}
			}
		
		}.execute();
	}
	
	@Override
	protected void onDestroy() {
		// Drops references to views, dialogs, the service and the pool. Callbacks that arrive
		// afterwards find dialog null and skip the dismiss.
		super.onDestroy();
		loginEmail = null;
		loginKey = null;
		loginButton = null;
		loginHandler = null;
		dialog = null;
		accountService = null;
		exeService = null;
	}
    
}
