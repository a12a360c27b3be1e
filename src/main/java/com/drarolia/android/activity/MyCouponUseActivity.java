/*
 * Displays a coupon's redemption code and, when the user leaves, can post the redemption to the
 * linked social accounts the user has selected. The coupon arrives as a serializable intent extra,
 * and onCreate picks one of two layouts from its code type. For a text code it fills the code
 * string; for an image code it loads the image. It then finds the share panel. Each onResume
 * rebuilds shareFlagMap from ThirdSNS.getSnsList(), turns window brightness to full and takes a
 * wake lock, and onPause undoes both. Every way out of the screen runs shareCoupon before
 * finish(): confirming the dialog in the text layout, or pressing back in the image layout.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drarolia.android.R;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Coupon;
import com.drarolia.android.entity.ThirdSNS;
import com.drarolia.android.service.ShareService;
import com.drarolia.android.vo.ShareCouponVO;
import com.drarolia.android.vo.UserAuthorClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Both layouts fill the same view fields (brand, coupon name, top bar buttons, shareView), so the
 * later methods work without knowing which layout was chosen.
 */
public class MyCouponUseActivity extends Activity {
	
	private TextView uniqueCodeView;
	private Button leftButton;
	private Button rightButton;
	private TextView brandNameView;
	private TextView couponNameView;
	private ImageView twoPImage;
	private Coupon coupon;
	private TextView topTitle;
	private View shareView;
	private ImageView sinaShareView;
	private ImageView tencentShareView;
	private ImageView neteasyShareView;
	private ImageView sohuShareView;
	private ImageView kaixinShareView;
	private ImageView renrenShareView;
	private ToggleButton shareFlagToggle;
	/**
	 * Maps a social account id (1, 2, 3, 5, 101 or 102) to whether this redemption should be
	 * posted there. setShareViewData rebuilds it on every onResume, the icon listeners flip it,
	 * and shareCoupon reads it.
	 */
	private HashMap<Integer,Boolean> shareFlagMap;
	/**
	 * Kept so onPause can write the saved brightness back into the same attributes object that
	 * onResume changed.
	 */
	private WindowManager.LayoutParams windowLayoutParams;
	/**
	 * Overwritten in onResume with the window's current value before it is ever read. The 0.5
	 * initial value is therefore never restored.
	 */
	private float screenBrightness = 0.5f;	
    PowerManager powerManager = null;
    /**
     * Created and acquired anew in each onResume and released in each onPause, so a lock is held
     * only while the screen is in the foreground.
     */
    PowerManager.WakeLock wakeLock = null;
	
    
    /**
     * Reads the coupon before setViewContentView, because the layout choice depends on it. If the
     * extra is missing, coupon is null and no layout or listeners are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          coupon = (Coupon)getIntent().getSerializableExtra("my_coupon");
          this.setViewContentView();
    }
    
    /**
     * Share bindings are reloaded on every resume rather than once in onCreate. When the bind
     * screen opened from a grey icon closes, this method runs again and reads the account list
     * again.
     */
    @Override
    protected void onResume() {
          super.onResume();
          if (null != coupon){
              this.setShareViewData();
          } 
          // Saves the window brightness and forces it to 1.0 (full). If the window had no
          // override, the saved value is the system default marker (-1), and writing that back in
          // onPause hands control back to the system setting.
          windowLayoutParams = this.getWindow().getAttributes();
          this.screenBrightness = windowLayoutParams.screenBrightness;
          windowLayoutParams.screenBrightness = 1.0f;
          this.getWindow().setAttributes(windowLayoutParams);
         
          powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
          // A full wake lock keeps the screen and keyboard on at full power for as long as it is
          // held. It is paired one-for-one with the release in onPause.
          wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
          wakeLock.acquire();
    }

	/**
	 * Undoes onResume in the reverse resource order: releases the wake lock, then puts back the
	 * brightness saved on resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		wakeLock.release();
		// Null only if onResume never ran, which Android's lifecycle does not allow before
		// onPause.
		if (windowLayoutParams != null) {
			windowLayoutParams.screenBrightness = this.screenBrightness;
			this.getWindow().setAttributes(windowLayoutParams);
		}
     }
	
	/**
	 * Picks the layout from coupon.getCodeType(). The text layout wires the right button; the
	 * image layout wires the left button. Both then look up the share panel.
	 */
	private void setViewContentView() {
          if (null != coupon){
              Integer codeType = coupon.getCodeType();
              // Trace: codeType null, 0 or 2 gives the text-code layout; 1 gives the image layout.
              // Any other value matches neither branch, so no layout is set and shareView stays
              // null.
              if (codeType == null || codeType == 0 || codeType == 2) {
                  this.setContentView(R.layout.coupon_use_unique);
                  this.setUniqueCodeView();
                  this.setUniqueViewData();
                  this.setRightButtonListener();
              }
              // The null check comes first because comparing a null Integer with 1 would unbox it
              // and throw.
              if (codeType != null && codeType == 1) {
                  this.setContentView(R.layout.coupon_use_two_dimension_code);
                  this.setTwoPCodeView();
                  this.setTwoPViewData();
                  this.setLeftButtonListener();
              }
              // Runs after either branch so shareView holds whichever layout's panel was found.
              this.setShareView();
          }
    }
    
    /**
     * The right button only opens the confirmation dialog. Sharing and finishing happen only when
     * the user confirms there.
     */
    private void setRightButtonListener() {
          this.rightButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                      exitAlert();
                }
               
          });
    }
    
    /**
     * In the image layout the left button is the only exit. It shares and closes at once, with no
     * confirmation step.
     */
    private void setLeftButtonListener() {
          this.leftButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                      alertShareDialog();
                }           
          });
    }
    
    /**
     * Marks both list screens for reload, then finishes. shareCoupon only starts a thread and
     * returns, so finish() does not wait for the post to complete.
     */
    private void alertShareDialog() {
          this.shareCoupon(coupon,shareFlagMap);
          MyCouponActivity.isRefresh = true;
          StorePocketActivity.isRefresh = true;
          finish();  
    }
    

	/**
	 * Binds fields to the text-code layout's ids. The top bar buttons are searched inside the
	 * included top view, because the same ids can appear in other included layouts.
	 */
	private void setUniqueCodeView() {
		this.uniqueCodeView = (TextView) findViewById(R.id.coupon_use_coupon_code_tv);
		this.brandNameView = (TextView) findViewById(R.id.coupon_use_brand_name_tv);
		this.couponNameView = (TextView) findViewById(R.id.coupon_use_coupon_name_tv);
		View topView = findViewById(R.id.coupon_use_unique_top);
		this.topTitle = (TextView)topView.findViewById(R.id.top_title);
		this.topTitle.setText("优惠券使用确认");
		this.leftButton = (Button) topView.findViewById(R.id.top_button_left);
		this.rightButton = (Button) topView.findViewById(R.id.top_button_right);
        // If the layout has no share panel, shareView is null, and setShareView and
        // setShareViewData then skip their work.
        this.shareView = findViewById(R.id.coupon_use_unique_share_layout);
	}

	/**
	 * Does for the image layout what setUniqueCodeView does for the text layout, filling the same
	 * fields from this layout's ids.
	 */
	private void setTwoPCodeView() {
          this.twoPImage = (ImageView) findViewById(R.id.coupon_use_two_dimension_code_codeimage_iv);
          this.brandNameView = (TextView) findViewById(R.id.coupon_use_two_dimension_code_brandname_tv);
          this.couponNameView = (TextView) findViewById(R.id.coupon_use_two_dimension_code_couponname_tv);
          View topView = findViewById(R.id.coupon_use_two_p_code_top);
          this.topTitle = (TextView)topView.findViewById(R.id.top_title);
          this.topTitle.setText("优惠券使用确认");
          this.leftButton = (Button) topView.findViewById(R.id.top_button_left);
          this.rightButton = (Button) topView.findViewById(R.id.top_button_right);
          this.shareView = findViewById(R.id.coupon_use_two_p_code_share_layout);
	}

	/**
	 * Shows a placeholder and a toast first, because the real image may arrive later through the
	 * callback.
	 */
	private void setTwoPViewData() {
		this.twoPImage.setImageResource(R.drawable.photo_no_b);
		AsyncImageLoader imageLoader = new AsyncImageLoader();
		Toast.makeText(this,R.string.qr_code_is_opening,Toast.LENGTH_LONG).show();
		// The loader returns a drawable right away when it already has one; otherwise the callback
		// sets the image once it loads. The callback ignores a null result, so the placeholder
		// stays if loading gives nothing.
		Drawable cachedDraw = imageLoader.loadDrawable(coupon.getCodeImage(),
				twoPImage, false, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						if (null != imageDrawable) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
		// Covers the immediate case where the loader had the image ready and no callback is
		// needed.
		if (null != cachedDraw) {
			twoPImage.setImageDrawable(cachedDraw);
		}
		brandNameView.setText(coupon.getBrandName());
		couponNameView.setText(coupon.getCouponName());
		this.showLeftButton(true);
		this.showRightButton(false);
	}

	/**
	 * Text-code mode hides the left button and shows the right one. dispatchKeyEvent checks these
	 * same visibilities to decide what the back key does.
	 */
	private void setUniqueViewData() {
		this.uniqueCodeView.setText(coupon.getCode());
		this.brandNameView.setText(coupon.getBrandName());
		this.couponNameView.setText(coupon.getCouponName());
		
		this.showLeftButton(false);
		this.showRightButton(true);
	}

	/**
	 * Besides showing or hiding the button, this sets its label and background, since the shared
	 * top bar layout does not fix them.
	 */
	private void showLeftButton(boolean showFlag) {
		if (showFlag) {
			this.leftButton.setVisibility(View.VISIBLE);
			this.leftButton.setText(R.string.back);
			this.leftButton
					.setBackgroundResource(R.drawable.btn_back_selector);
		} else {
			// INVISIBLE, not GONE, so the top bar layout keeps its space. dispatchKeyEvent only
			// tests for VISIBLE.
			this.leftButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The visible right button gets the same label as the dialog's confirm button, so both read as
	 * the same action.
	 */
	private void showRightButton(boolean showFlag) {
		if (showFlag) {
			this.rightButton.setVisibility(View.VISIBLE);
			this.rightButton.setText("已确认");
			this.rightButton.setBackgroundResource(R.drawable.btn_green_s);
		} else {
			this.rightButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The dialog cannot be dismissed by tapping outside or by the back key, so the user must
	 * choose one of the two buttons.
	 */
	private void exitAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.warm_tips_lable);
		alertDialog.setMessage(R.string.coupon_use_affirm);
		alertDialog.setCancelable(false);
		// The confirm action sits on the negative button. It shares, sets only
		// MyCouponActivity.isRefresh (not StorePocketActivity's flag), and finishes.
		alertDialog.setNegativeButton("已确认",
				new DialogInterface.OnClickListener() {
					// 处理确定按钮的事件
					@Override
					public void onClick(DialogInterface dialog, int which) {
                          MyCouponUseActivity.this.shareCoupon(coupon,shareFlagMap);
						MyCouponActivity.isRefresh = true;
						finish();
					}
				});
		// A null listener just closes the dialog, leaving the user on the coupon screen.
		alertDialog.setPositiveButton("我忘了", null);
		alertDialog.show();
	}
	
	/**
	 * Handles the back key itself on key-up so it follows the same exit path as the visible top
	 * bar button. Returning false without calling super keeps the event from reaching the default
	 * back handling that would finish the activity.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Text layout: back opens the confirmation dialog instead of closing the screen.
			if (this.rightButton.getVisibility() == View.VISIBLE) {
				this.exitAlert();
				return result;
			} else if(this.leftButton.getVisibility() == View.VISIBLE){
				this.alertShareDialog();
				return result;
			}
		}
		// Any other key, and the back key's ACTION_DOWN, go to the normal dispatch.
		result = super.dispatchKeyEvent(event);
		return result;
	}
    
    /**
     * Looks up the toggle and the six account icons within the panel. Icons are only filled in
     * later by setShareViewData.
     */
    private void setShareView() {
          if (null != this.shareView) {
                this.shareFlagToggle = (ToggleButton) this.shareView.findViewById(R.id.third_share_component_shareflag_togglebutton);
                this.sinaShareView = (ImageView) this.shareView.findViewById(R.id.third_share_for_sina);
                this.tencentShareView = (ImageView) this.shareView.findViewById(R.id.third_share_for_qq);
                this.neteasyShareView = (ImageView) this.shareView.findViewById(R.id.third_share_for_neteasy);
                this.sohuShareView = (ImageView) this.shareView.findViewById(R.id.third_share_for_sohu);
                this.kaixinShareView = (ImageView) this.shareView.findViewById(R.id.third_share_for_kaixin);
                this.renrenShareView = (ImageView) this.shareView.findViewById(R.id.third_share_for_renren);
                // shareFlagToggleListener is a field initialised when the activity is constructed,
                // so it is already set when attached here.
                this.shareFlagToggle.setOnCheckedChangeListener(this.shareFlagToggleListener);
          }
    }
    
    
    /**
     * Only swaps the toggle's background to match its state. shareCoupon reads isChecked()
     * directly, so this listener does not affect whether sharing happens.
     */
    CompoundButton.OnCheckedChangeListener shareFlagToggleListener = new CompoundButton.OnCheckedChangeListener () {
          @Override
          public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                      shareFlagToggle.setBackgroundResource(R.drawable.icon_duoxuan);
                } else {
                      shareFlagToggle.setBackgroundResource(R.drawable.icon_duoxuan_n);
                }    
          }         
    };
    
    
    /**
     * For each account in the list, sets the matching icon's image and click action, and seeds
     * shareFlagMap with the account's starting selection. A new map is created each time, so
     * selections made before leaving the screen are dropped on resume.
     */
    private void setShareViewData() {
          if (null != this.shareView) {
                // If shareView is null, this line is skipped and shareFlagMap stays null.
                // shareCoupon then sends no ids.
                this.shareFlagMap = new HashMap<Integer, Boolean>();
                List<ThirdSNS> snsList = ThirdSNS.getSnsList();
                if (null != snsList) {
                      for (int i = 0; i < snsList.size();i++) {
                            ThirdSNS sns = snsList.get(i);
                            if (null != sns) {
                                  final Integer key = sns.getId();
                                  Integer bind = sns.getBind();
                                  // Ids other than 1, 2, 3, 5, 101 and 102 fall to default. They
                                  // get no map entry, so shareCoupon's lookup returns null for
                                  // them and they are never shared.
                                  switch (key) {
                                  case 1:
                                        // A bound account (bind == 1) starts selected with its
                                        // normal icon, and tapping the icon toggles the selection.
                                        // An unbound account starts unselected with its grey icon,
                                        // and tapping opens the bind web page instead.
                                        if (null != bind && bind == 1) {
                                            this.shareFlagMap.put(key, true);
                                            this.sinaShareView.setImageResource(R.drawable.sina);
                                            this.sinaShareView.setOnClickListener(new View.OnClickListener(){
                                                  @Override
                                                  public void onClick(View v) {
                                                        // key is final, so each listener remembers its own
                                                        // account id. Example: a first tap on bound id 1
                                                        // finds true, stores false and shows the grey icon;
                                                        // a second tap restores true.
                                                        if (null != shareFlagMap.get(key) && shareFlagMap.get(key)) {
                                                              shareFlagMap.put(key, false);
                                                              sinaShareView.setImageResource(R.drawable.sina_false);
                                                        } else {
                                                              shareFlagMap.put(key, true);
                                                              sinaShareView.setImageResource(R.drawable.sina);
                                                        }
                                                  }
                                            });
                                      } else {
                                            // An unbound account is put in the map as false, so
                                            // even with the toggle checked shareCoupon skips it
                                            // until it is bound.
                                            this.shareFlagMap.put(key, false);
                                            this.sinaShareView.setImageResource(R.drawable.sina_false);
                                            this.sinaShareView.setOnClickListener(new View.OnClickListener(){
                                                  @Override
                                                  public void onClick(View v) {
                                                        Intent intent = new Intent(MyCouponUseActivity.this,BindSNSWebViewActivity.class);
                                                        UserAuthorClass userAuthor = Waiter.getUserAuthorClass(getApplicationContext());
                                                        // The bind page address carries the current user's
                                                        // unique id, identify stamp and sign key from Waiter
                                                        // as query parameters. Each account case calls its
                                                        // own path; the rest of the setup is the same.
                                                        String url = "https://www.couponapp.example/mapisnsbind/synchronizesetsinawb?uniqueid=" + userAuthor.getUniqueId()
                                                                     + "&identifystamp=" + userAuthor.getIdentifyStamp() + "&signkey=" + userAuthor.getSignKey();
                                                        intent.putExtra("bind_sns_url", url);
                                                        startActivity(intent);
                                                  }
                                            });
                                      }
                                        break;
                                  // Cases 2, 3, 5, 101 and 102 repeat case 1's pattern, each with
                                  // its own icon view, image pair and bind path.
                                  case 2:
                                      if (null != bind && bind == 1) {
                                          this.shareFlagMap.put(key, true);
                                          this.neteasyShareView.setImageResource(R.drawable.neteasy);
                                          this.neteasyShareView.setOnClickListener(new View.OnClickListener(){
                                                @Override
                                                public void onClick(View v) {
                                                      if (null != shareFlagMap.get(key) && shareFlagMap.get(key)) {
                                                            shareFlagMap.put(key, false);
                                                            neteasyShareView.setImageResource(R.drawable.neteasy_false);
                                                      } else {
                                                            shareFlagMap.put(key, true);
                                                            neteasyShareView.setImageResource(R.drawable.neteasy);
                                                      }
                                                }
                                          });
                                    } else {
                                          this.shareFlagMap.put(key, false);
                                          this.neteasyShareView.setImageResource(R.drawable.neteasy_false);
                                          this.neteasyShareView.setOnClickListener(new View.OnClickListener(){
                                                @Override
                                                public void onClick(View v) {
                                                      Intent intent = new Intent(MyCouponUseActivity.this,BindSNSWebViewActivity.class);
                                                      UserAuthorClass userAuthor = Waiter.getUserAuthorClass(getApplicationContext());
                                                      String url = "https://www.couponapp.example/mapisnsbind/synchronizeset163wb?uniqueid=" + userAuthor.getUniqueId()
                                                                   + "&identifystamp=" + userAuthor.getIdentifyStamp() + "&signkey=" + userAuthor.getSignKey();
                                                      intent.putExtra("bind_sns_url", url);
                                                      startActivity(intent);
                                                }
                                          });
                                    }
                                      break;
                                  case 3:
                                      if (null != bind && bind == 1) {
                                          this.shareFlagMap.put(key, true);
                                          this.tencentShareView.setImageResource(R.drawable.qq);
                                          this.tencentShareView.setOnClickListener(new View.OnClickListener(){
                                                @Override
                                                public void onClick(View v) {
                                                      if (null != shareFlagMap.get(key) && shareFlagMap.get(key)) {
                                                            shareFlagMap.put(key, false);
                                                            tencentShareView.setImageResource(R.drawable.qq_false);
                                                      } else {
                                                            shareFlagMap.put(key, true);
                                                            tencentShareView.setImageResource(R.drawable.qq);
                                                      }
                                                }
                                          });
                                    } else {
                                          this.shareFlagMap.put(key, false);
                                          this.tencentShareView.setImageResource(R.drawable.qq_false);
                                          this.tencentShareView.setOnClickListener(new View.OnClickListener(){
                                                @Override
                                                public void onClick(View v) {
                                                      Intent intent = new Intent(MyCouponUseActivity.this,BindSNSWebViewActivity.class);
                                                      UserAuthorClass userAuthor = Waiter.getUserAuthorClass(getApplicationContext());
                                                      String url = "https://www.couponapp.example/mapisnsbind/synchronizesettxwb?uniqueid=" + userAuthor.getUniqueId()
                                                                   + "&identifystamp=" + userAuthor.getIdentifyStamp() + "&signkey=" + userAuthor.getSignKey();
                                                      intent.putExtra("bind_sns_url", url);
                                                      startActivity(intent);
                                                }
                                          });
                                    }
                                      break;
                                  // Id 4 is absent, so such an account shows no icon state and
                                  // gets no map entry.
                                  case 5:
                                      if (null != bind && bind == 1) {
                                          this.shareFlagMap.put(key, true);
                                          this.sohuShareView.setImageResource(R.drawable.sohu);
                                          this.sohuShareView.setOnClickListener(new View.OnClickListener(){
                                                @Override
                                                public void onClick(View v) {
                                                      if (null != shareFlagMap.get(key) && shareFlagMap.get(key)) {
                                                            shareFlagMap.put(key, false);
                                                            sohuShareView.setImageResource(R.drawable.sohu_false);
                                                      } else {
                                                            shareFlagMap.put(key, true);
                                                            sohuShareView.setImageResource(R.drawable.sohu);
                                                      }
                                                }
                                          });
                                    } else {
                                          this.shareFlagMap.put(key, false);
                                          this.sohuShareView.setImageResource(R.drawable.sohu_false);
                                          this.sohuShareView.setOnClickListener(new View.OnClickListener(){
                                                @Override
                                                public void onClick(View v) {
                                                      Intent intent = new Intent(MyCouponUseActivity.this,BindSNSWebViewActivity.class);
                                                      UserAuthorClass userAuthor = Waiter.getUserAuthorClass(getApplicationContext());
                                                      String url = "https://www.couponapp.example/mapisnsbind/synchronizesetsouhu?uniqueid=" + userAuthor.getUniqueId()
                                                                   + "&identifystamp=" + userAuthor.getIdentifyStamp() + "&signkey=" + userAuthor.getSignKey();
                                                      intent.putExtra("bind_sns_url", url);
                                                      startActivity(intent);
                                                }
                                          });
                                    }
                                      break;
                                  case 101:
                                      if (null != bind && bind == 1) {
                                          this.shareFlagMap.put(key, true);
                                          this.renrenShareView.setImageResource(R.drawable.renren);
                                          this.renrenShareView.setOnClickListener(new View.OnClickListener(){
                                                @Override
                                                public void onClick(View v) {
                                                      if (null != shareFlagMap.get(key) && shareFlagMap.get(key)) {
                                                            shareFlagMap.put(key, false);
                                                            renrenShareView.setImageResource(R.drawable.renren_false);
                                                      } else {
                                                            shareFlagMap.put(key, true);
                                                            renrenShareView.setImageResource(R.drawable.renren);
                                                      }
                                                }
                                          });
                                    } else {
                                          this.shareFlagMap.put(key, false);
                                          this.renrenShareView.setImageResource(R.drawable.renren_false);
                                          this.renrenShareView.setOnClickListener(new View.OnClickListener(){
                                                @Override
                                                public void onClick(View v) {
                                                      Intent intent = new Intent(MyCouponUseActivity.this,BindSNSWebViewActivity.class);
                                                      UserAuthorClass userAuthor = Waiter.getUserAuthorClass(getApplicationContext());
                                                      String url = "https://www.couponapp.example/mapisnsbind/synchronizesetrenren?uniqueid=" + userAuthor.getUniqueId()
                                                                   + "&identifystamp=" + userAuthor.getIdentifyStamp() + "&signkey=" + userAuthor.getSignKey();
                                                      intent.putExtra("bind_sns_url", url);
                                                      startActivity(intent);
                                                }
                                          });
                                    }
                                      break;
                                  case 102:
                                      if (null != bind && bind == 1) {
                                          this.shareFlagMap.put(key, true);
                                          this.kaixinShareView.setImageResource(R.drawable.kaixin);
                                          this.kaixinShareView.setOnClickListener(new View.OnClickListener(){
                                                @Override
                                                public void onClick(View v) {
                                                      if (null != shareFlagMap.get(key) && shareFlagMap.get(key)) {
                                                            shareFlagMap.put(key, false);
                                                            kaixinShareView.setImageResource(R.drawable.kaixin_false);
                                                      } else {
                                                            shareFlagMap.put(key, true);
                                                            kaixinShareView.setImageResource(R.drawable.kaixin);
                                                      }
                                                }
                                          });
                                    } else {
                                          this.shareFlagMap.put(key, false);
                                          this.kaixinShareView.setImageResource(R.drawable.kaixin_false);
                                          this.kaixinShareView.setOnClickListener(new View.OnClickListener(){
                                                @Override
                                                public void onClick(View v) {
                                                      Intent intent = new Intent(MyCouponUseActivity.this,BindSNSWebViewActivity.class);
                                                      UserAuthorClass userAuthor = Waiter.getUserAuthorClass(getApplicationContext());
                                                      String url = "https://www.couponapp.example/mapisnsbind/synchronizesetkaixin?uniqueid=" + userAuthor.getUniqueId()
                                                                   + "&identifystamp=" + userAuthor.getIdentifyStamp() + "&signkey=" + userAuthor.getSignKey();
                                                      intent.putExtra("bind_sns_url", url);
                                                      startActivity(intent);
                                                }
                                          });
                                    }
                                        break;
                                  // Accounts with unknown ids are left out on purpose by this
                                  // branch, and their icon views keep whatever the layout set.
                                  default:
                                        break;
                                  }  
                            }
                      }
                }
          }
    }
    
    
    /**
     * Does nothing unless the share toggle is checked. Otherwise it collects the selected ids and
     * hands them to ShareService off the UI thread.
     */
    private void shareCoupon(final Coupon coupon,final HashMap<Integer,Boolean> shareFlagMap) {
          if (shareFlagToggle.isChecked()) {
                // A plain thread is used so the service call does not block the UI. Callers
                // finish() right after starting it, so the thread keeps references to the activity
                // and application after the screen closes.
                new Thread(){
                
                      @Override
                      public void run() {
                            ShareCouponVO vo = new ShareCouponVO();
                            vo.codeId = coupon.getCodeId();
                            if (null != shareFlagMap) {
                                  List<ThirdSNS> snsList = ThirdSNS.getSnsList();
                                  
                                  ArrayList<Integer> snsIds = new ArrayList<Integer>();
                                  // Walks the current account list in order and keeps only ids
                                  // whose map value is true. Example: ids [1, 3, 5] with map {1:
                                  // true, 3: false, 5: true} give thirdIds [1, 5].
                                  for (int i=0; null!=snsList && i < snsList.size();i++) { 
                                        Integer snsId = snsList.get(i).getId();
                                        Boolean shareFlag = shareFlagMap.get(snsId);
                                        if (null != shareFlag && shareFlag) {
                                              snsIds.add(snsId);
                                        }
                                  }
                                  vo.thirdIds = snsIds;
                            }
                            // thirdIds stays null when shareFlagMap is null, and is empty when
                            // nothing is selected. In both cases no call is made to ShareService.
                            if ((null != vo.thirdIds && vo.thirdIds.size()>0) ) {
                                  ShareService.getInstance().shareCoupon(vo, MyCouponUseActivity.this,MyCouponUseActivity.this.getApplication());
                            } 
                      }
                      
                }.start();
          }
    }
	
}
