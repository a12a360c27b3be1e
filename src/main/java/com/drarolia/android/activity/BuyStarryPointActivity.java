package com.drarolia.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.alipay.AlixId;
import com.drarolia.android.alipay.MobileSecurePayer;
import com.drarolia.android.common.ThreadPoolHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Account;
import com.drarolia.android.entity.PayOrderInfo;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.AccountService;

import java.util.concurrent.ExecutorService;

/**
 * 星点币充值
 * Shows the starry point balance and buys more: the amount in yuan goes to
 * AccountService.buyStarryPoint, and the pay order that comes back is paid through Alipay. The
 * balance is shown again from the Account after a paid answer.
 */
public class BuyStarryPointActivity extends Activity {

	/** msg.what of the pay order reply; AlixId uses 1 and 2. */
	private static final int MSG_PAY_ORDER_INFO = 100;
	/** msg.what once the account has been read again. */
	private static final int MSG_ACCOUNT_REFRESHED = 101;

	private Button leftButton;
	private Button rightButton;
	private TextView topTitle;
	private TextView accountShowView;
	private EditText moneyEdit;
	private Button buyButton;
	private ProgressDialog progress;

	private ExecutorService exeService;
	private BuyHandler buyHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_starrypoint);
		setUpView();
		setUpListener();
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/buyStarryPointView/userId/" + User.getInstance().getId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		setViewData();
	}

	private void setUpView() {
		View top = findViewById(R.id.buy_starrypoint_top);
		leftButton = (Button) top.findViewById(R.id.top_button_left);
		rightButton = (Button) top.findViewById(R.id.top_button_right);
		topTitle = (TextView) top.findViewById(R.id.top_title);
		accountShowView = (TextView) findViewById(R.id.buy_starrypoint_account_show_tv);
		moneyEdit = (EditText) findViewById(R.id.buy_starrypoint_money_edit_et);
		buyButton = (Button) findViewById(R.id.buy_starrypoint_bt);

		topTitle.setText("星点币充值");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(R.string.back);
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		rightButton.setVisibility(View.INVISIBLE);

		progress = new ProgressDialog(this);
		progress.setTitle(R.string.loading);
		progress.setMessage(getString(R.string.please_wait));
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);

		exeService = ThreadPoolHelper.getInstance().getPool();
		buyHandler = new BuyHandler();
	}

	/**
	 * The balance comes from the cached Account; a null balance shows placeholder text, as the
	 * account screen does.
	 */
	private void setViewData() {
		Account account = Account.getInstance();
		if (account.getStarryPoint() != null) {
			accountShowView.setText(account.getStarryPoint().toString());
		} else {
			accountShowView.setText("暂时保密");
		}
	}

	private void setUpListener() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyStarryPointActivity.this.finish();
			}
		});

		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long money = readMoney();
				if (money == null) {
					Toast.makeText(BuyStarryPointActivity.this, "请输入正确的充值金额（大于0的整数）", Toast.LENGTH_SHORT).show();
				} else {
					buyStarryPoint(money.longValue());
				}
			}
		});
	}

	/**
	 * The typed amount in yuan when it is a whole number above 0, otherwise null. Only digits are
	 * accepted, so "10.5", "-3" and "" give null; a number too large for a long gives null too.
	 */
	private Long readMoney() {
		String text = moneyEdit.getText().toString().trim();
		if (!text.matches("[0-9]+")) {
			return null;
		}
		try {
			long money = Long.parseLong(text);
			return money > 0 ? money : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void buyStarryPoint(final long money) {
		if (progress != null && !isFinishing()) {
			progress.show();
		}
		exeService.submit(new Thread() {
			public void run() {
				PayOrderInfo payOrderInfo = AccountService.getInstance().buyStarryPoint(money,
						BuyStarryPointActivity.this, getApplication());
				Message msg = buyHandler.obtainMessage(MSG_PAY_ORDER_INFO, payOrderInfo);
				buyHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Alipay order info for the pay order: the pay id is the trade number and the amount the fee.
	 */
	private String getOrderInfo(PayOrderInfo payOrderInfo) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(payOrderInfo.getPayInfoId()).append("\"");
		sb.append("&subject=\"").append("星点币充值").append("\"");
		sb.append("&total_fee=\"").append(payOrderInfo.getPayMoney()).append("\"");
		return sb.toString();
	}

	private void refreshAccount() {
		exeService.submit(new Thread() {
			public void run() {
				AccountService.getInstance().getAccountInfo(BuyStarryPointActivity.this, getApplication());
				buyHandler.sendEmptyMessage(MSG_ACCOUNT_REFRESHED);
			}
		});
	}

	class BuyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (BuyStarryPointActivity.this.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case MSG_PAY_ORDER_INFO:
				if (progress != null) {
					progress.dismiss();
				}
				PayOrderInfo payOrderInfo = (PayOrderInfo) msg.obj;
				// A pay order needs both the pay id and the amount to be paid.
				if (payOrderInfo != null && payOrderInfo.getPayInfoId() != null && payOrderInfo.getPayMoney() != null) {
					boolean started = new MobileSecurePayer().pay(getOrderInfo(payOrderInfo), buyHandler,
							AlixId.RQF_PAY, BuyStarryPointActivity.this);
					if (!started) {
						Toast.makeText(BuyStarryPointActivity.this, "无法启动支付宝支付", Toast.LENGTH_SHORT).show();
					}
				} else {
					Waiter.alertErrorMessage(AccountService.errorMessage, BuyStarryPointActivity.this);
				}
				break;
			case AlixId.RQF_PAY:
				String result = (String) msg.obj;
				if (result != null && result.contains("resultStatus={9000}")) {
					Toast.makeText(BuyStarryPointActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
					moneyEdit.setText("");
					refreshAccount();
				} else {
					Toast.makeText(BuyStarryPointActivity.this, "充值未完成，没有付款，星点币不会到账", Toast.LENGTH_LONG).show();
				}
				break;
			case MSG_ACCOUNT_REFRESHED:
				setViewData();
				break;
			default:
				break;
			}
		}
	}
}
