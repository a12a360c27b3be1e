/*
 * Screen for giving away e-tickets from the ticket passed in the intent extra "eticket". The
 * recipient is picked by nickname (presentType 0) or by phone or email (presentType 1), and that
 * field decides which input layout shows, how input is checked and which PresentEticketVO fields
 * are set. The giftable tickets are the details with status 0; their count caps the quantity that
 * the plus and minus icons step through, and the price line is updated to match. Pressing present
 * checks the input, builds the VO, asks for confirmation and sends it on a background task. On
 * success it saves the nickname history and flags two other screens to refresh. Typing "@" in the
 * nickname box lists saved nicknames to pick from.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.adapter.ConnectorListAdapter;
import com.drarolia.android.adapter.FollowFriendListAdapter;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.AsyncImageLoader.ImageCallback;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Account;
import com.drarolia.android.entity.Eticket;
import com.drarolia.android.entity.Eticket.EticketDetail;
import com.drarolia.android.entity.Friend;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.EticketService;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.vo.Connector;
import com.drarolia.android.vo.PresentEticketVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 赠送电子票
 */
public class PresentEticketActivity extends Activity {
	
	private TextView topText; //页面头部显示文本
	
	private Button leftButton; //头部左边按钮，为返回按钮
	
	private Button rightButton; //头部右边按钮
	
	private LinearLayout choicePresentTypeLayout;  //选择赠送类型控件
	
	private TextView xingdianFriendView; // 赠送给星店好友选项
	
	private TextView otherFriendView; // 赠送给其他好友选项
	
	private RelativeLayout toOtherLayout; // 赠送给非星店用户布局
	
	private EditText toAddressView;  //目标人电话或邮箱框
	
	private Button addressBookButton; //手机通讯录按钮
	
	private RelativeLayout toXingdianLayout; // 赠送星店用户布局
	
	private EditText toNickNameView; // 收礼人的昵称输入框
	
	private Button nickNameButton; // 昵称按钮（选择器）
	
	private LinearLayout nickNameHintLayout; // 输入昵称时弹出的昵称提示布局
	
	private ImageView eticketImageView; //电子票图片
	
	private TextView giftCountTextView; //赠送电子票数量
	
	private TextView eticketNameView; //电子票名称
	
	private ImageView minusView;  //减1图标
	
	private ImageView plusView;  //加1图标
	
	private TextView choiceGiftCountView; //选择的赠送张数
	
	private TextView priceView; //价格
	
	private EditText signView; //签名
	
	private EditText adviceView; //给好友的建议文本框
	
	private TextView adviceInputWordNumView; //输入文字数
	
	private TextView adviceInputWordMaxNumView; //输入文字最大数 

	private Button presentButton; //赠送按钮
	
	private Eticket eticket; //保存电子票详情
	
	/**
	 * Built by getCanPresentList only when an eticket was passed in; its size is the upper bound
	 * for the chosen count, and its first entries supply the ids sent in presentEticket.
	 */
	private ArrayList<Eticket.EticketDetail> canPresentEticketList; //当前可赠送的电子票
	
	private AsyncImageLoader imageLoader; //异步加载图片
	
	private ProgressDialog progress; //进度对话框
	
	/**
	 * Shared builder used by the confirmation dialog in presentEticket; showConnector replaces it
	 * with a new builder that carries the contact list adapter.
	 */
	private AlertDialog.Builder alert;
	
	/**
	 * Created with a null list; showConnector assigns the loaded contacts to its list before
	 * showing them.
	 */
	private ConnectorListAdapter adapter;
	
	private FollowFriendListAdapter followFriendAdapter;
	
	private AlertDialog.Builder friendAlert;
	
	private ScrollView scrollView;
	
	private LinearLayout scrollViewLinearLayout;
	
	/**
	 * Advice length limit, shown as "/30" next to the live count and enforced in the advice
	 * afterTextChanged.
	 */
	private int adviceWordMaxNum = 30;
	
	/**
	 * Contact picked in the dialog from showConnector, whose phone or email fills toAddressView.
	 */
	private Connector currectConnector; //保留当前点击的联系人
	
	private Toast tipsToast; //提示
	
	/**
	 * Set back to true on every advice text change and cleared right after the limit toast is
	 * shown.
	 */
	private boolean showTips = true; //控制是否显示提示
	
	/**
	 * Starts at 0, so the first setPresentTypeView call shows the nickname input.
	 */
	private int presentType = 0; //赠送类型：0 星店好友，1 手机或邮箱
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setUpView, because every findViewById there reads from it.
		setContentView(R.layout.present_eticket);
		
		// May be null when the extra is missing; setViewData then skips all ticket data and only
		// sets the word limit and signature.
		eticket = (Eticket)getIntent().getSerializableExtra("eticket");
		
		// Must run first, because the three calls after it use the view fields it assigns.
		setUpView();
		setTopView();
		setViewData();
		setUpListener();
		// Records a page view whose path ends with the current user's id.
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/eticketPresentView/userId/"+User.getInstance().getId());
	}

	/**
	 * 初始化控件
	 */
	private void setUpView() {
		choicePresentTypeLayout = (LinearLayout)findViewById(R.id.present_eticket_presenttype_choice_layout);
		xingdianFriendView=(TextView)findViewById(R.id.present_eticket_xingdian_friend_view);
		otherFriendView=(TextView)findViewById(R.id.present_eticket_other_friend_view);	
		
		toOtherLayout = (RelativeLayout)findViewById(R.id.present_eticket_to_other_inputlayout);
		toAddressView = (EditText)findViewById(R.id.present_eticket_to_address_edit);
		
		addressBookButton = (Button)findViewById(R.id.present_eticket_addressbook_button);
		
		toXingdianLayout = (RelativeLayout)findViewById(R.id.present_eticket_to_xingdian_inputlayout);
		toNickNameView = (EditText)findViewById(R.id.present_eticket_to_nickname_edit);
		nickNameButton = (Button)findViewById(R.id.present_eticket_follow_nickname_button);
		eticketImageView = (ImageView)findViewById(R.id.present_eticket_eticketimage);
		giftCountTextView = (TextView)findViewById(R.id.present_eticket_giftcount_text);
		eticketNameView = (TextView)findViewById(R.id.present_eticket_eticketname);
		minusView = (ImageView)findViewById(R.id.present_eticket_minus_view);
		plusView = (ImageView)findViewById(R.id.present_eticket_plus_view);
		choiceGiftCountView = (TextView)findViewById(R.id.present_eticket_choice_giftcount);
		priceView = (TextView)findViewById(R.id.present_eticket_giftprice);
		signView = (EditText)findViewById(R.id.present_eticket_sign);
		adviceView = (EditText)findViewById(R.id.present_eticket_advice);
		adviceInputWordNumView = (TextView)findViewById(R.id.present_eticket_input_wordnum);
		adviceInputWordMaxNumView = (TextView)findViewById(R.id.present_eticket_input_maxwordnum);
		presentButton = (Button)findViewById(R.id.present_eticket_presentbutton);
		
		View topView = findViewById(R.id.present_eticket_top);
		leftButton = (Button)topView.findViewById(R.id.top_button_left);
		rightButton = (Button)topView.findViewById(R.id.top_button_right);
		topText = (TextView)topView.findViewById(R.id.top_title);
		
		imageLoader = new AsyncImageLoader();
		
		alert = new AlertDialog.Builder(this);
		// The list stays null until showConnector fills it.
		adapter = new ConnectorListAdapter(this,null);
		
		//初始化进度框
		progress = new ProgressDialog(this);
		progress.setTitle(R.string.loading);
		progress.setMessage("正在加载...");
		progress.setCanceledOnTouchOutside(false);
		
		friendAlert = new AlertDialog.Builder(this);
		followFriendAdapter = new FollowFriendListAdapter(this,null);
		
		// A single toast is built once and reused, so repeated limit hits show the same toast
		// object.
		tipsToast = Toast.makeText(this, R.string.maxwordnum_limit, Toast.LENGTH_SHORT);
		nickNameHintLayout = (LinearLayout)findViewById(R.id.present_eticket_nickname_hint_layout);
		
		scrollView = (ScrollView)findViewById(R.id.present_eticket_scrollview_layout);
		scrollViewLinearLayout = (LinearLayout)findViewById(R.id.present_eticket_scrollview_linear_layout);
		
	}	
	
	/**
	 * 设置头部布局
	 */
	private void setTopView() {
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		leftButton.setVisibility(View.VISIBLE);
		
		rightButton.setVisibility(View.INVISIBLE);
		
		topText.setText("赠送");
	}
	
	/**
	 * 设置界面数据
	 */
	private void setViewData() {
		// Applies the look for the current presentType, which is 0 here.
		setPresentTypeView();
		adviceInputWordMaxNumView.setText("/"+adviceWordMaxNum);
		
		if(eticket != null) {
			// Must come before the size checks below, which read the list it builds.
			getCanPresentList(); //获取当前可赠送的电子票
			
			String url = eticket.getGoodsImg();
			//加载电子票图片
			if(url != null && !"".equals(url.trim())) {
				//改为_90.jpg的缩略图
				url = url+"_90.jpg";
				// A non-null return is set on the view at once below; the callback sets the
				// drawable it receives, skipping null ones.
				Drawable cachedDraw = imageLoader.loadDrawableForRoundAndBorder(url, eticketImageView, 10, new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						if(imageDrawable != null) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
				if(cachedDraw != null) {
					eticketImageView.setImageDrawable(cachedDraw);
				}
			} 
			
			//设置电子票名称
			eticketNameView.setText(eticket.getEticketName()+eticket.getProductKind());
			
			//设置数量显示
			if(canPresentEticketList.size() > 0) {
				// With one giftable ticket there is nothing to step through, so both icons are
				// hidden; with two or more both show.
				if(canPresentEticketList.size() == 1) {
					plusView.setVisibility(View.GONE);
					minusView.setVisibility(View.GONE);
				} else {
					plusView.setVisibility(View.VISIBLE);
					minusView.setVisibility(View.VISIBLE);
				}
				
				// The count starts at 1, so the price shown below is the unit price, matching
				// setTotalPrice with num 1.
				giftCountTextView.setText("1");
				choiceGiftCountView.setText("1");
				
				//设置价格
				if(eticket.getPrice() != null && eticket.getPrice() > 0) {
					// Yuan wins over starry points: a price of 12.5 shows 12.5 followed by the
					// yuan string even when points are also set.
					priceView.setText(eticket.getPrice()+this.getString(R.string.yuan));
				} else if(eticket.getStarryPoint() != null && eticket.getStarryPoint() > 0) {
					priceView.setText(eticket.getStarryPoint()+this.getString(R.string.xdb));
				} else {
					priceView.setText(null);
				}
			} else {
				// With no status-0 detail the page cannot be used, so a non-cancelable dialog is
				// shown whose only button closes the activity.
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.warm_tips_lable);
				alert.setMessage("没有可赠送的电子票");
				alert.setCancelable(false);
				alert.setPositiveButton("返回", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PresentEticketActivity.this.finish();
					}
				});
				alert.show();
			}
		}
		
		// The signature starts as the account's real name; checkEditText rejects a blank
		// signature.
		signView.setText(Account.getInstance().getRealName());
	}
	
	/**
	 * 设定控件监听
	 */
	private void setUpListener() {
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PresentEticketActivity.this.finish();
			}
		});
		
		addressBookButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showConnector(); //打开联系人列表
			}
		});
		
		minusView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				minusNum();
			}
		});
		
		plusView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				plusNum();
			}
		});
		
		presentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves focus off the text fields first; when the nickname field loses focus its
				// focus listener closes the hint list.
				presentButton.requestFocus();
				presentEticket();
				Waiter.getGoogleAnalyticsTracker().trackPageView("/android/eticketPresentView_presentEvent/userId/"+User.getInstance().getId());
			}
		});
		
		// Counts the advice text and trims it back once it is longer than adviceWordMaxNum.
		adviceView.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;      
			private int selectionStart ;      
            private int selectionEnd ; 
            
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showTips = true;
				int length = 0;
				if(s.length() > 0) {
					length = s.length();
				}
				// The length shown is the full text length, and 0 when the box is empty.
				adviceInputWordNumView.setText(new Integer(length).toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Keeps the sequence so afterTextChanged can compare its length with the limit.
				temp = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				selectionStart = adviceView.getSelectionStart();
				selectionEnd = adviceView.getSelectionEnd();    

                // When over the limit, the range from one before the cursor to the selection end
                // is deleted, which removes the character just typed, and the text is written back
                // with the cursor restored.
                if (temp.length() > adviceWordMaxNum) {  
                	// The toast is shown only while showTips is true, and the flag is then
                	// cleared.
                	if(tipsToast != null && showTips) {
                		tipsToast.show();
                		showTips = false;
                	}
                	
                	s.delete(selectionStart-1, selectionEnd); 
                    int tempSelection = selectionStart;      
                    adviceView.setText(s);
                    adviceView.setSelection(tempSelection);
                }
			}
		});
		
		xingdianFriendView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The view is redrawn only when the type actually changes; tapping the selected
				// option does nothing.
				if(presentType != 0) {
					presentType = 0;
					setPresentTypeView();
				}
			}
		});
		
		otherFriendView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(presentType != 1) {
					presentType = 1;
					setPresentTypeView();
				}
			}
		});
		
		nickNameButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//打开关注的昵称列表
				showFollowNickName();
			}
		});
		
		toNickNameView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The hint list opens only when the whole text is exactly "@"; "@a" or an empty
				// box closes it.
				if("@".equals(s.toString())) {
					showNickNameHintView();
				} else {
					closeNickNameHintView();
				}
			}
		});
		
		toNickNameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus always closes the hint list, which is why the background and
				// present button take focus on tap.
				if(!hasFocus) {
					closeNickNameHintView();
				}
			}
		});
		
		scrollView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping empty space takes focus away from the nickname field, which closes its
				// hint list.
				scrollView.requestFocus();
			}
		});
		
		scrollViewLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				scrollViewLinearLayout.requestFocus();
			}
		});
	}
	
	/**
	 * 赠送电子票
	 */
	private void presentEticket() {
		// When validation fails nothing is sent; checkEditText has already shown a toast.
		if(checkEditText()) {
			final PresentEticketVO vo = new PresentEticketVO();
			String receiver = "";
			// Type 0 fills nickName with the leading "@" removed and sets isGiveToUser to 1; type
			// 1 fills emailOrMobile and sets 0. receiver is used only in the confirmation text.
			switch(presentType) {
				case 0:
					receiver = getNickName();
					vo.nickName = getNickName();
					vo.isGiveToUser = 1;
					break;
				case 1:
					receiver = toAddressView.getText().toString().trim();
					vo.emailOrMobile = toAddressView.getText().toString().trim();
					vo.isGiveToUser = 0;
					break;
			}
			vo.name = signView.getText().toString().trim(); //签名
			// Advice is sent only when it is not blank; for nickname gifts the signature is
			// appended after "--", so "Enjoy" signed "Sam" becomes "Enjoy--Sam".
			if(adviceView.getText() != null && !"".equals(adviceView.getText().toString().trim())) {
				vo.advice = adviceView.getText().toString().trim();//赠送建议
				if(presentType == 0) {
					vo.advice = vo.advice+"--"+vo.name;
				}
			}
			// The count comes from the on-screen label kept in step by plusNum and minusNum.
			String numStr = choiceGiftCountView.getText().toString();
			if(numStr != null && !"".equals(numStr.trim())) {
				Integer num = new Integer(numStr);
				// The ids come from the first num details in list order; a detail with a null id
				// leaves its slot empty.
				if(canPresentEticketList != null && canPresentEticketList != null && canPresentEticketList.size() > 0 && canPresentEticketList.size() >= num) {
					
					String[] eticketIds = new String[canPresentEticketList.size()]; 
					for(int i = 0; i < num; i++) {
						if(canPresentEticketList.get(i) != null && canPresentEticketList.get(i).getEticketId() != null) {
							eticketIds[i] = canPresentEticketList.get(i).getEticketId().toString();
						}
					}
					vo.eticketIds = eticketIds;
				}
			}
			// Clears any adapter left on the builder so the dialog shows the message text and not
			// a list.
			alert.setAdapter(null, null);
			alert.setTitle(R.string.warm_tips_lable);
			//提醒信息
			alert.setMessage("您将赠送 \""+numStr+"\" 张 《"+eticket.getEticketName()+"》 电子票给 "+receiver+" ,确定赠送吗？");
			// Confirming shows the progress dialog, if the activity is not finishing, and starts
			// the request; cancel just closes the dialog.
			alert.setNeutralButton(R.string.ensure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(progress != null && PresentEticketActivity.this != null && !PresentEticketActivity.this.isFinishing()) {
						progress.setMessage("赠送中...");
						progress.show();
					}
					
					new AsyncTask<Void, Void, Integer>() {
						
						@Override
						protected Integer doInBackground(Void... params) {
							// Runs off the UI thread; the returned code is read in onPostExecute,
							// where 0 means success.
							return EticketService.getInstance().presentEticket(vo,PresentEticketActivity.this, getApplication());
						}
						
						protected void onPostExecute(Integer result) {
							if(progress != null && PresentEticketActivity.this != null && !PresentEticketActivity.this.isFinishing()) {
								progress.dismiss();
							}
							// On success the nickname is saved in the background and a
							// non-cancelable notice is shown. Its button sets the static refresh
							// flags of MyEticketActivity and StorePocketActivity and closes this
							// screen. Any other result, including null, shows EticketService's
							// static errorMessage.
							if(result != null && result == 0) {
								saveNickNameHistory(vo);
								AlertDialog.Builder alert = new AlertDialog.Builder(PresentEticketActivity.this);
								alert.setTitle(R.string.good_news);
								alert.setMessage(PresentEticketActivity.this.getString(R.string.present_success));
								alert.setCancelable(false);
								alert.setNegativeButton(R.string.I_see, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										//刷新电子票
										MyEticketActivity.isRefresh = true;
										StorePocketActivity.isRefresh = true;
										PresentEticketActivity.this.finish();
									}
								});
								
								alert.show();
							} else {
								Waiter.alertErrorMessage(EticketService.errorMessage, PresentEticketActivity.this);
							}
						}
					}.execute();
				}
			});
			alert.setPositiveButton(R.string.cancel, null);
			alert.show();
			
		}
	}
	
	/**
	 * 检查输入文本
	 * @return 输入是否有效
	 */
	private boolean checkEditText() {
		// The checks run in order and stop at the first failure, each with its own toast: the
		// recipient field for the current type must not be blank, a type 1 entry must look like a
		// phone number or email, and the signature must not be blank.
		boolean flag = false;
		String nickName = getNickName();
		// Both recipient values are read whatever the type; only the one for presentType is
		// checked.
		String emailOrPhone = toAddressView.getText().toString();
		switch(presentType) {
			case 0: //星店友
				flag = nickName != null && !"".equals(nickName.trim());
				if(!flag) {
					Toast.makeText(PresentEticketActivity.this, "请填写收礼人的昵称", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1: //普通用户（填入手机或邮箱）
				flag = emailOrPhone != null && !"".equals(emailOrPhone.trim());
				if(!flag) {
					Toast.makeText(PresentEticketActivity.this, "请填写收礼人的手机号或电子邮箱", Toast.LENGTH_SHORT).show();
				}
				break;
		}
		
		if(flag) {
			// The format check applies only to type 1; nickname gifts go straight to the signature
			// check.
			if(presentType == 1 && !AppTools.isPhone(emailOrPhone.trim()) && !AppTools.isEmail(emailOrPhone.trim())) {
				flag = false;
				Toast.makeText(PresentEticketActivity.this, "收礼人的手机号或邮箱格式错误", Toast.LENGTH_SHORT).show();
			} else{
				String signText = signView.getText().toString();
				flag = signText != null && !"".equals(signText.trim());
				if(!flag) {
					Toast.makeText(PresentEticketActivity.this, "您还没有签名哦", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * 获取昵称（去掉开头的@）
	 */
	private String getNickName() {
		// Only one leading "@" is removed: "@@bob" becomes "@bob", and "bob" stays "bob".
		String nickName = toNickNameView.getText().toString();
		if(nickName.startsWith("@")) {
			nickName = nickName.substring(1);
		}
		return nickName;
	}
	
	/**
	 * 查看联系人
	 */
	private void showConnector() {
		// Shows progress, loads the device contacts on a background task, then lists them in a new
		// dialog.
		if(progress != null && PresentEticketActivity.this != null && !PresentEticketActivity.this.isFinishing()) {
			progress.show();
		}
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/eticketPresentView/addressBookView/userId/"+User.getInstance().getId());
		new AsyncTask<Void, Void, ArrayList<Connector>>() {
			@Override
			protected ArrayList<Connector> doInBackground(Void... params) {
				ArrayList<Connector> connectorList = NativeDataService.getInstance().loadNativeConnector(PresentEticketActivity.this);
				return connectorList;
			}
			
			protected void onPostExecute(ArrayList<Connector> result) {
				if(progress != null && PresentEticketActivity.this != null && !PresentEticketActivity.this.isFinishing()) {
					progress.dismiss();
				}
				// A null or empty contact list shows an error dialog instead of the picker.
				if(result != null && result.size() > 0) {
					adapter.list = result;
					alert = new AlertDialog.Builder(PresentEticketActivity.this);
					alert.setTitle("选择收礼人");
					alert.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The index is checked against the list size before use.
							if(adapter.list != null && adapter.list.size() > which) {
								currectConnector = adapter.list.get(which);
								if(currectConnector != null) {
									if(currectConnector.phone != null && !"".equals(currectConnector.phone.trim())) {
										// Dashes are removed from the phone: "010-1234-5678"
										// becomes "01012345678". A non-blank phone wins; the email
										// is used only when the phone is blank.
										String[] numArray = currectConnector.phone.split("-");
										StringBuffer phoneNum = new StringBuffer();
										for(int i = 0; i < numArray.length; i++) {
											phoneNum.append(numArray[i]);
										}
										toAddressView.setText(phoneNum);
										return;
									}
									
									if(currectConnector.email != null && !"".equals(currectConnector.email.trim())) {
										toAddressView.setText(currectConnector.email);
										return;
									}
								}
							}
						}
					});
					alert.show();
				} else {
					Waiter.alertErrorMessage("获取联系人失败，或您的联系人为空", PresentEticketActivity.this);
				}
				
			}
		}.execute();
	}
	
	/**
	 * 显示关注的星店昵称
	 */
	private void showFollowNickName() {
		// isShowing is checked so an open progress dialog is not shown a second time.
		if(progress != null && !progress.isShowing() && PresentEticketActivity.this != null && !PresentEticketActivity.this.isFinishing()) {
			progress.show();
		}
		new AsyncTask<Void, Void, ArrayList<Friend>>() {
			
			@Override
			protected ArrayList<Friend> doInBackground(Void... params) {
				return AccountService.getInstance().getFollowNickNameList(PresentEticketActivity.this, getApplication());
			}
			
			protected void onPostExecute(ArrayList<Friend> result) {
				if(progress != null && progress.isShowing() && PresentEticketActivity.this != null && !PresentEticketActivity.this.isFinishing()) {
					progress.dismiss();
				}
				if(result != null && result.size() > 0) {
					// friendAlert is one reused builder, so its title and adapter are set again on
					// each call.
					followFriendAdapter.list = result;
					friendAlert.setTitle("选择收礼人");
					friendAlert.setAdapter(followFriendAdapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(followFriendAdapter.list != null && followFriendAdapter.list.size() > which) {
								Friend friend = followFriendAdapter.list.get(which);
								if(friend != null) {
									// The nickname is set without "@", so the nickname text
									// watcher closes the hint list.
									toNickNameView.setText(friend.getNickName());
								}
							}
						}
					});
					friendAlert.show();
				} else {
					Waiter.alertErrorMessage("没有获取到任何好友信息", PresentEticketActivity.this);
				}
			}
		}.execute();
	}
	
	/**
	 * 减1操作
	 */
	private void minusNum() {
		// The count never drops below 1: from 1 nothing changes, and from 3 it goes to 2 and the
		// price is recomputed.
		String numStr = choiceGiftCountView.getText().toString();
		if(numStr != null && !"".equals(numStr.trim())) {
			int num = new Integer(numStr);
			if(canPresentEticketList.size() > 0 && num > 1) {
				num--;
				numStr = new Integer(num).toString();
				choiceGiftCountView.setText(numStr);
				giftCountTextView.setText(numStr);
				setTotalPrice(num,eticket.getPrice(),eticket.getStarryPoint());
			}
		}
	}
	
	/**
	 * 加1操作
	 */
	private void plusNum() {
		// The count never goes past the number of giftable tickets: with 3 available, 3 stays 3
		// and 2 becomes 3.
		String numStr = choiceGiftCountView.getText().toString();
		if(numStr != null && !"".equals(numStr.trim())) {
			int num = new Integer(numStr);
			if(canPresentEticketList.size() > 0 && num < canPresentEticketList.size()) {
				num++;
				numStr = new Integer(num).toString();
				choiceGiftCountView.setText(numStr);
				giftCountTextView.setText(numStr);
				setTotalPrice(num,eticket.getPrice(),eticket.getStarryPoint());
			}
		}
	}
	
	/**
	 * 重置电子票价格
	 * @param num 张数
	 * @param priceRMB 单价（元）
	 * @param xdb 单价（星店币）
	 */
	private void setTotalPrice(int num,Float priceRMB,Integer xdb) {
		// Yuan takes precedence: 2 tickets at 12.5 give 25.0 followed by the yuan string;
		// otherwise 2 at 50 points give 100 points. When neither price is positive the label is
		// left as it is.
		if(priceRMB != null && priceRMB > 0) {
			float totalPrice = priceRMB*num;
			priceView.setText(totalPrice+this.getString(R.string.yuan));
		} else if(xdb != null && xdb > 0) {
			int totalXDB = xdb*num;
			priceView.setText(totalXDB+this.getString(R.string.xdb));
		}
	}
	
	/**
	 * 获取当前可赠送的电子票
	 */
	private void getCanPresentList() {
		// A fresh list is built on each call, so details are not added twice.
		canPresentEticketList = new ArrayList<Eticket.EticketDetail>();
		
		List<EticketDetail> detailList = eticket.getDetailList();
		for(int i = 0; detailList != null && i < detailList.size(); i++) {
			Eticket.EticketDetail detail = detailList.get(i);
			//状态为0的电子票可赠送
			boolean requestStatus = detail.getStatus() != null && detail.getStatus() == 0;
			if(!requestStatus) {
				continue;
			}
			canPresentEticketList.add(detail);
		}
	}
	
	/**
	 * 设置赠送类型控件
	 */
	private void setPresentTypeView() {
		// The background drawable and the swapped text colors mark the selected option, and only
		// that option's input layout stays visible.
		switch(presentType) {
			case 0:
				choicePresentTypeLayout.setBackgroundResource(R.drawable.btn_zengsong_l);
				xingdianFriendView.setTextColor(getResources().getColor(R.color.black_3));
				otherFriendView.setTextColor(getResources().getColor(R.color.white));
				//改变输入文本图层
				toOtherLayout.setVisibility(View.GONE);
				toXingdianLayout.setVisibility(View.VISIBLE);
				break;
			case 1:
				choicePresentTypeLayout.setBackgroundResource(R.drawable.btn_zengsong_r);
				xingdianFriendView.setTextColor(getResources().getColor(R.color.white));
				otherFriendView.setTextColor(getResources().getColor(R.color.black_3));
				//改变输入文本图层
				toXingdianLayout.setVisibility(View.GONE);
				toOtherLayout.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	/**
	 * 保存昵称提示记录
	 * @param vo 赠送信息
	 */
	private void saveNickNameHistory(final PresentEticketVO vo) {
		// Saving runs on a plain thread, off the UI thread, and only for nickname gifts
		// (isGiveToUser 1).
		new Thread() {
			@Override
			public void run() {
				Integer isXingdianUser = vo.isGiveToUser;
				if(isXingdianUser != null && isXingdianUser == 1) {
					NativeDataService.getInstance().saveInputNickNameHistory(PresentEticketActivity.this, vo.nickName);
				}
			}
			
		}.start();
	}
	
	/**
	 * 显示昵称提示信息
	 */
	private void showNickNameHintView() {
		// Old rows are removed first so repeated calls do not stack duplicates.
		nickNameHintLayout.removeAllViews();
		
		ArrayList<String> nickNameList = NativeDataService.getInstance().loadInputNickNameHistory(this);
		if(nickNameList != null && nickNameList.size() > 0) {
			
			// Rows are 30dp tall with 10dp left padding, converted to pixels for this screen.
			int heightPx = AppTools.dip2px(this, 30);
			int paddingPx = AppTools.dip2px(this, 10);
			
			for(int i = 0; i < nickNameList.size(); i++) {
				String nickName = nickNameList.get(i);
				
				TextView nickNameText = new TextView(this);
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,heightPx);
				nickNameText.setLayoutParams(params);
				nickNameText.setText(nickName);
				nickNameText.setTextColor(getResources().getColor(R.color.black_66));
				nickNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				nickNameText.setGravity(Gravity.CENTER_VERTICAL); 
				nickNameText.setPadding(paddingPx, 0, 0, 0);
				nickNameText.setSingleLine(true);
				
				nickNameText.setOnClickListener(new NickNameTextListener(nickName));
				
				// Rows alternate white and light grey: index 0 white, 1 grey, 2 white.
				if(i%2 == 0) {
					nickNameText.setBackgroundColor(getResources().getColor(R.color.white));
				} else if(i%2 == 1) {
					nickNameText.setBackgroundColor(getResources().getColor(R.color.grey_ededed));
				}
				
				nickNameHintLayout.addView(nickNameText);
			}
			// The layout is made visible only when there is saved history; with none it keeps its
			// current state.
			nickNameHintLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 关闭昵称提示信息
	 */
	private void closeNickNameHintView() {
		// Hides the layout and drops its rows; showNickNameHintView rebuilds them on the next "@".
		nickNameHintLayout.setVisibility(View.GONE);
		nickNameHintLayout.removeAllViews();
	}
	
	/**
	 * 昵称点击事件
	 */
	class NickNameTextListener implements OnClickListener {
		
		/**
		 * Each hint row gets its own listener that holds that row's nickname.
		 */
		private String nickName;
		
		public NickNameTextListener(String nickName) {
			this.nickName = nickName;
		}
		
		@Override
		public void onClick(View v) {
			// Fills the nickname box and closes the list; closing also drops the rows.
			toNickNameView.setText(nickName);
			closeNickNameHintView();
		}
		
	}

}
