/*
 * Lets the signed-in user edit real name, email and mobile, and replace the profile picture. The
 * fields are filled from the Account singleton on every onResume and again after each save or
 * picture upload, so the screen shows what Account holds after the service call. Saving runs
 * AccountService.updateAccountInfo in an AsyncTask. The picture flow picks an image with
 * ACTION_GET_CONTENT, uploads it on a plain Thread and reports back through updateFaceHandler.
 * Both flows show the shared non-cancelable progressDialog while they work and read
 * AccountService.errorMessage to explain failures.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Account;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.vo.AccountVO;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 账户详情
 */
public class AccountDetailActivity extends Activity {

	private Button leftButton;
	private RelativeLayout editHeadiconLayout;
	private Button saveButton;
	private TextView topTitle;
	private Button rightButton;
	private EditText realNameEdit;
	private EditText emailEdit;
	private EditText phoneEdit;
	private ImageView headicon;
	private ProgressDialog progressDialog;
	private AsyncImageLoader imageLoader;
	
	/**
	 * Trimmed copies of the inputs, taken on the main thread in exeUpdateAccount, so the
	 * background task reads plain strings instead of the EditText views.
	 */
	private String realName;
	private String email;
	private String phone;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_detail);
		// setUpView must come before setUpListener, which attaches listeners to the views it looks
		// up.
		setUpView();
		setUpListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate also refreshes the fields when the user returns
		// from the image picker or another screen.
		setViewData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void setUpView() {
		View top = findViewById(R.id.account_detail_top);
		topTitle = (TextView) top.findViewById(R.id.top_title);
		leftButton = (Button) top.findViewById(R.id.top_button_left);
		rightButton = (Button) top.findViewById(R.id.top_button_right);
		setTopButton();
		headicon = (ImageView) findViewById(R.id.account_detail_headicon_iv);
		editHeadiconLayout = (RelativeLayout) findViewById(R.id.account_detail_edit_headicon_layout);
		realNameEdit = (EditText) findViewById(R.id.account_detail_realname_et);
		emailEdit = (EditText) findViewById(R.id.account_detail_email_et);
		phoneEdit = (EditText) findViewById(R.id.account_detail_phone_number_et);
		saveButton = (Button) findViewById(R.id.account_detail_save_bt);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.loading);
		progressDialog.setMessage(getString(R.string.please_wait));
		// The dialog is non-cancelable, so back or an outside touch cannot close it while a
		// request is running; only the result callbacks dismiss it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		imageLoader = new AsyncImageLoader();
	}

	private void setTopButton() {
		topTitle.setText("账户详情");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(R.string.back);
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		rightButton.setVisibility(View.INVISIBLE);
	}
	
	private void setViewData(){
		Account thisAccount = Account.getInstance();
		// The placeholder goes up first. If the loader already has the image cached it returns it
		// at once and it replaces the placeholder; otherwise the callback sets the image when it
		// arrives. The value 10 is passed to the loader unchanged.
		headicon.setImageResource(R.drawable.photo_no_s);
		Drawable cacheDraw = imageLoader.loadDrawableForRoundAndBorder(thisAccount.getFacePicSmall(),
				headicon, 10, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						if (imageDrawable != null) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cacheDraw != null) {
			headicon.setImageDrawable(cacheDraw);
		}
		realNameEdit.setText(thisAccount.getRealName());
		emailEdit.setText(thisAccount.getEmail());
		phoneEdit.setText(thisAccount.getMobile());
	}
	
	private void setUpListener() {
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountDetailActivity.this.finish();
			}
		});

		editHeadiconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 1 is the value onActivityResult checks to recognize the picked
				// image.
				startActivityForResult(intent, 1);
			}

		});
	
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exeUpdateAccount();
			}
		});
	}
	
	private void exeUpdateAccount() {
		realName = realNameEdit.getText().toString().trim();
		email = emailEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		// Only the email is validated, and it is checked for empty before format so an empty field
		// gets its own message; name and phone are sent as typed, after trimming.
		if ("".equals(email)) {
			Toast.makeText(AccountDetailActivity.this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
		} else if (!AppTools.isEmail(email)) {
			Toast.makeText(AccountDetailActivity.this, "邮箱格式不对哦", Toast.LENGTH_SHORT).show();
		} else {
			if (progressDialog != null) {
				progressDialog.show();
			}
			new AsyncTask<Void, Void, Integer>() {

				@Override
				protected Integer doInBackground(Void... params) {
					AccountVO vo = new AccountVO();
					vo.realName = realName;
					vo.email = email;
					vo.mobile = phone;
					return AccountService.getInstance().updateAccountInfo(vo, AccountDetailActivity.this,
							getApplication());
				}

				@Override
				protected void onPostExecute(Integer result) {
					if (progressDialog != null && AccountDetailActivity.this != null
							&& !AccountDetailActivity.this.isFinishing()) {
						progressDialog.dismiss();
					}
					// A result of 0 means success. Any other value, including null, falls to the
					// error chain: the service's errorMessage if it is set, else a no-network
					// toast when Waiter reports no connection, else a generic error.
					if (result != null && result == 0) {
						AlertDialog.Builder alert = new AlertDialog.Builder(AccountDetailActivity.this);
						alert.setTitle(R.string.warm_tips_lable);
						alert.setMessage("修改成功");
						alert.setNegativeButton(R.string.I_see, null);
						alert.show();
					} else {
						if (com.drarolia.android.service.AccountService.errorMessage != null) {
							Toast.makeText(AccountDetailActivity.this,
									com.drarolia.android.service.AccountService.errorMessage, Toast.LENGTH_SHORT)
									.show();
						} else {
							if (!Waiter.netWorkAvailable(AccountDetailActivity.this)) {
								Toast.makeText(AccountDetailActivity.this, R.string.not_network, Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(AccountDetailActivity.this,R.string.error, Toast.LENGTH_SHORT).show();
							}
						}
					}
					// Runs after both success and failure, so any edits that were not saved are
					// replaced by the values still in Account.
					setViewData();
				}
			}.execute();
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Cancelled picks and other request codes are ignored. The chosen content URI is opened
		// through the ContentResolver, which throws FileNotFoundException if it cannot be opened.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				final InputStream inputStream = cr.openInputStream(uri);
				if (inputStream != null) {
					if (progressDialog != null) {
						progressDialog.show();
					}
					// The upload runs on a new thread because it does network work. The stream is
					// closed there once updateProfileFaceicon returns, and the integer result
					// travels back as msg.what.
					new Thread() {

						@Override
						public void run() {
							Message msg = updateFaceHandler.obtainMessage();
							int result = AccountService.getInstance().updateProfileFaceicon(inputStream,
									AccountDetailActivity.this, getApplication());
							if (inputStream != null) {
								try {
									inputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							msg.what = result;
							updateFaceHandler.sendMessage(msg);
						}
					}.start();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(AccountDetailActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 更新头像
	 */
	Handler updateFaceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null && AccountDetailActivity.this != null
					&& !AccountDetailActivity.this.isFinishing()) {
				progressDialog.dismiss();
			}

			// This runs on the main thread because the Handler was created during field
			// initialization on that thread, so toasts and view updates are allowed. 0 reloads the
			// views; other codes go through the same error chain as the account save, but with a
			// picture-specific final message.
			int result = msg.what;
			if (result == 0) {
				Toast.makeText(AccountDetailActivity.this, "更新头像成功", Toast.LENGTH_SHORT).show();
				setViewData();
			} else {
				if (com.drarolia.android.service.AccountService.errorMessage != null) {
					Toast.makeText(AccountDetailActivity.this, com.drarolia.android.service.AccountService.errorMessage,
							Toast.LENGTH_SHORT).show();
				} else {
					if (!Waiter.netWorkAvailable(AccountDetailActivity.this)) {
						Toast.makeText(AccountDetailActivity.this, R.string.not_network, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AccountDetailActivity.this, "更新头像失败，请换张更好看的照片", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	};

}
