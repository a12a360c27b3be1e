/*
 * Shows a store card's QR-code pages and lets the user choose social networks to share its use
 * with on leaving. The card arrives as the "store_card" intent extra. Each resume raises the
 * window to full brightness, takes a full wake lock and rebuilds one swipeable page per card
 * detail inside the ScrollLayout. At the same time it builds the share-network icons and fills
 * shareFlagMap with a true/false flag for each recognised network id. Tapping Done or releasing
 * Back reads the share toggle and, if it is on, sends the detail ids and the flagged network ids
 * to ShareService on a background thread. onPause releases the wake lock and restores the
 * brightness saved in onResume.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.drarolia.android.entity.StoreCard;
import com.drarolia.android.entity.ThirdSNS;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.service.ShareService;
import com.drarolia.android.vo.ShareEticketUseVO;
import com.drarolia.android.vo.UserAuthorClass;
import com.drarolia.android.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 储值卡使用界面（展示二维码）
 */
public class MyStoreCardUseActivity extends Activity {
	
	/**
	 * Container of the per-detail QR pages; setViewData empties it and refills it on every resume.
	 */
	private ScrollLayout scrollLayout;

	private Button leftButton;
	private Button rightButton;
	private TextView topTitle;
	
	/**
	 * Tips line in the warm-tips panel; setViewData restarts its scroll animation on each resume.
	 */
	private TextView warmTipsText;
	private Animation scrollAnimation;
	
	/**
	 * Assigned only in setViewData, so it stays null until the first onResume; readyShareEticket
	 * dereferences it.
	 */
	private ToggleButton shareFlagToggle;
	
	/**
	 * Keyed by a network id as a decimal string, for example "1" or "101". True means the network
	 * is bound and currently selected. Ids that setThirdShareView does not handle have no entry,
	 * and shareEticket then treats them as not selected.
	 */
	private HashMap<String, Boolean> shareFlagMap;
	
	/**
	 * Network list read once in setUpView and walked by setThirdShareView; shareEticket fetches
	 * its own copy.
	 */
	private List<ThirdSNS> snsList;
	
	/**
	 * Card being shown, read from the "store_card" extra; setViewData dereferences it without a
	 * null check, so the extra must be present.
	 */
	private StoreCard storeCard;
	
	private AsyncImageLoader imageLoader;
	
	private AlertDialog.Builder builder;
	private ScrollLayout.OnScrollToScreenListener scrollListener;
	
	/**
	 * 屏幕原始亮度
	 */
	private float screenBrightness = 0.5f;
	
	/**
	 * Window attributes captured in onResume and reused in onPause to put the saved brightness
	 * back; onPause checks it for null before use.
	 */
	private
	WindowManager.LayoutParams windowLayoutParams;
	
	/**
	 * A new FULL_WAKE_LOCK is created and acquired in every onResume; the matching onPause
	 * releases it.
	 */
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	
	private ProgressDialog progress;
	
	int dp120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eticket_use_two_d_code);
		
		// Must run before onResume, because setViewData reads storeCard there.
		storeCard = (StoreCard) getIntent().getSerializableExtra("store_card");
		
		// setUpView must come first: setUpListener attaches to rightButton, which setUpView looks
		// up.
		setUpView();
		setUpListener();
		
        scrollListener = new ScrollLayout.OnScrollToScreenListener() {
			@Override
			public void doAction(int whichScreen) {
				
			}
        };
        
		scrollLayout.setOnScrollToScreen(scrollListener);
        //设定默认的屏幕
		scrollLayout.setDefaultScreen(0);
	}
	
	@Override
	protected void onResume() {
		// Saves the current window brightness before forcing 1f (maximum); onPause writes the
		// saved value back. If the window had no override, the saved value is whatever the
		// attributes held, and that same value is restored.
		windowLayoutParams = getWindow().getAttributes();
		screenBrightness = windowLayoutParams.screenBrightness;
		windowLayoutParams.screenBrightness = 1f;
		getWindow().setAttributes(windowLayoutParams);
		
		// Holds the screen on while the QR codes are displayed; released in onPause.
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		wakeLock.acquire();
		
		// Rebuilds every page and the share icons on each resume, so changes made elsewhere (such
		// as a network bound in the bind screen) appear on return.
		setViewData();
		
		super.onResume();
	}
	
	/**
	 * 界面组件初始化
	 */
	private void setUpView() {
		
		dp120 = AppTools.px2dip(this, 120f);
		
		scrollLayout = (ScrollLayout) findViewById(R.id.eticket_use_two_d_code_scroll_layout);

		View topView = findViewById(R.id.eticket_use_two_p_code_top_panel);
		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		
		setTopViewData();
		
		builder = new AlertDialog.Builder(this);
		
		// The tips TextView sits inside a nested panel, hence the two-step lookup.
		warmTipsText = (TextView) findViewById(R.id.eticket_use_two_d_code_warmtips).findViewById(R.id.condition_panel_tv);
		scrollAnimation = AnimationUtils.loadAnimation(this, R.anim.params_banner_scroll); //文字滚动动画
		
		imageLoader = new AsyncImageLoader();
		
		// Starts empty; setThirdShareView puts one entry per recognised network, and later resumes
		// overwrite the same keys.
		shareFlagMap = new HashMap<String, Boolean>();
		snsList = ThirdSNS.getSnsList();
		
		// Cancelable with Back but not by touching outside the dialog.
		progress = new ProgressDialog(this);
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);
		progress.setTitle(R.string.please_wait);
		
	}
	
	/**
	 * 框架数据设置
	 */
	private void setViewData() {
		
		warmTipsText.setText(R.string.height_light_quick_check);
		warmTipsText.startAnimation(scrollAnimation);
		
		View shareView = findViewById(R.id.eticket_use_two_d_code_share_view);
		shareFlagToggle = (ToggleButton) shareView.findViewById(R.id.third_share_component_shareflag_togglebutton);
		ImageView sinaShareView = (ImageView) shareView.findViewById(R.id.third_share_for_sina);
		ImageView tencentShareView = (ImageView) shareView.findViewById(R.id.third_share_for_qq);
		ImageView neteasyShareView = (ImageView) shareView.findViewById(R.id.third_share_for_neteasy);
		ImageView sohuShareView = (ImageView) shareView.findViewById(R.id.third_share_for_sohu);
		ImageView kaixinShareView = (ImageView) shareView.findViewById(R.id.third_share_for_kaixin);
		ImageView renrenShareView = (ImageView) shareView.findViewById(R.id.third_share_for_renren);
		
		setThirdShareView(sinaShareView, tencentShareView, neteasyShareView, sohuShareView, kaixinShareView, renrenShareView);
		
		shareFlagToggle.setOnCheckedChangeListener(shareFlagToggleListener);
		
		// 清空原有内容
		scrollLayout.removeAllViews();
		
		ArrayList<StoreCard.StoreCardDetail> cardDetailList = storeCard.getStoreCardDetailList();
		// The null check sits in the loop condition, so a null detail list yields no pages and no
		// error.
		for(int i=0; cardDetailList!=null && i<cardDetailList.size(); i++) {
			
			View itemView = LayoutInflater.from(this).inflate(R.layout.storecard_use_two_d_code_item, null);
			
			StoreCard.StoreCardDetail cardDetail = cardDetailList.get(i);
			
			// Null entries are skipped but still use up an index. With [a, null, b] the pages read
			// "第1张" and "第3张", and each shows "共3张(滑动查看)".
			if(cardDetail != null) {
				
				// The detail id is stored as the page view's tag so a page can be matched to its
				// detail.
				itemView.setTag(cardDetail.getId());
				
				ImageView twoDImageView = (ImageView) itemView.findViewById(R.id.storecard_use_two_d_code_item_codeimage_iv);
				ImageView canNotUseImage = (ImageView) itemView.findViewById(R.id.storecard_use_two_d_code_item_can_not_use_img_iv);
				TextView cardNoView = (TextView) itemView.findViewById(R.id.storecard_use_two_d_code_item_cardno);
				TextView pageIndexView = (TextView) itemView.findViewById(R.id.storecard_use_two_d_code_item_pageindex_tv);
				TextView brandNameView = (TextView) itemView.findViewById(R.id.storecard_use_two_d_code_item_brandname_tv);
				TextView eticketNameView = (TextView) itemView.findViewById(R.id.storecard_use_two_d_code_item_cardname_tv);
				TextView pageCountView = (TextView) itemView.findViewById(R.id.storecard_use_two_d_code_item_pagecount);
				TextView cardTypeView = (TextView) itemView.findViewById(R.id.storecard_use_two_d_code_item_cardtype);
				TextView initMoneyView = (TextView) itemView.findViewById(R.id.storecard_use_two_d_code_item_initmoney);
				TextView remainMoneyView = (TextView) itemView.findViewById(R.id.storecard_use_two_d_code_item_remainmoney);
				TextView initTimesView = (TextView) itemView.findViewById(R.id.storecard_use_two_d_code_item_inittimes);
				TextView remainTimesView = (TextView) itemView.findViewById(R.id.storecard_use_two_d_code_item_remaintimes);
				TextView deadlineView = (TextView) itemView.findViewById(R.id.storecard_use_two_d_code_item_deadline);
				
				// 设置默认图片
				twoDImageView.setImageResource(R.drawable.photo_no_b);
				
				// 读取本地图片
				Drawable QRCodeDraw = NativeDataService.getInstance().loadNativeQRCodeImageByURL(this, cardDetail.getTaskCode());
				// Image precedence: placeholder first, then any locally stored QR image for the
				// task code, then a drawable the loader returns at once. An image that arrives
				// later through the callback replaces whatever is showing.
				if(QRCodeDraw != null) {
					// 直接设置为本地图片数据
					twoDImageView.setImageDrawable(QRCodeDraw);
				}
				
				// 读取网络图片
				Drawable cachedDraw = imageLoader.loadDrawable(
						cardDetail.getTaskCode(), 
						twoDImageView, 
						false,
						new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						// A failed load delivers null, which is ignored so the earlier image
						// stays.
						if(imageDrawable != null) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
				if(cachedDraw != null) {
					twoDImageView.setImageDrawable(cachedDraw);
				}
				
				// 隐藏不可使用图片
				canNotUseImage.setVisibility(View.GONE);
				
				cardNoView.setText(cardDetail.getCardNo());
				
				// One-based page label: i = 0 gives "第1张".
				pageIndexView.setText("第"+(i+1)+"张");
				
				eticketNameView.setText(storeCard.getCardName());
				
				// 设置记录条数
				String pageCountStr = "共"+cardDetailList.size()+"张";
				// The swipe hint appears only when there is more than one detail: size 1 gives
				// "共1张", size 2 gives "共2张(滑动查看)".
				if(cardDetailList.size() > 1) {
					pageCountStr += "(滑动查看)";
				}
				pageCountView.setText(pageCountStr);
				
				// 设置卡类型描述
				cardTypeView.setText(getString(R.string.type_label) + storeCard.getCardTypeDesc());
				
				// A null card type skips the switch entirely, leaving the four amount/count views
				// as the layout defines them.
				if(storeCard.getCardType() != null) {
					
					switch (storeCard.getCardType()) {
					// Type 0 hides both money and times rows; any type other than 0, 1 or 2 leaves
					// them untouched.
					case 0:
						// 不显示次数和储值
						initMoneyView.setVisibility(View.GONE);
						remainMoneyView.setVisibility(View.GONE);
						initTimesView.setVisibility(View.GONE);
						remainTimesView.setVisibility(View.GONE);
						break;
					// Initial money comes from the card and remaining money from this detail, both
					// formatted by AppTools.formatMoneyFloat.
					case 1: // 储值卡
						
						// 显示储值相关内容
						initMoneyView.setVisibility(View.VISIBLE);
						remainMoneyView.setVisibility(View.VISIBLE);
						
						// 设置初始金额
						initMoneyView.setText(getString(R.string.init_money) + 
								AppTools.formatMoneyFloat(storeCard.getInitMoney()) + 
								getString(R.string.yuan));
						// 设置剩余金额
						remainMoneyView.setText(getString(R.string.remain_money) + 
								AppTools.formatMoneyFloat(cardDetail.getRemainMoney()) + 
								getString(R.string.yuan));
						
						// 隐藏次数相关内容
						initTimesView.setVisibility(View.GONE);
						remainTimesView.setVisibility(View.GONE);
						break;
					// Each count label is set only when its value is non-null; otherwise the view
					// is shown with its layout text.
					case 2: // 次卡
						
						// 隐藏储值相关内容
						initMoneyView.setVisibility(View.GONE);
						remainMoneyView.setVisibility(View.GONE);
						
						// 显示次数相关内容
						initTimesView.setVisibility(View.VISIBLE);
						remainTimesView.setVisibility(View.VISIBLE);
						
						// 设置初始次数
						if(storeCard.getInitCount() != null) {
							initTimesView.setText(getString(R.string.init_times) + 
									storeCard.getInitCount() + 
									getString(R.string.unit_times));
						}
						// 设置剩余次数
						if(cardDetail.getRemainCount() != null) {
							remainTimesView.setText(getString(R.string.remain_times) + 
									cardDetail.getRemainCount() + 
									getString(R.string.unit_times));
						}
						
						break;
		
					default:
						break;
					}
					
				}
				
				// Validity text comes from the detail's own description, so pages can differ.
				deadlineView.setText(getString(R.string.useful_life) + cardDetail.getDateTypeDesc());
				
				// 添加二维码元素到滚动视图中
				scrollLayout.addView(itemView);
				
				// Google分析器 - 点击电子券——查看二维码使用（带进入ID）
				Waiter.getGoogleAnalyticsTracker().trackPageView("/android/eticketQRCodeView/eticketId/" 
						+ cardDetail.getId() + "/userId/" + User.getInstance().getId());
			}
		}
		
	}
	
	/**
	 * 设置第三方分享组件
	 * 
	 * @param sinaShareView
	 * @param tencentShareView
	 * @param neteasyShareView
	 * @param sohuShareView
	 * @param kaixinShareView
	 * @param renrenShareView
	 */
	private void setThirdShareView(
			ImageView sinaShareView, 
			ImageView tencentShareView, 
			ImageView neteasyShareView, 
			ImageView sohuShareView, 
			ImageView kaixinShareView, 
			ImageView renrenShareView
			) {
		
		// Each network id maps to one fixed icon: 1, 3, 2, 5, 102 and 101 go to the six views in
		// parameter order. Any other id falls to default and gets no icon, listener or map entry.
		for(int i=0; snsList!=null && i<snsList.size(); i++) {
			
			ThirdSNS sns = snsList.get(i);
			if(sns != null) {
				
				Integer bind = sns.getBind();
				// Assumes every network has a non-null id; both the key and the switch dereference
				// it.
				String key = sns.getId().toString();
				
				switch (sns.getId()) {
				
				case 1:
					// bind equal to 1 marks the network as bound. Only bound networks start
					// selected and can be toggled; a null or other value is handled as unbound.
					if(bind != null && bind == 1) {
						shareFlagMap.put(key, true);
						sinaShareView.setImageResource(R.drawable.sina);
						sinaShareView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Each tap flips the flag and swaps between the normal and the
								// "_false" icon, so the icon always mirrors the map value.
								if(shareFlagMap.get(key)!=null && shareFlagMap.get(key)) {
									shareFlagMap.put(key, false);
									sinaShareView.setImageResource(R.drawable.sina_false);
								}else {
									shareFlagMap.put(key, true);
									sinaShareView.setImageResource(R.drawable.sina);
								}
							}
						});
					}else {
						// An unbound network is flagged false, so it is never shared until bound.
						// A tap opens the bind screen instead of toggling.
						shareFlagMap.put(key, false);
						sinaShareView.setImageResource(R.drawable.sina_false);
						sinaShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MyStoreCardUseActivity.this, BindSNSWebViewActivity.class);
								
								UserAuthorClass userAuthor = Waiter.getUserAuthorClass(MyStoreCardUseActivity.this.getApplicationContext());
								
								// Query values are appended as they are, without URL encoding; the
								// bind web view receives this URL through the "bind_sns_url"
								// extra.
								String url = 
									"https://www.cardapp.example/mapisnsbind/synchronizesetsinawb"
									+ "?uniqueid=" + userAuthor.getUniqueId()
									+ "&identifystamp=" + userAuthor.getIdentifyStamp()
									+ "&signkey=" + userAuthor.getSignKey()
									;
								
								intent.putExtra("bind_sns_url", url);
								
								startActivity(intent);
								
							}
						});
					}
					break;

				// Same bound/unbound pattern as id 1, with its own icons and bind endpoint.
				case 101:
					if(bind != null && bind == 1) {
						shareFlagMap.put(key, true);
						renrenShareView.setImageResource(R.drawable.renren);
						renrenShareView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if(shareFlagMap.get(key)!=null && shareFlagMap.get(key)) {
									shareFlagMap.put(key, false);
									renrenShareView.setImageResource(R.drawable.renren_false);
								}else {
									shareFlagMap.put(key, true);
									renrenShareView.setImageResource(R.drawable.renren);
								}
							}
						});
					}else {
						shareFlagMap.put(key, false);
						renrenShareView.setImageResource(R.drawable.renren_false);
						renrenShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MyStoreCardUseActivity.this, BindSNSWebViewActivity.class);
								
								UserAuthorClass userAuthor = Waiter.getUserAuthorClass(MyStoreCardUseActivity.this.getApplicationContext());
								
								String url = 
									"https://www.cardapp.example/mapisnsbind/synchronizesetrenren"
									+ "?uniqueid=" + userAuthor.getUniqueId()
									+ "&identifystamp=" + userAuthor.getIdentifyStamp()
									+ "&signkey=" + userAuthor.getSignKey()
									;
								
								intent.putExtra("bind_sns_url", url);
								
								startActivity(intent);
								
							}
						});
					}
					break;

				// Same pattern again; the bind endpoint differs only in its final path segment.
				case 102:
					if(bind != null && bind == 1) {
						shareFlagMap.put(key, true);
						kaixinShareView.setImageResource(R.drawable.kaixin);
						kaixinShareView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if(shareFlagMap.get(key)!=null && shareFlagMap.get(key)){
									shareFlagMap.put(key, false);
									kaixinShareView.setImageResource(R.drawable.kaixin_false);
								}else {
									shareFlagMap.put(key, true);
									kaixinShareView.setImageResource(R.drawable.kaixin);
								}
							}
						});
					}else {
						shareFlagMap.put(key, false);
						kaixinShareView.setImageResource(R.drawable.kaixin_false);
						kaixinShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MyStoreCardUseActivity.this, BindSNSWebViewActivity.class);
								
								UserAuthorClass userAuthor = Waiter.getUserAuthorClass(MyStoreCardUseActivity.this.getApplicationContext());
								
								String url = 
									"https://www.cardapp.example/mapisnsbind/synchronizesetkaixin"
									+ "?uniqueid=" + userAuthor.getUniqueId()
									+ "&identifystamp=" + userAuthor.getIdentifyStamp()
									+ "&signkey=" + userAuthor.getSignKey()
									;
								
								intent.putExtra("bind_sns_url", url);
								
								startActivity(intent);
								
							}
						});
					}
					break;

				// Same pattern, applied to the third icon view.
				case 2:
					if(bind != null && bind == 1) {
						shareFlagMap.put(key, true);
						neteasyShareView.setImageResource(R.drawable.neteasy);
						neteasyShareView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if(shareFlagMap.get(key) != null && shareFlagMap.get(key)) {
									shareFlagMap.put(key, false);
									neteasyShareView.setImageResource(R.drawable.neteasy_false);
								}else {
									shareFlagMap.put(key, true);
									neteasyShareView.setImageResource(R.drawable.neteasy);
								}
							}
						});
					}else {
						shareFlagMap.put(key, false);
						neteasyShareView.setImageResource(R.drawable.neteasy_false);
						neteasyShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MyStoreCardUseActivity.this, BindSNSWebViewActivity.class);
								
								UserAuthorClass userAuthor = Waiter.getUserAuthorClass(MyStoreCardUseActivity.this.getApplicationContext());
								
								String url = 
									"https://www.cardapp.example/mapisnsbind/synchronizeset163wb"
									+ "?uniqueid=" + userAuthor.getUniqueId()
									+ "&identifystamp=" + userAuthor.getIdentifyStamp()
									+ "&signkey=" + userAuthor.getSignKey()
									;
								
								intent.putExtra("bind_sns_url", url);
								
								startActivity(intent);
								
							}
						});
					}
					break;

				// Same pattern, applied to the second icon view.
				case 3:
					if(bind != null && bind == 1) {
						shareFlagMap.put(key, true);
						tencentShareView.setImageResource(R.drawable.qq);
						tencentShareView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if(shareFlagMap.get(key) != null && shareFlagMap.get(key)) {
									shareFlagMap.put(key, false);
									tencentShareView.setImageResource(R.drawable.qq_false);
								}else {
									shareFlagMap.put(key, true);
									tencentShareView.setImageResource(R.drawable.qq);
								}
							}
						});
					}else {
						shareFlagMap.put(key, false);
						tencentShareView.setImageResource(R.drawable.qq_false);
						tencentShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MyStoreCardUseActivity.this, BindSNSWebViewActivity.class);
								
								UserAuthorClass userAuthor = Waiter.getUserAuthorClass(MyStoreCardUseActivity.this.getApplicationContext());
								
								String url = 
									"https://www.cardapp.example/mapisnsbind/synchronizesettxwb"
									+ "?uniqueid=" + userAuthor.getUniqueId()
									+ "&identifystamp=" + userAuthor.getIdentifyStamp()
									+ "&signkey=" + userAuthor.getSignKey()
									;
								
								intent.putExtra("bind_sns_url", url);
								
								startActivity(intent);
								
							}
						});
					}
					break;

				// Same pattern, applied to the fourth icon view.
				case 5:
					if(bind != null && bind == 1) {
						shareFlagMap.put(key, true);
						sohuShareView.setImageResource(R.drawable.sohu);
						sohuShareView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if(shareFlagMap.get(key) != null && shareFlagMap.get(key)) {
									shareFlagMap.put(key, false);
									sohuShareView.setImageResource(R.drawable.sohu_false);
								}else {
									shareFlagMap.put(key, true);
									sohuShareView.setImageResource(R.drawable.sohu);
								}
							}
						});
					}else {
						shareFlagMap.put(key, false);
						sohuShareView.setImageResource(R.drawable.sohu_false);
						sohuShareView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MyStoreCardUseActivity.this, BindSNSWebViewActivity.class);
								
								UserAuthorClass userAuthor = Waiter.getUserAuthorClass(MyStoreCardUseActivity.this.getApplicationContext());
								
								String url = 
									"https://www.cardapp.example/mapisnsbind/synchronizesetsouhu"
									+ "?uniqueid=" + userAuthor.getUniqueId()
									+ "&identifystamp=" + userAuthor.getIdentifyStamp()
									+ "&signkey=" + userAuthor.getSignKey()
									;
								
								intent.putExtra("bind_sns_url", url);
								
								startActivity(intent);
								
							}
						});
					}
					break;

				// Unknown ids are ignored, leaving them absent from shareFlagMap.
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * The left button is INVISIBLE rather than GONE, so it keeps its space and the title stays in
	 * place.
	 */
	private void setTopViewData() {
		
		leftButton.setVisibility(View.INVISIBLE);
		
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.done);
		rightButton.setBackgroundResource(R.drawable.btn_orange_ss);
		
		topTitle.setText(R.string.storecard_use);
		
	}
	
	/**
	 * Done button: marks the card list for refresh, starts sharing if chosen, then closes.
	 */
	private void setUpListener() {
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 标识优惠券列表返回时优惠券已经发生了变化
				MyStoreCardActivity.isRefresh = true;
				
				// Runs before finish so the share thread starts while the activity's fields are
				// still set.
				readyShareEticket();
				
				finish();
			}
		});
	}
	
	/**
	 * Intercepts Back so it performs the same refresh flag and share step as Done before normal
	 * handling closes the screen.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Acts only on key-up, so one press shares once rather than on both down and up.
		if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 标识优惠券列表返回时优惠券已经发生了变化
			MyStoreCardActivity.isRefresh = true;
			
			readyShareEticket();
		}
		
		// The event is always passed on, so Back's default behaviour still applies.
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 准备分享
	 */
	private void readyShareEticket() {
		
		// The master toggle decides whether anything is shared; the per-network flags are
		// consulted only when it is checked.
		if (shareFlagToggle.isChecked()) {
			
			// Google分析器 - 点击电子券使用分享——分享
			Waiter.getGoogleAnalyticsTracker().trackPageView("/android/eticketShareAlert_okEvent/userId/" +
					User.getInstance().getId());
			
			// The live map is passed, so the flags as they stand when the user leaves are what get
			// shared.
			shareEticket(storeCard, shareFlagMap);
			
		}else {
			
			// Google分析器 - 点击电子券使用分享——放弃
			Waiter.getGoogleAnalyticsTracker().trackPageView("/android/eticketShareAlert_cancleEvent/userId/" +
					User.getInstance().getId());
			
		}
		
	}
	
	/**
	 * 分享
	 * @param storeCard
	 * @param shareFlagMap
	 */
	private void shareEticket(final StoreCard storeCard, final HashMap<String, Boolean> shareFlagMap) {
		
		// The request runs on a new thread rather than the UI thread. The thread reads the card
		// and map captured here and may still be running after finish.
		new Thread() {
			public void run() {
				
				ShareEticketUseVO vo = new ShareEticketUseVO();
				
				ArrayList<StoreCard.StoreCardDetail> detailList = storeCard.getStoreCardDetailList();
				if(detailList != null) {
					// The array has one slot per detail; a null detail leaves a null slot at its
					// index.
					Long[] eticketIds = new Long[detailList.size()];
					for(int i=0; i<detailList.size(); i++) {
						StoreCard.StoreCardDetail detail = detailList.get(i);
						if(detail != null) {
							eticketIds[i] = Long.valueOf(detail.getId());
						}
					}
					vo.eticketIds = eticketIds;
				}
				
				if(shareFlagMap != null) {
					// Fetches the network list afresh and keeps the ids whose flag is true. An id
					// with no map entry gives null and is skipped.
					List<ThirdSNS> snsList = ThirdSNS.getSnsList();
					ArrayList<Integer> snsIds = new ArrayList<Integer>();
					for(int i=0; snsList!=null && i<snsList.size(); i++) {
						Integer snsId = snsList.get(i).getId();
						Boolean shareFlag = shareFlagMap.get(snsId.toString());
						if(shareFlag != null && shareFlag) {
							snsIds.add(snsId);
						}
					}
					vo.thirdIds = snsIds;
				}
				
				// The share call happens only if at least one network is selected. For example,
				// flags {"1": true, "2": false} send thirdIds [1]; all false sends nothing.
				if(vo.thirdIds!=null && vo.thirdIds.size()>0) {
					ShareService.getInstance().shareEticketUse(vo, MyStoreCardUseActivity.this, getApplication());
				}
				
			};
		}.start();
		
	}
	
	/**
     * 分享按钮状态监听
     */
    CompoundButton.OnCheckedChangeListener shareFlagToggleListener = new CompoundButton.OnCheckedChangeListener() {
        // Only the toggle's background changes here; readyShareEticket reads isChecked directly.
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked) {
            	shareFlagToggle.setBackgroundResource(R.drawable.icon_duoxuan);
            }else {
            	shareFlagToggle.setBackgroundResource(R.drawable.icon_duoxuan_n);
            }
        }
    };
	
	@Override
	protected void onPause() {
		// Releases the lock acquired in onResume, then restores the brightness saved there.
		super.onPause();
		
		// 解开电源锁
		wakeLock.release();
		
		if (windowLayoutParams != null) {
			windowLayoutParams.screenBrightness = screenBrightness;
			getWindow().setAttributes(windowLayoutParams);
		}
	}
	
}
