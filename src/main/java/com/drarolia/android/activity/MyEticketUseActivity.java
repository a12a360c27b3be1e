/*
 * Shows the QR codes of one e-ticket, passed in the "eticket" intent extra, as one swipeable page
 * per detail entry. While the screen is in front it forces full brightness and holds a wake lock.
 * onCreate reads the ticket and finds the views. onResume raises brightness, takes the lock and
 * rebuilds the pages and share icons, and onPause undoes the brightness and lock. A map of SNS id
 * to an on/off flag is filled from the SNS list and flipped by icon taps, and it picks the
 * services a share goes to. Leaving through the done button or a released back key may start a
 * background share, then asks a service which chop cards the unused tickets can collect, and
 * either offers them in a dialog or finishes after setting refresh flags on two other screens.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.ChopCard;
import com.drarolia.android.entity.Eticket;
import com.drarolia.android.entity.ThirdSNS;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.ChopCardService;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.service.ShareService;
import com.drarolia.android.vo.ShareEticketUseVO;
import com.drarolia.android.vo.UserAuthorClass;
import com.drarolia.android.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 电子票二维码使用界面
 * 
 */
public class MyEticketUseActivity extends Activity {
	/**
	 * Holds one page per ticket detail. setViewData empties and refills it on every resume.
	 */
	private ScrollLayout scrollLayout;
	private ScrollLayout.OnScrollToScreenListener scrollListener;
	/**
	 * Read from the intent in onCreate before setUpView runs. setUpView dereferences it straight
	 * away, so the "eticket" extra is a precondition of this screen.
	 */
	private Eticket eticket;
	int dp120;
	/**
	 * Taken once from the ticket in setUpView. When it is null no pages are built, and leaving
	 * skips the chop-card lookup and finishes at once.
	 */
	private List<Eticket.EticketDetail> detailList;
	private TextView warmTipsText;
	private Animation scrollAnimation;
	private AsyncImageLoader imageLoader;
	private ToggleButton shareFlagToggle;
	/**
	 * Keyed by the SNS id as a string, for example "1". True means that service is included in the
	 * next share. setThirdShareView writes it and shareEticket reads it; ids with no case in the
	 * switch never get an entry.
	 */
	private HashMap<String, Boolean> shareFlagMap;
	/**
	 * SNS entries whose id and bind flag decide how each share icon looks and what a tap on it
	 * does.
	 */
	private List<ThirdSNS> snsList;
	/**
	 * Shown during the chop-card lookup. The back key can cancel it but a touch outside cannot.
	 */
	private ProgressDialog progress;
	
	/**
	 * 提示
	 */
	private android.app.AlertDialog.Builder builder;
	private Button leftButton;
	private Button rightButton;
	private TextView topTitle;
	/* 屏幕亮度百分比 */
	private float screenBrightness = 0.5f;
	/**
	 * Window attributes kept from onResume so onPause can write the saved brightness back. The
	 * field is null until the first resume.
	 */
	private WindowManager.LayoutParams lp;
	PowerManager powerManager = null;
	/**
	 * A new lock is created and acquired on every resume and released on the matching pause, so
	 * acquire and release stay paired one to one.
	 */
	PowerManager.WakeLock wakeLock = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eticket_use_two_d_code);
		// Everything after this line depends on this extra being present, since setUpView calls
		// eticket.getDetailList() directly.
		eticket = (Eticket) getIntent().getSerializableExtra("eticket");

		setUpView();
		setUpListener();

		// Page changes trigger no work here. The empty listener is still registered, and the
		// layout then opens on the first page.
		scrollListener = new ScrollLayout.OnScrollToScreenListener() {
			@Override
			public void doAction(int whichScreen) {

			}
		};
		scrollLayout.setOnScrollToScreen(scrollListener);
		scrollLayout.setDefaultScreen(0);
	}

	@Override
	protected void onResume() {
		// Saves the window's current brightness before forcing 1.0f. If the window had no
		// override, the value is -1 (follow the system setting), and onPause writes that same -1
		// back.
		lp = getWindow().getAttributes();
		screenBrightness = lp.screenBrightness;
		lp.screenBrightness = 1.0f;
		getWindow().setAttributes(lp);
		
		 powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE); 
		 // FULL_WAKE_LOCK keeps the screen on at full brightness for as long as the lock is held.
		 wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		 wakeLock.acquire();
		
		
		// The pages and share icons are rebuilt on every resume, so binding changes made in the
		// bind web page show up when the user comes back.
		setViewData();
		super.onResume();

	}

	/**
	 * Order matters: the buttons must be found before setTopViewData uses them, and setUpListener,
	 * which runs after this method, needs rightButton to be set.
	 */
	private void setUpView() {
		dp120 = AppTools.px2dip(this, 120);
		scrollLayout = (ScrollLayout) this.findViewById(R.id.eticket_use_two_d_code_scroll_layout);
		detailList = eticket.getDetailList();
		View topView = this.findViewById(R.id.eticket_use_two_p_code_top_panel);
		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		setTopViewData();
		builder = new AlertDialog.Builder(this);
		// The tips text is the condition_panel_tv inside the warm-tips panel, not a view found
		// directly in the activity layout.
		warmTipsText = (TextView) this.findViewById(R.id.eticket_use_two_d_code_warmtips).findViewById(
				R.id.condition_panel_tv);
		scrollAnimation = AnimationUtils.loadAnimation(this, R.anim.params_banner_scroll);

		imageLoader = new AsyncImageLoader();
		shareFlagMap = new HashMap<String, Boolean>();
		// The SNS list is read once here. setThirdShareView reads its bind flags each time the
		// screen resumes.
		snsList = ThirdSNS.getSnsList();
		progress = new ProgressDialog(this);
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);
		progress.setTitle(R.string.please_wait);
	}
	
	/**
	 * Starts the tip animation, sets up the share icons and toggle, then builds one QR page per
	 * non-null detail. It also logs one analytics page view per page.
	 */
	private void setViewData() {
		warmTipsText.setText(R.string.height_light_quick_check);
		warmTipsText.startAnimation(scrollAnimation);

		View shareView = this.findViewById(R.id.eticket_use_two_d_code_share_view);
		shareFlagToggle = (ToggleButton) shareView.findViewById(R.id.third_share_component_shareflag_togglebutton);
		ImageView sinaShareView = (ImageView) shareView.findViewById(R.id.third_share_for_sina);
		ImageView tencentShareView = (ImageView) shareView.findViewById(R.id.third_share_for_qq);
		ImageView neteasyShareView = (ImageView) shareView.findViewById(R.id.third_share_for_neteasy);
		ImageView sohuShareView = (ImageView) shareView.findViewById(R.id.third_share_for_sohu);
		ImageView kaixinShareView = (ImageView) shareView.findViewById(R.id.third_share_for_kaixin);
		ImageView renrenShareView = (ImageView) shareView.findViewById(R.id.third_share_for_renren);
	
		setThirdShareView(sinaShareView, tencentShareView, neteasyShareView, sohuShareView, kaixinShareView,
				renrenShareView);

		shareFlagToggle.setOnCheckedChangeListener(shareFlagToggleListener);

		// Clears the pages built on the last resume so they are not appended a second time.
		scrollLayout.removeAllViews();
		// The null check in the loop condition means a null detail list builds no pages and leaves
		// the layout empty.
		for (int i = 0; detailList != null && i < detailList.size(); i++) {
			View itemView = LayoutInflater.from(this).inflate(R.layout.eticket_use_two_d_code_item, null);
			final Eticket.EticketDetail eticketDetail = detailList.get(i);
			// A null entry gets no page, but its index still counts. For details [a, null, b], the
			// pages read "第1张" and "第3张", each with a total of 3.
			if (eticketDetail != null) {
				// Each page is tagged with its ticket id so it can be matched to its detail later.
				itemView.setTag(eticketDetail.getEticketId());
				final ImageView twoDImageView = (ImageView) itemView
						.findViewById(R.id.eticket_use_two_d_code_codeimage_iv);
				final ImageView canNotUseImage = (ImageView) itemView
						.findViewById(R.id.eticket_use_two_d_code_can_not_use_img_iv);
				final TextView authCode = (TextView) itemView.findViewById(R.id.eticket_use_two_d_code_authcode_show_tv);
				final TextView pageIndexView = (TextView) itemView.findViewById(R.id.eticket_use_two_d_code_pageindex_tv);
				final TextView brandNameView = (TextView) itemView.findViewById(R.id.eticket_use_two_d_code_brandname_tv);
				final TextView eticketNameView = (TextView) itemView
						.findViewById(R.id.eticket_use_two_d_code_eticketname_tv);
				final TextView pageCountView = (TextView) itemView.findViewById(R.id.eticket_use_two_d_code_pagecount);
				final TextView productNumView = (TextView) itemView.findViewById(R.id.eticket_use_two_d_code_productnum);
				final TextView canUseNumView = (TextView) itemView.findViewById(R.id.eticket_use_two_d_code_canusenum);
				final TextView usedNumView = (TextView) itemView.findViewById(R.id.eticket_use_two_d_code_usednum);

				// 设置二维码
				twoDImageView.setImageResource(R.drawable.photo_no_b);
				// The QR image is set in layers, each overriding the one before: a placeholder,
				// then a locally stored image for the QR URL if one exists, then the async
				// loader's result.
				Drawable qrCodeDraw = NativeDataService.getInstance().loadNativeQRCodeImageByURL(this,
						eticketDetail.getQRCode());
				if (qrCodeDraw != null) {
					twoDImageView.setImageDrawable(qrCodeDraw);
				}

				// The loader returns a drawable when it has one cached, which is applied right
				// after. Otherwise it returns null and applies the image later through the
				// callback, which ignores a null drawable.
				Drawable cachedDraw = imageLoader.loadDrawable(eticketDetail.getQRCode(), twoDImageView, false,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
								if (imageDrawable != null) {
									imageView.setImageDrawable(imageDrawable);
								}
							}
						});

				if (cachedDraw != null) {
					twoDImageView.setImageDrawable(cachedDraw);
				}

				// 是否已经使用
				if(eticketDetail.getStatus() != null && eticketDetail.getStatus() == 1){
					// Status 1 shows the used overlay. chuckCanCollectChopCard and getEticketIds
					// also leave out these details.
					canNotUseImage.setVisibility(View.VISIBLE);
					canNotUseImage.setImageResource(R.drawable.shiyong);
				}else{
					canNotUseImage.setVisibility(View.GONE);
				}

				// 授权码
				authCode.setText(eticketDetail.getVerifyCode());
				// 页数
				pageIndexView.setText("第" + (i + 1) + "张");
				// 电子票名称
				eticketNameView.setText(eticket.getEticketName());
				// 总页数
				String pageCountStr = "共" + detailList.size() + "张";
				// For 3 details the text is "共3张(滑动查看)". A single detail gets "共1张" with no swipe
				// hint.
				if(detailList.size() > 1){
					pageCountStr = pageCountStr + "(滑动查看)";
				}
				pageCountView.setText(pageCountStr);
				// 商品数量
				productNumView.setText("商品数量：" + eticketDetail.getProductNum());
				// 可用次数
				canUseNumView.setText("可用次数：" + eticketDetail.getCanUseNum());
				// 已用次数
				usedNumView.setText("已用次数：" + eticketDetail.getUsedNum());

				// 将数据放入scrollLayout
				scrollLayout.addView(itemView);

				// 用GoogleAnalytics记录日志
				Waiter.getGoogleAnalyticsTracker().trackPageView(
						"/android/eticketQRCodeView/eticketId/" + eticketDetail.getEticketId() + "/userId/"
								+ User.getInstance().getId());

			}
		}
	}

	/**
	 * Sets each known SNS icon to its on or off picture and gives it a click handler. Bound
	 * services (bind == 1) start with their flag on, and a tap flips the flag and the icon.
	 * Unbound services start off, and a tap opens the bind web page.
	 */
	private void setThirdShareView(final ImageView sinaShareView, final ImageView tencentShareView,
			final ImageView neteasyShareView, final ImageView sohuShareView, final ImageView kaixinShareView,
			final ImageView renrenShareView) {
		for (int i = 0; snsList != null && i < snsList.size(); i++) {
			ThirdSNS sns = snsList.get(i);
			if (sns != null) {
				Integer bind = sns.getBind();
				// Used as the shareFlagMap key and captured by the click handlers. A null id would
				// fail here, before the switch.
				final String key = sns.getId().toString();
				// Each known id drives its own image view. For any other id there is no view
				// change and no map entry.
				switch (sns.getId()) {
				case 1:
					if (bind != null && bind == 1) {
						shareFlagMap.put(key, true);
						sinaShareView.setImageResource(R.drawable.sina);
						sinaShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Treats a missing entry as off, so the first tap after a missing
								// entry turns the flag on.
								if (shareFlagMap.get(key) != null && shareFlagMap.get(key)) {
									shareFlagMap.put(key, false);
									sinaShareView.setImageResource(R.drawable.sina_false);
								} else {
									shareFlagMap.put(key, true);
									sinaShareView.setImageResource(R.drawable.sina);
								}
							}
						});
					} else {
						// Off until bound. Tapping does not flip the flag; it only opens the bind
						// page, so the flag stays false until setThirdShareView runs again with a
						// bound entry.
						shareFlagMap.put(key, false);
						sinaShareView.setImageResource(R.drawable.sina_false);
						sinaShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 新浪微博授权
								Intent intent = new Intent(MyEticketUseActivity.this,
										BindSNSWebViewActivity.class);
								UserAuthorClass userAuthor = Waiter.getUserAuthorClass(getApplicationContext());
								// The bind URL carries the user's unique id, identify stamp and
								// sign key as query parameters, and BindSNSWebViewActivity reads
								// it from the "bind_sns_url" extra.
								String url = "https://www.sns-bind.example/mapisnsbind/synchronizesetsinawb?uniqueid="
										+ userAuthor.getUniqueId()
										+ "&identifystamp="
										+ userAuthor.getIdentifyStamp()
										+ "&signkey=" + userAuthor.getSignKey();
								intent.putExtra("bind_sns_url", url);
								startActivity(intent);
							}
						});
					}
					break;
				// Same bound and unbound handling as the first case, on a different image view and
				// with a different bind path.
				case 2:
					if (bind != null && bind == 1) {
						shareFlagMap.put(key, true);
						neteasyShareView.setImageResource(R.drawable.neteasy);
						neteasyShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (shareFlagMap.get(key) != null && shareFlagMap.get(key)) {
									shareFlagMap.put(key, false);
									neteasyShareView.setImageResource(R.drawable.neteasy_false);
								} else {
									shareFlagMap.put(key, true);
									neteasyShareView.setImageResource(R.drawable.neteasy);
								}
							}
						});
					} else {
						shareFlagMap.put(key, false);
						neteasyShareView.setImageResource(R.drawable.neteasy_false);
						neteasyShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MyEticketUseActivity.this,
										BindSNSWebViewActivity.class);
								UserAuthorClass userAuthor = Waiter.getUserAuthorClass(getApplicationContext());
								String url = "https://www.sns-bind.example/mapisnsbind/synchronizeset163wb?uniqueid="
										+ userAuthor.getUniqueId()
										+ "&identifystamp="
										+ userAuthor.getIdentifyStamp()
										+ "&signkey=" + userAuthor.getSignKey();
								intent.putExtra("bind_sns_url", url);
								startActivity(intent);
							}
						});
					}
					break;
				// Same pattern again, on another image view and with its own bind path.
				case 3:
					if (bind != null && bind == 1) {
						shareFlagMap.put(key, true);
						tencentShareView.setImageResource(R.drawable.qq);
						tencentShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (shareFlagMap.get(key) != null && shareFlagMap.get(key)) {
									shareFlagMap.put(key, false);
									tencentShareView.setImageResource(R.drawable.qq_false);
								} else {
									shareFlagMap.put(key, true);
									tencentShareView.setImageResource(R.drawable.qq);
								}
							}
						});
					} else {
						shareFlagMap.put(key, false);
						tencentShareView.setImageResource(R.drawable.qq_false);
						tencentShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MyEticketUseActivity.this,
										BindSNSWebViewActivity.class);
								UserAuthorClass userAuthor = Waiter.getUserAuthorClass(getApplicationContext());
								String url = "https://www.sns-bind.example/mapisnsbind/synchronizesettxwb?uniqueid="
										+ userAuthor.getUniqueId()
										+ "&identifystamp="
										+ userAuthor.getIdentifyStamp()
										+ "&signkey=" + userAuthor.getSignKey();
								intent.putExtra("bind_sns_url", url);
								startActivity(intent);
							}
						});
					}
					break;
				// Same pattern, on another image view and with its own bind path.
				case 5:
					if (bind != null && bind == 1) {
						shareFlagMap.put(key, true);
						sohuShareView.setImageResource(R.drawable.sohu);
						sohuShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (shareFlagMap.get(key) != null && shareFlagMap.get(key)) {
									shareFlagMap.put(key, false);
									sohuShareView.setImageResource(R.drawable.sohu_false);
								} else {
									shareFlagMap.put(key, true);
									sohuShareView.setImageResource(R.drawable.sohu);
								}
							}
						});
					} else {
						shareFlagMap.put(key, false);
						sohuShareView.setImageResource(R.drawable.sohu_false);
						sohuShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 搜狐白社会授权
								Intent intent = new Intent(MyEticketUseActivity.this,
										BindSNSWebViewActivity.class);
								UserAuthorClass userAuthor = Waiter.getUserAuthorClass(getApplicationContext());
								String url = "https://www.sns-bind.example/mapisnsbind/synchronizesetsouhu?uniqueid="
										+ userAuthor.getUniqueId()
										+ "&identifystamp="
										+ userAuthor.getIdentifyStamp()
										+ "&signkey=" + userAuthor.getSignKey();
								intent.putExtra("bind_sns_url", url);
								startActivity(intent);
							}
						});
					}
					break;
				// Same pattern, on another image view and with its own bind path.
				case 101:
					if (bind != null && bind == 1) {
						shareFlagMap.put(key, true);
						renrenShareView.setImageResource(R.drawable.renren);
						renrenShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (shareFlagMap.get(key) != null && shareFlagMap.get(key)) {
									shareFlagMap.put(key, false);
									renrenShareView.setImageResource(R.drawable.renren_false);
								} else {
									shareFlagMap.put(key, true);
									renrenShareView.setImageResource(R.drawable.renren);
								}
							}
						});
					} else {
						shareFlagMap.put(key, false);
						renrenShareView.setImageResource(R.drawable.renren_false);
						renrenShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 人人授权
								Intent intent = new Intent(MyEticketUseActivity.this,
										BindSNSWebViewActivity.class);
								UserAuthorClass userAuthor = Waiter.getUserAuthorClass(getApplicationContext());
								String url = "https://www.sns-bind.example/mapisnsbind/synchronizesetrenren?uniqueid="
										+ userAuthor.getUniqueId()
										+ "&identifystamp="
										+ userAuthor.getIdentifyStamp()
										+ "&signkey=" + userAuthor.getSignKey();
								intent.putExtra("bind_sns_url", url);
								startActivity(intent);
							}
						});
					}
					break;
				// Same pattern, on another image view and with its own bind path.
				case 102:
					if (bind != null && bind == 1) {
						shareFlagMap.put(key, true);
						kaixinShareView.setImageResource(R.drawable.kaixin);
						kaixinShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (shareFlagMap.get(key) != null && shareFlagMap.get(key)) {
									shareFlagMap.put(key, false);
									kaixinShareView.setImageResource(R.drawable.kaixin_false);
								} else {
									shareFlagMap.put(key, true);
									kaixinShareView.setImageResource(R.drawable.kaixin);
								}
							}
						});
					} else {
						shareFlagMap.put(key, false);
						kaixinShareView.setImageResource(R.drawable.kaixin_false);
						kaixinShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 开心授权
								Intent intent = new Intent(MyEticketUseActivity.this,
										BindSNSWebViewActivity.class);
								UserAuthorClass userAuthor = Waiter.getUserAuthorClass(getApplicationContext());
								String url = "https://www.sns-bind.example/mapisnsbind/synchronizesetkaixin?uniqueid="
										+ userAuthor.getUniqueId()
										+ "&identifystamp="
										+ userAuthor.getIdentifyStamp()
										+ "&signkey=" + userAuthor.getSignKey();
								intent.putExtra("bind_sns_url", url);
								startActivity(intent);
							}
						});
					}
					break;
				}
			}

		}
	}

	/**
	 * The left button is INVISIBLE rather than GONE, so it keeps its space in the top bar, and the
	 * right button reads "完成".
	 */
	private void setTopViewData(){
		leftButton.setVisibility(View.INVISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("完成");
		rightButton.setBackgroundResource(R.drawable.btn_orange_ss);
		topTitle.setText("电子票使用");
	}
	
	/**
	 * The done button runs the same exit flow as a released back key.
	 */
	private void setUpListener() {
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readyShareEticket();
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of the back key is caught. It sets the list screen's refresh flag, runs
		// the exit flow, and returns false without passing the event to the superclass. Every
		// other event, including the back key press, goes through default dispatch.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MyEticketActivity.isRefresh = true;
			readyShareEticket();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Only swaps the toggle's background. The checked state itself is read later in
	 * readyShareEticket.
	 */
	CompoundButton.OnCheckedChangeListener shareFlagToggleListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				shareFlagToggle.setBackgroundResource(R.drawable.icon_duoxuan);
			} else {
				shareFlagToggle.setBackgroundResource(R.drawable.icon_duoxuan_n);
			}
		}
	};

	/**
	 * 准备分享电子票
	 */
	private void readyShareEticket() {
		// The share runs on its own thread, and the chop-card lookup starts at once without
		// waiting for it. Both branches log an analytics event and then reach the same lookup.
		// shareFlagToggle is set in setViewData, so this needs a prior resume.
		if (shareFlagToggle.isChecked()) {
			Waiter.getGoogleAnalyticsTracker().trackPageView(
					"/android/eticketShareAlert_okEvent/userId/" + User.getInstance().getId());
			shareEticket(eticket, shareFlagMap);
			chuckCanCollectChopCard();
		} else {
			//不分享直接判断是否有集章卡
			Waiter.getGoogleAnalyticsTracker().trackPageView(
					"/android/eticketShareAlert_cancleEvent/userId/" + User.getInstance().getId());
			chuckCanCollectChopCard();
		}
	}
	
	
	/**
	 * 判断是否可集章
	 */
	private void chuckCanCollectChopCard() {
		// Finishes the screen on every path, either straight away or after the dialog. Before
		// finishing it sets the refresh flags of MyEticketActivity and StorePocketActivity.
		if (detailList != null) {
			// Shows the progress dialog only if it is not already showing and the activity is not
			// finishing.
			if (progress != null && !progress.isShowing()) {
				if (this != null && !this.isFinishing()) {
					progress.setMessage("检测是否有可使用的集章卡");
					progress.show();
				}
			}

			new AsyncTask<Void, Void, ArrayList<ChopCard>>() {
				@Override
				protected ArrayList<ChopCard> doInBackground(Void... params) {
					// Builds an array the same length as detailList, so positions line up. Used,
					// null or statusless details leave a null slot: statuses [0, 1, null] give
					// {id0, null, null}.
					Long[] eticketIds = new Long[detailList.size()];
					for (int i = 0; i < detailList.size(); i++) {
						Eticket.EticketDetail eticketDetail = detailList.get(i);
						if (eticketDetail != null && eticketDetail.getStatus() != null && eticketDetail.getStatus() != 1) {
							eticketIds[i] = eticketDetail.getEticketId();
						} else {
							eticketIds[i] = null;
						}
					}
					// Runs off the main thread. The service gets the ticket ids plus the activity
					// and application contexts and returns the chop cards those tickets can
					// collect.
					return ChopCardService.getInstance().getChopCardByEticketUse(eticketIds, MyEticketUseActivity.this,
							getApplication());
				}

				@Override
				protected void onPostExecute(final ArrayList<ChopCard> result) {
					// Dismisses the dialog only while the activity is not finishing, for the same
					// reason the show was guarded.
					if (progress != null && progress.isShowing()) {
						if (MyEticketUseActivity.this != null && !MyEticketUseActivity.this.isFinishing()) {
							progress.dismiss();
						}
					}

					// A null or empty result skips the dialog and finishes straight away.
					if (result != null && result.size() > 0) {
						android.app.AlertDialog.Builder chopAlert = new AlertDialog.Builder(MyEticketUseActivity.this);
						chopAlert.setTitle(R.string.chopcard_notifi);
						chopAlert.setMessage(getResources().getString(R.string.chopcard_notifi_message));
						// The negative button opens the collection screens. One card opens its
						// detail screen, and more than one opens the list screen; both receive the
						// ids from getEticketIds.
						chopAlert.setNegativeButton(R.string.chopcard_now,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (result.size() == 1) {
									ChopCard chopCard = result.get(0);
									if (chopCard != null && detailList != null) {
										Intent intent = new Intent(MyEticketUseActivity.this,
												CollectChopCardDetailActivity.class);
										intent.putExtra("eticketIds", getEticketIds());
										intent.putExtra("chop_card", chopCard);
										startActivity(intent);
									}
								}

								if (result.size() > 1) {
									Intent intent = new Intent(MyEticketUseActivity.this,
											CanCollectChopCardListActivity.class);
									intent.putExtra("eticketIds", getEticketIds());
									intent.putExtra("chop_card_list", result);
									startActivity(intent);
								}
								// Runs after either launch, and also when the single card is null,
								// so the screen closes whatever the branch.
								MyEticketActivity.isRefresh = true;
								StorePocketActivity.isRefresh = true;
								finish();
							}
						});
						// The positive button declines collection: it sets the refresh flags and
						// finishes without opening anything.
						chopAlert.setPositiveButton(R.string.not_chopcard,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										MyEticketActivity.isRefresh = true;
										StorePocketActivity.isRefresh = true;
										finish();
									}
								});
						chopAlert.show();
					} else {
						MyEticketActivity.isRefresh = true;
						StorePocketActivity.isRefresh = true;
						finish();
					}
				}
			}.execute();

		} else {
			MyEticketActivity.isRefresh = true;
			StorePocketActivity.isRefresh = true;
			finish();
		}
	}

	/**
	 * Builds a primitive mirror of the background lookup's array for intent extras, with -1 where
	 * that array holds null. Statuses [0, 1, null] give {id0, -1, -1}. Returns null when there are
	 * no details.
	 */
	private long[] getEticketIds() {
		if (detailList != null) {
			long[] ls = new long[detailList.size()];
			for (int i = 0; i < detailList.size(); i++) {
				Eticket.EticketDetail eticketDetail = detailList.get(i);
				if (eticketDetail != null && eticketDetail.getStatus() != null && eticketDetail.getStatus() != 1) {
					ls[i] = eticketDetail.getEticketId();
				} else {
					ls[i] = -1;
				}
			}
			return ls;
		}

		return null;
	}

	/**
	 * 分享电子票
	 * 
	 * @param eticket
	 * @param shareFlagMap
	 */
	private void shareEticket(final Eticket eticket, final HashMap<String, Boolean> shareFlagMap) {
		// Runs on a plain thread with no result or error reporting back to the screen, and it may
		// still be running after the activity finishes.
		new Thread() {
			@Override
			public void run() {
				ShareEticketUseVO vo = new ShareEticketUseVO();
				// Unlike the chop-card lookup, this does not filter by status, so used tickets are
				// shared too. Only a null detail leaves a null slot.
				List<Eticket.EticketDetail> detailList = eticket.getDetailList();
				if (detailList != null) {
					Long[] eticketIds = new Long[detailList.size()];
					for (int i = 0; i < detailList.size(); i++) {
						Eticket.EticketDetail detail = detailList.get(i);
						if (detail != null) {
							eticketIds[i] = detail.getEticketId();
						}
					}
					vo.eticketIds = eticketIds;
				}

				// Collects every SNS id whose flag is true, in the order of the SNS list. Ids
				// missing from the map are treated as off.
				if (shareFlagMap != null) {
					List<ThirdSNS> snsList = ThirdSNS.getSnsList();
					ArrayList<Integer> snsIds = new ArrayList<Integer>();
					for (int i = 0; snsList != null && i < snsList.size(); i++) {
						Integer snsId = snsList.get(i).getId();
						Boolean shareFlag = shareFlagMap.get(snsId.toString());
						if (shareFlag != null && shareFlag) {
							snsIds.add(snsId);
						}
					}
					vo.thirdIds = snsIds;
				}
				// The service is called only when at least one service is switched on; otherwise
				// nothing is sent.
				if (vo.thirdIds != null && vo.thirdIds.size() > 0) {
					ShareService.getInstance().shareEticketUse(vo, MyEticketUseActivity.this, getApplication());
				}
			}
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the acquire in the matching onResume. The next resume creates a fresh lock.
		wakeLock.release();
		// lp is set only in onResume, so this guard covers a pause that comes before any resume.
		if (lp != null) {
			lp.screenBrightness = screenBrightness;
			getWindow().setAttributes(lp);
		}
	}
}
