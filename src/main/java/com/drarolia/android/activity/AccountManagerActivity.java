/*
 * Shows the user's account summary (picture, name, email and a points balance) and links to the
 * detail editor, profile, third-party sync and point purchase screens. Each onResume first draws
 * what the Account singleton holds, then fetches fresh data with AccountService.getAccountInfo in
 * an AsyncTask and redraws when it returns, with the top-bar spinner showing meanwhile. Logging
 * out calls exitUser in the background and then closes the screen.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Account;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.AccountService;

public class AccountManagerActivity extends Activity {

	private ImageView headiconView;
	private TextView nickNameView;
	private TextView emailView;
	private TextView xdbView;
	private Button topUpButton;
	private RelativeLayout accountLayout;
	private RelativeLayout userinfoLayout;
	private RelativeLayout thirdLayout;
	private ProgressBar rightLoadBar;
	private Button logoutButton;

	private Account account;
	private AsyncImageLoader imageLoader;
	private Button leftButton;
	private Button rightButton;
	private TextView topText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager);
		// setUpView must run first, since setUpListener and setTopView both use the views it
		// finds.
		setUpView();
		setUpListener();
		setTopView();
		// Records a page view that carries the current User id, using the tracker that Waiter
		// returns.
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/accountView/userId/"+User.getInstance().getId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cached values appear at once, so the screen has content while updateAccount waits on
		// the network.
		setViewData();

		updateAccount();
	}

	private void setUpView() {
		accountLayout = (RelativeLayout) findViewById(R.id.account_manager_accountinfo_relative);
		headiconView = (ImageView) findViewById(R.id.account_headicon_iv);
		nickNameView = (TextView) findViewById(R.id.account_nickname_tv);
		emailView = (TextView) findViewById(R.id.account_email_tv);
		xdbView = (TextView) findViewById(R.id.account_manager_xdb_show);
		topUpButton = (Button) findViewById(R.id.account_manager_xdb_topup);
		userinfoLayout = (RelativeLayout) findViewById(R.id.account_manager_userinfo_liner);
		thirdLayout = (RelativeLayout) findViewById(R.id.account_manager_syncthird_linear);
		logoutButton = (Button) findViewById(R.id.account_manager_exit_bt);
		View top = findViewById(R.id.account_manager_top);
		leftButton = (Button) top.findViewById(R.id.top_button_left);
		rightButton = (Button) top.findViewById(R.id.top_button_right);
		topText = (TextView) top.findViewById(R.id.top_title);
		rightLoadBar = (ProgressBar) top.findViewById(R.id.top_progressBar_right);
		imageLoader = new AsyncImageLoader();
	}

	private void setTopView() {
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		rightButton.setVisibility(View.INVISIBLE);
		topText.setText("我的账户");
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountManagerActivity.this.finish();
			}
		});
	}

	private void setUpListener() {
		// The listeners are instance fields set during construction, before onCreate runs, so they
		// are already non-null here.
		accountLayout.setOnClickListener(accountLayoutListener);
		userinfoLayout.setOnClickListener(userinfoLayoutListener);
		thirdLayout.setOnClickListener(thirdLayoutListener);
		topUpButton.setOnClickListener(topUpListener);
		logoutButton.setOnClickListener(logoutListener);
	}

	private void setViewData() {
		account = Account.getInstance();
		// If Account.getInstance returns null nothing is drawn, and the views keep what the layout
		// gave them.
		if (account != null) {
			// A cached image is set at once; otherwise the callback sets the picture after it
			// loads. The value 5 is passed to the loader as given.
			Drawable cacheDraw = imageLoader.loadDrawableForRoundAndBorder(account.getFacePicSmall(),
					headiconView, 5, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
							if (imageDrawable != null) {
								imageView.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cacheDraw != null) {
				headiconView.setImageDrawable(cacheDraw);
			}
			nickNameView.setText(account.getRealName());
			emailView.setText(account.getEmail());
			// A null points value shows a fixed placeholder text rather than the word null.
			if(account.getStarryPoint()!=null)
			{
				xdbView.setText(account.getStarryPoint().toString());
			}
			else{
				xdbView.setText("暂时保密");
			}
		}
	}

	private void updateAccount() {
		// The spinner shows before the task starts. onPostExecute hides it on the main thread
		// whatever getAccountInfo did, since no result is checked here.
		rightLoadBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				AccountService.getInstance().getAccountInfo(AccountManagerActivity.this, getApplication());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// setViewData reads Account again, so it shows whatever getAccountInfo stored
				// there.
				rightLoadBar.setVisibility(View.GONE);
				setViewData();
			}
		}.execute();
	}

	View.OnClickListener logoutListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// exitUser runs off the main thread, and the activity finishes only after it
					// returns.
					AccountService.getInstance().exitUser(AccountManagerActivity.this);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					AccountManagerActivity.this.finish();

				}
			}.execute();
		}
	};

	View.OnClickListener topUpListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AccountManagerActivity.this, BuyStarryPointActivity.class);
			startActivity(intent);
		}
	};

	View.OnClickListener accountLayoutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AccountManagerActivity.this, AccountDetailActivity.class);
			startActivity(intent);
		}
	};

	View.OnClickListener userinfoLayoutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AccountManagerActivity.this, UserProfileActivity.class);
			startActivity(intent);
		}
	};

	View.OnClickListener thirdLayoutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AccountManagerActivity.this, SyncThirdActivity.class);
			startActivity(intent);
		}
	};

}
