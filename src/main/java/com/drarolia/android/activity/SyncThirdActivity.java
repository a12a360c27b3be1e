/*
 * Shows one row per supported social network, each with a logo, a bind button and a remove icon,
 * and keeps the rows in step with ThirdSNS.getSnsList(). onResume calls setViewData, which matches
 * list entries by id (1, 2, 3, 5, 101 or 102) to rows and restyles them through setBindButton or
 * setNoBindButton, storing "true" or "false" in the bind button's tag. Click handlers branch on
 * that tag: an unbound button opens BindSNSWebViewActivity with a signed URL, and a bound row's
 * remove icon confirms and calls removeSNS, which unbinds and refreshes on an AsyncTask behind a
 * modal progress dialog.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.ThirdSNS;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.vo.UserAuthorClass;

import java.util.List;

/**
 * Screen for binding and unbinding the user's third-party network accounts; per-row state lives in
 * the views themselves, mainly in the bind buttons' tags.
 */
public class SyncThirdActivity extends Activity {

	/**
	 * Title-bar controls found inside the shared top panel; the left one acts as back and the
	 * right one is hidden.
	 */
	private Button leftButton;
	private Button rightButton;
	private TextView topTitle;

	/**
	 * One bind button per network; once setViewData has styled its row its tag holds "true" or
	 * "false", and every click handler branches on that tag.
	 */
	private Button sinaBindButton, neteasyBindButton, tencentBindButton, sohuBindButton, renrenBindButton,
			kaixinBindButton;

	/**
	 * Remove icons, made visible only while their row is bound; a click is ignored unless the
	 * matching bind button's tag is "true".
	 */
	private ImageView sinaRemoveView, neteasyRemoveView, tencentRemoveView, sohuRemoveView, renrenRemoveView,
			kaixinRemoveView;

	/**
	 * Network logos, swapped between a normal and a _false drawable by setBindButton and
	 * setNoBindButton.
	 */
	private ImageView sinaLogo, neteasyLogo, tencentLogo, sohuLogo, renrenLogo, kaixinLogo;

	/**
	 * Reread from ThirdSNS.getSnsList() on every setViewData call rather than kept in step in
	 * between.
	 */
	private List<ThirdSNS> snsList;
	/**
	 * A single builder reused by all six remove handlers; each one overwrites title, message and
	 * both buttons before show(), so one network's dialog settings do not carry over to the next.
	 */
	private AlertDialog.Builder builder;
	/**
	 * Modal dialog shown by removeSNS while the unbind runs; it cannot be dismissed by back or an
	 * outside touch, so a second removal cannot be started meanwhile.
	 */
	private ProgressDialog progress;

	/**
	 * Builds views and listeners once; bind state is not drawn here but in onResume, which the
	 * lifecycle runs right after onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_third);
		setUpView();
		setUpListener();
		// Records a page view whose path ends with the current user's id.
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/bindSNSView/userId/" + User.getInstance().getId());
	}

	/**
	 * Redraws every row each time the screen returns to the foreground, including after
	 * BindSNSWebViewActivity finishes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setViewData();
	}

	/**
	 * Must run before setUpListener, which dereferences every field assigned here.
	 */
	private void setUpView() {
		builder = new AlertDialog.Builder(this);
		sinaLogo = (ImageView) findViewById(R.id.sync_third_sina_snsimage_iv);
		sinaBindButton = (Button) findViewById(R.id.sync_third_sina_bind_bt);
		sinaRemoveView = (ImageView) findViewById(R.id.sync_third_sina_delete_ib);

		neteasyLogo = (ImageView) findViewById(R.id.sync_third_neteasy_snsimage_iv);
		neteasyBindButton = (Button) findViewById(R.id.sync_third_neteasy_bind_bt);
		neteasyRemoveView = (ImageView) findViewById(R.id.sync_third_neteasy_delete_ib);

		tencentLogo = (ImageView) findViewById(R.id.sync_third_tencent_snsimage_iv);
		tencentBindButton = (Button) findViewById(R.id.sync_third_tencent_bind_bt);
		tencentRemoveView = (ImageView) findViewById(R.id.sync_third_tencent_delete_ib);

		sohuLogo = (ImageView) findViewById(R.id.sync_third_sohu_snsimage_iv);
		sohuBindButton = (Button) findViewById(R.id.sync_third_sohu_bind_bt);
		sohuRemoveView = (ImageView) findViewById(R.id.sync_third_sohu_delete_ib);

		renrenLogo = (ImageView) findViewById(R.id.sync_third_renren_snsimage_iv);
		renrenBindButton = (Button) findViewById(R.id.sync_third_renren_bind_bt);
		renrenRemoveView = (ImageView) findViewById(R.id.sync_third_renren_delete_ib);

		kaixinLogo = (ImageView) findViewById(R.id.sync_third_kaixin_snsimage_iv);
		kaixinBindButton = (Button) findViewById(R.id.sync_third_kaixin_bind_bt);
		kaixinRemoveView = (ImageView) findViewById(R.id.sync_third_kaixin_delete_ib);

		// Common Title bar.
		View topView = findViewById(R.id.sync_third_top_panel);
		// These ids are searched inside topView rather than the whole layout, so the lookup hits
		// the title bar's own buttons.
		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		setTopData();
		
		progress = new ProgressDialog(this);
		progress.setTitle(R.string.loading);
		progress.setMessage("移除绑定...");
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
	}

	/**
	 * Each of the six networks gets a bind handler and a remove handler that differ only in the
	 * URL path, the network name in the dialog and the id passed to removeSNS.
	 */
	private void setUpListener() {
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sinaBindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is null until setViewData has styled this row;
				// "false".equalsIgnoreCase(null) is false, so a click before then does nothing, as
				// does a click on a bound button.
				String isBind = (String) v.getTag();
				if ("false".equalsIgnoreCase(isBind)) {
					Intent intent = new Intent(SyncThirdActivity.this, BindSNSWebViewActivity.class);
					UserAuthorClass userAuthor = Waiter.getUserAuthorClass(SyncThirdActivity.this.getApplicationContext());
					// The query carries the three values from Waiter.getUserAuthorClass in this
					// order; the other bind handlers build the same query on their own path.
					String url = "https://www.app.example/mapisnsbind/synchronizesetsinawb" + "?uniqueid=" + userAuthor.getUniqueId()
							+ "&identifystamp=" + userAuthor.getIdentifyStamp() + "&signkey=" + userAuthor.getSignKey();
					// BindSNSWebViewActivity receives the URL under this key; the network is
					// chosen only by the URL's path.
					intent.putExtra("bind_sns_url", url);
					startActivity(intent);
				}
			}
		});

		sinaRemoveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the bind button's tag, not the icon's, because only the bind button
				// carries the state.
				String isBind = (String) sinaBindButton.getTag();
				if ("true".equalsIgnoreCase(isBind)) {
					builder.setTitle(R.string.warm_tips_lable);
					builder.setMessage(getString(R.string.is_sure_remove_bind_1) + getString(R.string.sina_weibo)
							+ getString(R.string.is_sure_remove_bind_2));
					// The ensure label sits in the negative slot and is the only button that
					// triggers removal; id 1 matches the case setViewData uses for this row.
					builder.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeSNS(1);
						}
					});
					// A null listener still lets this button dismiss the dialog, the same effect
					// as the empty listeners in the other rows.
					builder.setPositiveButton(R.string.cancel, null);
					builder.show();
				}
			}
		});

		neteasyBindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String isBind = (String) v.getTag();
				if ("false".equalsIgnoreCase(isBind)) {
					Intent intent = new Intent(SyncThirdActivity.this, BindSNSWebViewActivity.class);
					UserAuthorClass userAuthor = Waiter.getUserAuthorClass(SyncThirdActivity.this.getApplicationContext());
					String url = "https://www.app.example/mapisnsbind/synchronizeset163wb" + "?uniqueid=" + userAuthor.getUniqueId()
							+ "&identifystamp=" + userAuthor.getIdentifyStamp() + "&signkey=" + userAuthor.getSignKey();
					intent.putExtra("bind_sns_url", url);
					startActivity(intent);
				}
			}
		});

		neteasyRemoveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String isBind = (String) neteasyBindButton.getTag();
				if ("true".equalsIgnoreCase(isBind)) {
					builder.setTitle(R.string.warm_tips_lable);
					builder.setMessage(getString(R.string.is_sure_remove_bind_1) + getString(R.string.neteasy_weibo)
							+ getString(R.string.is_sure_remove_bind_2));
					builder.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Id 2 matches the neteasy case in setViewData and setBindButton.
							removeSNS(2);
						}
					});
					builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			}
		});

		tencentBindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String isBind = (String) v.getTag();
				if ("false".equalsIgnoreCase(isBind)) {
					Intent intent = new Intent(SyncThirdActivity.this, BindSNSWebViewActivity.class);
					UserAuthorClass userAuthor = Waiter.getUserAuthorClass(SyncThirdActivity.this.getApplicationContext());
					String url = "https://www.app.example/mapisnsbind/synchronizesettxwb" + "?uniqueid=" + userAuthor.getUniqueId()
							+ "&identifystamp=" + userAuthor.getIdentifyStamp() + "&signkey=" + userAuthor.getSignKey();
					intent.putExtra("bind_sns_url", url);
					startActivity(intent);
				}
			}
		});

		tencentRemoveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String isBind = (String) tencentBindButton.getTag();
				if ("true".equalsIgnoreCase(isBind)) {
					builder.setTitle(R.string.warm_tips_lable);
					builder.setMessage(getString(R.string.is_sure_remove_bind_1) + getString(R.string.tencent_weibo)
							+ getString(R.string.is_sure_remove_bind_2));
					builder.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Id 3 matches the tencent case in setViewData and setBindButton.
							removeSNS(3);
						}
					});
					builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			}
		});

		sohuBindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String isBind = (String) v.getTag();
				if ("false".equalsIgnoreCase(isBind)) {
					Intent intent = new Intent(SyncThirdActivity.this, BindSNSWebViewActivity.class);
					UserAuthorClass userAuthor = Waiter.getUserAuthorClass(SyncThirdActivity.this.getApplicationContext());
					String url = "https://www.app.example/mapisnsbind/synchronizesetsouhu" + "?uniqueid=" + userAuthor.getUniqueId()
							+ "&identifystamp=" + userAuthor.getIdentifyStamp() + "&signkey=" + userAuthor.getSignKey();
					intent.putExtra("bind_sns_url", url);
					startActivity(intent);
				}
			}
		});

		sohuRemoveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String isBind = (String) sohuBindButton.getTag();
				if ("true".equalsIgnoreCase(isBind)) {
					builder.setTitle(R.string.warm_tips_lable);
					builder.setMessage(getString(R.string.is_sure_remove_bind_1) + getString(R.string.sohu_weibo)
							+ getString(R.string.is_sure_remove_bind_2));
					builder.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Id 5 matches the sohu case; no row on this screen uses id 4.
							removeSNS(5);
						}
					});
					builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			}
		});

		renrenBindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String isBind = (String) v.getTag();
				if ("false".equalsIgnoreCase(isBind)) {
					Intent intent = new Intent(SyncThirdActivity.this, BindSNSWebViewActivity.class);
					UserAuthorClass userAuthor = Waiter.getUserAuthorClass(SyncThirdActivity.this.getApplicationContext());
					String url = "https://www.app.example/mapisnsbind/synchronizesetrenren" + "?uniqueid=" + userAuthor.getUniqueId()
							+ "&identifystamp=" + userAuthor.getIdentifyStamp() + "&signkey=" + userAuthor.getSignKey();
					intent.putExtra("bind_sns_url", url);
					startActivity(intent);
				}
			}
		});

		renrenRemoveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String isBind = (String) renrenBindButton.getTag();
				if ("true".equalsIgnoreCase(isBind)) {
					builder.setTitle(R.string.warm_tips_lable);
					builder.setMessage(getString(R.string.is_sure_remove_bind_1) + getString(R.string.renren_net)
							+ getString(R.string.is_sure_remove_bind_2));
					builder.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Id 101 matches the renren case in setViewData and setBindButton.
							removeSNS(101);
						}
					});
					builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			}
		});

		kaixinBindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String isBind = (String) v.getTag();
				if ("false".equalsIgnoreCase(isBind)) {
					Intent intent = new Intent(SyncThirdActivity.this, BindSNSWebViewActivity.class);
					UserAuthorClass userAuthor = Waiter.getUserAuthorClass(SyncThirdActivity.this.getApplicationContext());
					String url = "https://www.app.example/mapisnsbind/synchronizesetkaixin" + "?uniqueid=" + userAuthor.getUniqueId()
							+ "&identifystamp=" + userAuthor.getIdentifyStamp() + "&signkey=" + userAuthor.getSignKey();
					intent.putExtra("bind_sns_url", url);
					startActivity(intent);
				}
			}
		});

		kaixinRemoveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String isBind = (String) kaixinBindButton.getTag();
				if ("true".equalsIgnoreCase(isBind)) {
					builder.setTitle(R.string.warm_tips_lable);
					// The network name here is a literal string, while the other rows take theirs
					// from resources.
					builder.setMessage(getString(R.string.is_sure_remove_bind_1) + "开心网"
							+ getString(R.string.is_sure_remove_bind_2));
					builder.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Id 102 matches the kaixin case in setViewData and setBindButton.
							removeSNS(102);
						}
					});
					builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			}
		});
	}

	/**
	 * The right button is made INVISIBLE, which hides it but keeps its space in the layout.
	 */
	private void setTopData() {
		topTitle.setText("账号绑定");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(R.string.back);
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		rightButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * A null list, or a row whose id is absent from it, leaves that row as it was; on first
	 * display that means the layout defaults and a null tag.
	 */
	private void setViewData() {
		snsList = ThirdSNS.getSnsList();
		for (int i = 0; snsList != null && i < snsList.size(); i++) {
			ThirdSNS sns = snsList.get(i);
			// Null entries and entries without an id are skipped; the id check also keeps the
			// switch below from unboxing null.
			if (sns != null && sns.getId() != null) {
				// Bind may be null; only the value 1 counts as bound, so null, 0 or 2 all draw the
				// unbound style. For example, id 3 with bind 1 calls setBindButton for the tencent
				// row.
				Integer bind = sns.getBind();
				switch (sns.getId()) {
				case 1:
					if (bind != null && bind == 1) {
						setBindButton(sinaBindButton, sinaRemoveView, sns.getId());
					} else {
						setNoBindButton(sinaBindButton, sinaRemoveView, sns.getId());
					}
					break;
				case 2:
					if (bind != null && bind == 1) {
						setBindButton(neteasyBindButton, neteasyRemoveView, sns.getId());
					} else {
						setNoBindButton(neteasyBindButton, neteasyRemoveView, sns.getId());
					}
					break;
				case 3:
					if (bind != null && bind == 1) {
						setBindButton(tencentBindButton, tencentRemoveView, sns.getId());
					} else {
						setNoBindButton(tencentBindButton, tencentRemoveView, sns.getId());
					}
					break;
				case 5:
					if (bind != null && bind == 1) {
						setBindButton(sohuBindButton, sohuRemoveView, sns.getId());
					} else {
						setNoBindButton(sohuBindButton, sohuRemoveView, sns.getId());
					}
					break;
				case 101:
					if (bind != null && bind == 1) {
						setBindButton(renrenBindButton, renrenRemoveView, sns.getId());
					} else {
						setNoBindButton(renrenBindButton, renrenRemoveView, sns.getId());
					}
					break;
				case 102:
					if (bind != null && bind == 1) {
						setBindButton(kaixinBindButton, kaixinRemoveView, sns.getId());
					} else {
						setNoBindButton(kaixinBindButton, kaixinRemoveView, sns.getId());
					}
					break;
				// Any id other than the six laid out here is ignored.
				default:
					break;
				}
			}
		}
	}

	/**
	 * The logo is picked by type rather than passed in, so button, image and type must belong to
	 * the same row or the wrong logo changes.
	 */
	private void setBindButton(Button button, ImageView image, int type) {
		button.setBackgroundResource(R.drawable.button_style_blue);
		button.setTextColor(getResources().getColor(R.color.white));
		button.setText("已绑定");
		button.setTag("true");
		image.setVisibility(View.VISIBLE);
		// An unknown type leaves every logo unchanged while the button and icon are still
		// restyled.
		switch (type) {
		case 1:
			sinaLogo.setImageResource(R.drawable.sina);
			break;
		case 2:
			neteasyLogo.setImageResource(R.drawable.neteasy);
			break;
		case 3:
			tencentLogo.setImageResource(R.drawable.qq);
			break;
		case 5:
			sohuLogo.setImageResource(R.drawable.sohu);
			break;
		case 101:
			renrenLogo.setImageResource(R.drawable.renren);
			break;
		case 102:
			kaixinLogo.setImageResource(R.drawable.kaixin);
			break;
		}
	}

	/**
	 * Mirror of setBindButton: gray button, tag "false", remove icon INVISIBLE so it keeps its
	 * space, and the _false logo for the type.
	 */
	private void setNoBindButton(Button button, ImageView image, int type) {
		button.setBackgroundResource(R.drawable.button_style_gray);
		button.setTextColor(getResources().getColor(R.color.black_66));
		button.setText("绑定");
		button.setTag("false");
		image.setVisibility(View.INVISIBLE);
		switch (type) {
		case 1:
			sinaLogo.setImageResource(R.drawable.sina_false);
			break;
		case 2:
			neteasyLogo.setImageResource(R.drawable.neteasy_false);
			break;
		case 3:
			tencentLogo.setImageResource(R.drawable.qq_false);
			break;
		case 5:
			sohuLogo.setImageResource(R.drawable.sohu_false);
			break;
		case 101:
			renrenLogo.setImageResource(R.drawable.renren_false);
			break;
		case 102:
			kaixinLogo.setImageResource(R.drawable.kaixin_false);
			break;
		}
	}

	/**
	 * Callers pass the row's id, for example 5 from the sohu dialog; ThirdSNS.translateSNSId later
	 * turns it into the name shown in the result message.
	 */
	protected void removeSNS(Integer snsId) {
		// Shown before the task starts and dismissed in onPostExecute unless the activity is
		// finishing.
		progress.show();
		new AsyncTask<Integer, Void, Integer>() {
			// Kept in the task because onPostExecute receives only the result code and still needs
			// the id to name the network.
			int snsTypeId;
			@Override
			protected Integer doInBackground(Integer... snsId) {
				snsTypeId=snsId[0];
				AccountService accountService = AccountService.getInstance();
				// A result of 0 means success; any other code skips the refresh and is reported as
				// a failure.
				int result = accountService.removeSNSBind(snsId[0], getApplicationContext(), getApplication());
				// On success, refresh the bound SNS list.
				if (result == 0) {
					// The list is fetched again only after a successful unbind; an exception here
					// becomes -100, so the user sees a failure even though the unbind itself
					// returned 0.
					try {
						result = accountService.getSNSList(SyncThirdActivity.this, getApplication());
					} catch (Exception e) {
						result = -100;
					}
				}
				return result;
			}
			@Override
			protected void onPostExecute(Integer result) {
				// The dismiss is skipped once the activity is finishing, when its dialogs are
				// being torn down with it.
				if(progress!=null && SyncThirdActivity.this!=null && !SyncThirdActivity.this.isFinishing()){
					progress.dismiss();
				}
				String snsName=ThirdSNS.translateSNSId(snsTypeId);
				// The null check keeps the comparison from unboxing null. On success the toast
				// names the network and setViewData redraws every row from the list as it now
				// stands.
				if (result != null && result == 0) {
					Toast.makeText(SyncThirdActivity.this, "移除绑定"+snsName + getString(R.string.success), Toast.LENGTH_SHORT).show();
					setViewData();
				} else {
					// For any nonzero or null result the message depends on connectivity at this
					// moment: without a network it shows not_network, otherwise a failure message
					// naming the network.
					if (!Waiter.netWorkAvailable(SyncThirdActivity.this)) {
						Toast.makeText(SyncThirdActivity.this, R.string.not_network, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SyncThirdActivity.this, "移除绑定"+snsName+"失败", Toast.LENGTH_SHORT).show();
					}
				}
			}

		}.execute(new Integer[]{snsId});

	}
}
