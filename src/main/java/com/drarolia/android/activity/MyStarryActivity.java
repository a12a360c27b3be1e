/*
 * Shows the user's account home screen as a grid of nine feature tiles, plus a top bar with a
 * login button that is hidden while a session is active. onCreate builds the views once, and
 * onResume refreshes them each time the screen returns, first loading locally cached account data
 * when there is no network. Each tile opens a feature screen only if Waiter reports a login. Some
 * tiles also open when the device is offline but a saved user with a name and key exists. The
 * login button either opens the login screen or re-logs in on a background thread with the stored
 * credentials, then reports back to the UI thread through a Handler.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.vo.LoginVO;

/**
 * 我的星美页面
 */
public class MyStarryActivity extends Activity {

	private GridView myStarryGrid;
	private Button leftButton; //登录
	private Button rightButton;
	private TextView topText;
	
	/**
	 * One builder is created in setUpView and shared by every tile listener, which pass it to
	 * Waiter.alertToLogin when the user is not logged in.
	 */
	private AlertDialog.Builder alertDialog;
	
	private MyStarryGridAdapter gridAdapter;
	
	/**
	 * Screen width as returned by AppTools.px2dip for the pixel width. selfAdaptionGridItem
	 * divides it by 92 to get the column count.
	 */
	private int screenWidth;
	
	View.OnClickListener loginButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Offline with a usable saved user, offer either opening system settings or going
			// straight to the login screen, since an automatic re-login cannot reach the server.
			if(notNetAndHasUser()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(MyStarryActivity.this);
				alert.setTitle(R.string.warm_tips_lable);
				alert.setMessage(R.string.not_network);
				alert.setNegativeButton(R.string.open_network,new DialogInterface.OnClickListener() {
						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent myIntent = new Intent(Settings.ACTION_SETTINGS);
						startActivity(myIntent);
					}
				});
				alert.setPositiveButton("直接登录", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Waiter.openLoginActivity(MyStarryActivity.this);						
					}
				});
				alert.show();
			} else {
				User user = NativeDataService.getInstance().loadNativeUser(MyStarryActivity.this);
				// A missing user, or a blank or null name or key, cannot be used to re-login
				// silently, so the full login screen is shown instead.
				if(user == null || user.getUserName() == null || user.getLoginKey() == null || "".equals(user.getUserName().trim()) || "".equals(user.getLoginKey().trim())) {
					Waiter.openLoginActivity(MyStarryActivity.this);
				} else {					
					final ProgressDialog progress = new ProgressDialog(MyStarryActivity.this);
					progress.setTitle("正在登录...");
					progress.setMessage("请稍等...");
					progress.show();
					
					final LoginVO vo = new LoginVO();
					vo.userName = user.getUserName().trim();				
					vo.key = user.getLoginKey().trim();
					
					// Created on the UI thread during the click, so handleMessage runs there and
					// may dismiss the dialog and touch views. msg.what carries the parse result,
					// where 0 means success.
					final Handler handler = new Handler() {
						
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if(progress != null) {
								progress.dismiss();
							}							
							int result = msg.what;
							if(result == 0) {
								Toast.makeText(MyStarryActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();
								setViewData();
							} else {
								// On any non-zero result the text left in
								// AccountService.errorMessage is shown, then the user is sent to
								// the manual login screen.
								Waiter.alertErrorMessage(AccountService.errorMessage, MyStarryActivity.this);
								Waiter.openLoginActivity(MyStarryActivity.this);
							}
						}
					};
					// Network request and parsing run off the UI thread. The result reaches the UI
					// only through handler.sendEmptyMessage.
					new Thread() {
		
						@Override
						public void run() {
							super.run();
							AccountService service = AccountService.getInstance();
							String returnJson = service.getLoginJson(vo, getApplication());	
							int result =  service.parseLoginJson(returnJson, MyStarryActivity.this, getApplication());
							if(result == 0) {
								// The local copy is only overwritten after a successful parse, so
								// a failed attempt keeps the previous saved user.
								NativeDataService.getInstance().saveNativeUser(MyStarryActivity.this, returnJson, vo.key);
							}
							handler.sendEmptyMessage(result);
							
						}
					}.start();		
				}
			}

		}
	};
	
	View.OnClickListener rightButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	/**
	 * Electronic tickets can be opened while logged in, or offline when a saved user exists (see
	 * notNetAndHasUser).
	 */
	View.OnClickListener eticketListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(Waiter.isLoginIn(getApplicationContext()) || notNetAndHasUser()) {
				Intent intent = new Intent(MyStarryActivity.this,MyEticketActivity.class);
				startActivity(intent);
			} else {
				Waiter.alertToLogin(MyStarryActivity.this, alertDialog, getApplication());
			}
		}
	};
	View.OnClickListener storeCardListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(Waiter.isLoginIn(getApplicationContext()) || notNetAndHasUser()) {
				Intent intent = new Intent(MyStarryActivity.this,MyStoreCardActivity.class);
				startActivity(intent);
			} else {
				Waiter.alertToLogin(MyStarryActivity.this, alertDialog, getApplication());
			}
		}
	};
	/**
	 * Unlike tickets, cards and account info, coupons need a live login. The offline saved-user
	 * fallback does not apply here.
	 */
	View.OnClickListener couponListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(Waiter.isLoginIn(getApplicationContext())) {
				Intent intent = new Intent(MyStarryActivity.this,MyCouponActivity.class);
				startActivity(intent);
			} else {
				Waiter.alertToLogin(MyStarryActivity.this, alertDialog, getApplication());
			}		
		}
	};
	View.OnClickListener favouriteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(Waiter.isLoginIn(getApplicationContext())) {
				Intent intent = new Intent(MyStarryActivity.this,MyFavouriteStoreActivity.class);
				startActivity(intent);
			} else {
				Waiter.alertToLogin(MyStarryActivity.this, alertDialog, getApplication());
			}		
		}
	};
	View.OnClickListener accountListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(Waiter.isLoginIn(getApplicationContext())|| notNetAndHasUser()) {
				Intent intent = new Intent(MyStarryActivity.this,AccountManagerActivity.class);
				startActivity(intent);
			} else {
				Waiter.alertToLogin(MyStarryActivity.this, alertDialog, getApplication());
			}
			
		}
	};
	/**
	 * Search needs no login, so this is the only tile that opens its screen unconditionally.
	 */
	View.OnClickListener searchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyStarryActivity.this,ToolsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(intent);			
		}
	};
	//集章卡
	View.OnClickListener chopCardListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(Waiter.isLoginIn(getApplicationContext())) {
				Intent intent = new Intent(MyStarryActivity.this,MyChopCardActivity.class);
				startActivity(intent);
			}else{
				Waiter.alertToLogin(MyStarryActivity.this, alertDialog, getApplication());
			}
		}
	};
	//赠送记录
	View.OnClickListener presentRecordListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(Waiter.isLoginIn(getApplicationContext())) {
				Intent intent = new Intent(MyStarryActivity.this,PresentRecordActivity.class);
				startActivity(intent);
			}else{
				Waiter.alertToLogin(MyStarryActivity.this, alertDialog, getApplication());
			}
		}
	};
	//未支付订单
	View.OnClickListener failPayOrderListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(Waiter.isLoginIn(getApplicationContext())) {
				Intent intent = new Intent(MyStarryActivity.this,FailPayOrderActivity.class);
				startActivity(intent);
			}else{
				Waiter.alertToLogin(MyStarryActivity.this, alertDialog, getApplication());
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_starry);
		DisplayMetrics metric = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(metric); 
		int width = metric.widthPixels; // 屏幕宽度（像素）
		// Must be set before the grid lays out any item, because selfAdaptionGridItem reads it
		// from getView.
		screenWidth = AppTools.px2dip(this, width);
		setUpView();
		// setUpView must run first, because initView uses the views and the adapter it creates.
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//无网络时加载本地缓存数据
		if(!Waiter.netWorkAvailable(this)) {
			// Offline, cached account, profile and social-binding data are loaded from local
			// storage so that screens opened from here have something to show.
			NativeDataService.getInstance().loadNativeAccount(this);
			NativeDataService.getInstance().loadNativeUserProfile(this);
			NativeDataService.getInstance().loadNativeSNSBindInfo(this);
		} 
		// Runs on every resume, so the login button reflects logins or logouts made on other
		// screens.
		setViewData();
	}
	
	/**
	 * Looks up the views, and creates the adapter and the shared dialog builder. Everything here
	 * must exist before initView and the listeners use it.
	 */
	private void setUpView() {
		myStarryGrid = (GridView)findViewById(R.id.my_starry_grid);
		View topView = findViewById(R.id.my_starry_top_panel);
		leftButton = (Button)topView.findViewById(R.id.top_button_left);
		rightButton = (Button)topView.findViewById(R.id.top_button_right);
		topText = (TextView)topView.findViewById(R.id.top_title);
		gridAdapter = new MyStarryGridAdapter(this);
		alertDialog = new AlertDialog.Builder(this);
	}
	
	private void initView() {
		myStarryGrid.setAdapter(gridAdapter);
		leftButton.setBackgroundResource(R.drawable.btn_orange_ss_selector);
		leftButton.setText("登录");
		leftButton.setOnClickListener(loginButtonListener);
		topText.setText("我的星点");
		// Invisible rather than gone, so the top bar keeps its layout even though
		// rightButtonListener is never attached.
		rightButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Toggles the login button from the current session state. Refreshing the adapter redraws the
	 * tiles and their listeners.
	 */
	private void setViewData() {

		if(Waiter.isLoginIn(getApplicationContext())) {
			leftButton.setVisibility(View.INVISIBLE);
		}
		else{
			leftButton.setVisibility(View.VISIBLE);
		}
		
		gridAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Maps grid positions 0 to 8 to a label, an icon and a click listener. The three are matched
	 * only by index, so the order of functionArray, imageArray and the switch in getView must stay
	 * aligned.
	 */
	class MyStarryGridAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ItemClass itemClass;
		
		/**
		 * The length of this array sets getCount. Adding a name needs a matching icon and a case
		 * in getView's switch.
		 */
		String []functionArray=new String[]{"电子票","消费卡","优惠券","集章卡","我的收藏","账户信息","搜索","赠送记录","未支付订单"};
		Integer []imageArray={
				R.drawable.icon_dianzipiao,
				R.drawable.icon_xiaofeika,
				R.drawable.icon_youhuiquan,
				R.drawable.icon_jizhang,
				R.drawable.icon_ilike,
				R.drawable.icon_zhanghu,
				R.drawable.icon_sousuo,
				R.drawable.icon_zengsong,
				R.drawable.icon_dingdan,		
		};
		
		
		public MyStarryGridAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return functionArray.length;
		}

		@Override
		public Object getItem(int position) {
			// Positions serve as both items and IDs, since tiles carry no data object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated once and their child views cached in an ItemClass tag.
			// Recycled rows reuse that tag instead of repeating findViewById.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.my_starry_item, null);	
				itemClass=new ItemClass();
				itemClass.iconView=(ImageView)convertView.findViewById(R.id.my_starry_item_img);
				itemClass.nameView=(TextView)convertView.findViewById(R.id.my_starry_item_name);
				itemClass.countView=(TextView)convertView.findViewById(R.id.my_starry_item_count);
				
				convertView.setTag(itemClass);
			}else{
				itemClass=(ItemClass)convertView.getTag();
			}
			//基础名称
			if(functionArray.length>position){
				// The bounds checks let the label and icon arrays differ in length without
				// throwing. A tile beyond either array keeps its recycled text or image.
				itemClass.nameView.setText(functionArray[position]);
			}
			//基础图片
			if(imageArray.length>position){
				itemClass.iconView.setImageResource(imageArray[position]);
			}
			
			//点击事件
			switch(position)
			{
			// The listener is reassigned on every call, because a recycled view may have served a
			// different position before.
			case 0:
				convertView.setOnClickListener(eticketListener);
				break;
			case 1:
				convertView.setOnClickListener(storeCardListener);
				break;
			case 2:
				convertView.setOnClickListener(couponListener);
				break;
			case 3:
				convertView.setOnClickListener(chopCardListener);
				break;
			case 4:
				convertView.setOnClickListener(favouriteListener);
				break;
			case 5:
				convertView.setOnClickListener(accountListener);
				break;
			case 6:
				convertView.setOnClickListener(searchListener);
				break;
			case 7:
				convertView.setOnClickListener(presentRecordListener);
				break;
			case 8:
				convertView.setOnClickListener(failPayOrderListener);
				break;
			}
			
			// Recomputes and applies the column count for each item drawn, using the activity's
			// grid rather than the parent argument.
			selfAdaptionGridItem(this,myStarryGrid,MyStarryActivity.this);
			
			return convertView;
		}

	}
	//gridview自适应
	private void selfAdaptionGridItem(BaseAdapter adapter,GridView grid,Context context){	
		// One column per 92 units of width, with at least one. For example, a width of 360 gives
		// 360/92 = 3 columns, and a width below 92 gives 0, which becomes 1.
		int size=screenWidth/92==0?1:screenWidth/92;
		grid.setNumColumns(size);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * View holder stored as each grid cell's tag. countView is looked up but never filled in by
	 * this adapter.
	 */
	class ItemClass{
		ImageView iconView;
		TextView nameView;
		TextView countView;
	}
	
	/**
	 * True only when the network is unavailable and a stored user has a non-blank name and login
	 * key. With network available it returns false, so callers then depend on Waiter.isLoginIn
	 * alone.
	 */
	private boolean notNetAndHasUser() {
		if(!Waiter.netWorkAvailable(this)) {
			User user = NativeDataService.getInstance().loadNativeUser(this);
			if(user != null && user.getUserName() != null && user.getLoginKey() != null && !"".equals(user.getUserName().trim()) && !"".equals(user.getLoginKey().trim())) {
				return true;
			}
		}
		return false;
	}
}
