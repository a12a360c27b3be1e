/*
 * Runs the screen where a signed-in user joins a brand's membership. The brand's form settings
 * arrive as the "member_set" intent extra; each row is shown when its setting's check is 1 and
 * hidden when it is 0, then prefilled from the Account and UserProfile singletons. Gender,
 * province, city and profession rows share one list adapter and one dialog builder, and store the
 * chosen codes in the temp fields; birth uses a date dialog. The join button validates the visible
 * rows, then builds a JoinMemberVO on a background thread and sends it through ChopCardService,
 * where a result of 0 counts as success.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.AppConstant;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Account;
import com.drarolia.android.entity.BrandMemberSet;
import com.drarolia.android.entity.UserProfile;
import com.drarolia.android.service.ChopCardService;
import com.drarolia.android.vo.JoinMemberVO;

import java.util.List;
import java.util.Map;

/**
 * 加入会员页面
 */
public class JoinMemberActivity extends Activity{

	/**
	 * Form settings for the brand being joined; when null, no row visibility is changed and the
	 * join task returns null, which shows the error toast.
	 */
	private BrandMemberSet memberSet;
	private TextView titleView,emailView;
	private RelativeLayout realNameLayout,mobileLayout,genderLayout,birthLayout,provinceLayout,cityLayout,addressLayout,professionLayout,certificateLayout;
	private EditText realNameView,mobileView,addressView,certificateView;
	private TextView genderView,birthView,provinceView,cityView,professionView;
	private Button joinButton;
	/**
	 * One adapter serves all four picker dialogs; each picker swaps in its own list and editType
	 * before showing.
	 */
	private DialogItemAdapter listAdapter;
	/**
	 * A single builder is reused; each picker resets its title and adapter, so the last call
	 * before show decides what appears.
	 */
	private AlertDialog.Builder builder;
	private TextView topTitle;
	private Button leftButton,rightButton;
	
	private ProgressDialog progress;
	
	/**
	 * Codes picked or prefilled for the non-text rows; null means nothing was chosen, and
	 * checkEmpty rejects a visible row whose code is null. tempMonth is 1-based, e.g. 3 for March.
	 */
	private Integer tempYear,tempMonth,tempDay,tempGender,tempProvince,tempCity,tempProfession;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_member);
		memberSet = (BrandMemberSet)getIntent().getSerializableExtra("member_set");
		// Views must be looked up first, because the listeners and the prefill steps below use
		// these fields.
		setUpView();
		setUpListener();
		
		setTopData();
		setViewData();
	}
	
	private void setUpView() {
		titleView = (TextView) findViewById(R.id.join_member_title_tv);
		emailView = (TextView) findViewById(R.id.join_member_email_show_tv);
		
		realNameLayout = (RelativeLayout) findViewById(R.id.join_member_realname_layout);
		realNameView = (EditText) findViewById(R.id.join_member_realname_show_et);
		
		mobileLayout = (RelativeLayout) findViewById(R.id.join_member_mobile_layout);
		mobileView = (EditText) findViewById(R.id.join_member_mobile_show_et);
		
		genderLayout = (RelativeLayout) findViewById(R.id.join_member_gender_layout);
		genderView = (TextView) findViewById(R.id.join_member_gender_show_tv);
		
		birthLayout = (RelativeLayout) findViewById(R.id.join_member_birth_layout);
		birthView = (TextView) findViewById(R.id.join_member_birth_show_tv);
		
		provinceLayout = (RelativeLayout) findViewById(R.id.join_member_province_layout);
		provinceView = (TextView) findViewById(R.id.join_member_province_show_tv);
		
		cityLayout = (RelativeLayout) findViewById(R.id.join_member_city_layout);
		cityView = (TextView) findViewById(R.id.join_member_city_show_tv);
		
		addressLayout = (RelativeLayout) findViewById(R.id.join_member_address_layout);
		addressView = (EditText) findViewById(R.id.join_member_address_show_et);
		
		professionLayout = (RelativeLayout) findViewById(R.id.join_member_profession_layout);
		professionView = (TextView) findViewById(R.id.join_member_profession_show_tv);
		
		certificateLayout = (RelativeLayout) findViewById(R.id.join_member_certificate_layout);
		certificateView = (EditText) findViewById(R.id.join_member_certificate_show_et);
		
		
		joinButton = (Button) findViewById(R.id.join_member_bt);
		
		View topView = findViewById(R.id.join_member_top_panel);
		leftButton = (Button)topView.findViewById(R.id.top_button_left);
		rightButton = (Button)topView.findViewById(R.id.top_button_right);
		topTitle = (TextView)topView.findViewById(R.id.top_title);
		
		// Starts with an empty list; the real entries are set when a picker row is tapped.
		listAdapter = new DialogItemAdapter(this, Waiter.getEmptyList());
		builder = new AlertDialog.Builder(this);
	
		progress = new ProgressDialog(this);
		progress.setTitle(R.string.loading);
		// Not cancelable, so the user cannot dismiss it and tap join again while the request is
		// still running.
		progress.setMessage("加入...");
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
	}


	private void setUpListener(){
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Sends the request only when every visible required row has a value.
		joinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(checkEmpty()){
					exeJoin();
				}
			}
		});
		genderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Map<Integer, String> map = AppConstant.Profile.genders;
				// Entries are "code_label" strings: the handlers and the adapter split on "_",
				// parse the left part as the code and show the right part.
				final List<String> list = Waiter.buildNeedList(map);
				listAdapter.list = list;
				listAdapter.editType = 0;
				builder.setTitle("选择性别");
				builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which>=0 && list!=null && list.size()>=which-1){
							try{
								String str = list.get(which);
								if(str != null){
									// For example "2_Label" gives code 2 in tempGender and "Label"
									// as the row text; an entry without "_" throws and ends in the
									// error toast.
									String[] sA =str.split("_");
									tempGender=new Integer(sA[0]);
									genderView.setText(sA[1]);
								}
							}catch(Exception e){
								Toast.makeText(JoinMemberActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				builder.show();
			}
		});
		birthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dialog id 0 is the birth date picker built in onCreateDialog.
				showDialog(0);
			}
		});
		provinceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Map<Integer, String> map = AppConstant.Profile.provinces;
				final List<String> list = Waiter.buildNeedList(map);
				listAdapter.list = list;
				listAdapter.editType = 1;
				builder.setTitle("选择省份");
				builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which>=0 && list!=null && list.size()>which){
							try{
								String str = list.get(which);
								if(str != null){
									String[] sA =str.split("_");
									tempProvince=new Integer(sA[0]);
									provinceView.setText(sA[1]);
									// Choosing a province resets the city: if the province has a
									// city map, city code 0 and its label are preselected;
									// otherwise the city becomes -1 with empty text, so checkEmpty
									// does not report it as missing.
									Map<Integer, String> cityMap = AppConstant.Profile.citys.get(tempProvince);
									if(cityMap!=null){
										tempCity = 0;
										cityView.setText(cityMap.get(0));
									}else{
										tempCity = -1;
										cityView.setText("");
									}
								}
							}catch(Exception e){
								Toast.makeText(JoinMemberActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				builder.show();
			}
		});
		cityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cities are keyed by the current province code, so a province with no city map
				// shows the toast asking for a province first.
				Map<Integer, String> map = AppConstant.Profile.citys.get(tempProvince);
				if(map==null){
					Toast.makeText(JoinMemberActivity.this, getString(R.string.choose_province_first), Toast.LENGTH_SHORT).show();
				}else{
					final List<String> list = Waiter.buildNeedList(map);
					listAdapter.list = list;
					listAdapter.editType = 2;
					builder.setTitle("选择城市");
					builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(which>=0 && list!=null && list.size()>which){
								try{
									String str = list.get(which);
									if(str != null){
										String[] sA =str.split("_");
										tempCity=new Integer(sA[0]);
										cityView.setText(sA[1]);
									}
								}catch(Exception e){
									Toast.makeText(JoinMemberActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
					builder.show();
				}
			}
		});
		professionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Map<Integer, String> map = AppConstant.Profile.professions;
				final List<String> list = Waiter.buildNeedList(map);
				listAdapter.list = list;
				listAdapter.editType = 3;
				builder.setTitle("选择职业");
				builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which>=0 && list!=null && list.size()>=which-1){
							try{
								String str = list.get(which);
								if(str != null){
									String[] sA =str.split("_");
									tempProfession=new Integer(sA[0]);
									professionView.setText(sA[1]);
								}
							}catch(Exception e){
								Toast.makeText(JoinMemberActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				builder.show();
			}
		});
		
	}
	
	/**
	 * The progress dialog is shown on the UI thread before the task starts and dismissed in
	 * onPostExecute.
	 */
	private void exeJoin(){
		if(progress!=null){
			progress.show();
		}
		new AsyncTask<Void, Void, Integer>(){
			@Override
			protected Integer doInBackground(Void... params) {
				// A null result is treated like a failure code in onPostExecute.
				if(memberSet == null){
					return null;
				}
				JoinMemberVO vo = new JoinMemberVO();
				// Text fields are trimmed, so whitespace-only input is sent as an empty string.
				vo.brandUserIdList = memberSet.getBrandUserId();
				vo.email = emailView.getText().toString().trim();
				vo.realName = realNameView.getText().toString().trim();
				vo.mobile = mobileView.getText().toString().trim();
				vo.gender = tempGender;
				vo.birthYear = tempYear;
				vo.birthMonth = tempMonth;
				vo.birthDay = tempDay;
				vo.province = tempProvince;
				vo.city = tempCity;
				vo.address = addressView.getText().toString().trim();
				vo.profession = tempProfession;
				vo.certificateNumber = certificateView.getText().toString().trim();
				vo.birthStr = birthView.getText().toString().trim();
				// Education, income and marital status are not on this form; they are copied from
				// the stored profile.
				UserProfile profile = UserProfile.getInstance();
				vo.education = profile.getEducation();
				vo.income = profile.getIncome();
				vo.married = profile.getMarried();
				
				// Any result other than 0, including null, leads to the generic error toast.
				Integer resultCode = ChopCardService.getInstance().joinMember(vo,JoinMemberActivity.this,JoinMemberActivity.this.getApplication());
				return resultCode;
			}
			@Override
			protected void onPostExecute(Integer result) {
				// Dismissing is skipped once the activity is finishing.
				if(progress!=null&&JoinMemberActivity.this!=null&&!JoinMemberActivity.this.isFinishing()){
					progress.dismiss();
				}
				
				if(result!=null && result.intValue() == 0){
					// The toast uses the activity context and still shows after finish, naming the
					// brand from memberSet.
					JoinMemberActivity.this.finish();
					Toast.makeText(JoinMemberActivity.this, "恭喜你成为"+(memberSet.getBrandName())+"的会员，可以领取会员集章卡", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(JoinMemberActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		if(id==0){
			// The picker's month is 0-based, so the stored 1-based month is lowered by one, e.g. 7
			// becomes 6.
			Integer showMonth = new Integer(new Integer(tempMonth)-1);
			 dialog = new DatePickerDialog(this, dateSetListener,new Integer(tempYear), showMonth, new Integer(tempDay));
			 ((DatePickerDialog)dialog).setTitle("选择生日");
		}
		return dialog;
	}
	
	/**
	 * Stores the chosen date and shows it as year-month-day without zero padding. Picking 5 March
	 * 1990 gives monthOfYear 2, stored as 3, shown as "1990-3-5".
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	            	tempYear = year;
	            	tempMonth = monthOfYear+1;
	            	tempDay = dayOfMonth;
	            	birthView.setText(String.valueOf(tempYear)+"-"+String.valueOf(tempMonth)+"-"+String.valueOf(tempDay));
	            }
	        };
	
	
	private void setTopData(){
		topTitle.setText("加入会员");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(R.string.back);
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		// Alpha 170 of 255 makes the back button's background partly transparent.
		leftButton.getBackground().setAlpha(170);
		rightButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * For each field setting, check 1 shows and prefills the row and check 0 hides it; a null
	 * setting or any other value leaves the visibility from the layout file.
	 */
	private void setViewData(){
		UserProfile profile = UserProfile.getInstance();
		Account account = Account.getInstance();
		emailView.setText(account.getEmail());
		if(memberSet != null){
			titleView.setText("填写以下信息，加入\""+memberSet.getBrandName()+"\"会员");
			if(memberSet.realNameSet!=null && memberSet.realNameSet.getCheck()!=null && memberSet.realNameSet.getCheck().intValue()==1){
				realNameLayout.setVisibility(View.VISIBLE);
				realNameView.setText(account.getRealName());
			}else if(memberSet.realNameSet!=null&&memberSet.realNameSet.getCheck()!=null && memberSet.realNameSet.getCheck().intValue()==0){
				realNameLayout.setVisibility(View.GONE);
			}
			
			if(memberSet.mobileSet!=null && memberSet.mobileSet.getCheck()!=null && memberSet.mobileSet.getCheck().intValue()==1){
				mobileLayout.setVisibility(View.VISIBLE);
				mobileView.setText(account.getMobile());
			}else if(memberSet.mobileSet!=null && memberSet.mobileSet.getCheck()!=null && memberSet.mobileSet.getCheck().intValue()==0){
				mobileLayout.setVisibility(View.GONE);
			}
			
			if(memberSet.genderSet!=null && memberSet.genderSet.getCheck()!=null && memberSet.genderSet.getCheck().intValue()==1){
				genderLayout.setVisibility(View.VISIBLE);
				// The label is looked up by the profile's gender code; tempGender is also set, so
				// an unchanged prefilled gender passes validation.
				genderView.setText(AppConstant.Profile.genders.get(profile.getGender()));
				tempGender = profile.getGender();
			}else if(memberSet.genderSet!=null && memberSet.genderSet.getCheck()!=null && memberSet.genderSet.getCheck().intValue()==0){
				genderLayout.setVisibility(View.GONE);
			}
			
			if(memberSet.birthSet!=null && memberSet.birthSet.getCheck()!=null && memberSet.birthSet.getCheck().intValue()==1){
				birthLayout.setVisibility(View.VISIBLE);
				Integer yearInt = profile.getBirthYear();
				Integer monthInt = profile.getBirthMonth();
				Integer dayInt = profile.getBirthDay();
				StringBuffer birthStr = new StringBuffer();
				// Missing or non-positive birth parts fall back to 1980, 1 and 1. A profile with
				// year null, month 7 and day 0 shows "1980-7-1" and sets the temp fields to match,
				// so the date dialog has a start date.
				if(yearInt==null || yearInt<=0){
					birthStr.append("1980");
					tempYear = 1980;
				}else{
					birthStr.append(yearInt.toString());
					tempYear = yearInt;
				}
				if(monthInt==null || monthInt<=0){
					birthStr.append("-1");
					tempMonth = 1;
				}else{
					birthStr.append("-"+monthInt.toString());
					tempMonth = monthInt;
				}
				if(dayInt==null || dayInt<=0){
					birthStr.append("-1");
					tempDay = 1;
				}else{
					birthStr.append("-"+dayInt.toString());
					tempDay = dayInt;
				}
				birthView.setText(birthStr);
			}else if(memberSet.birthSet!=null && memberSet.birthSet.getCheck()!=null && memberSet.birthSet.getCheck().intValue()==0){
				birthLayout.setVisibility(View.GONE);
			}

			if(memberSet.citySet!=null && memberSet.citySet.getCheck()!=null && memberSet.citySet.getCheck().intValue()==1){
				provinceLayout.setVisibility(View.VISIBLE);
				cityLayout.setVisibility(View.VISIBLE);
				String pro = AppConstant.Profile.provinces.get(profile.getProvince());
				// If the profile's province code has no label, the province text is empty and the
				// city is neither shown nor set, but tempProvince still takes the profile value.
				if(pro==null){
					pro = "";
				}else{
					String ci = null;
					Map<Integer, String> cityMap = AppConstant.Profile.citys.get(profile.getProvince());
					if(cityMap!=null){
						// The city label is looked up inside the province's own map; a missing map
						// or code leaves the city text empty.
						ci = cityMap.get(profile.getCity());
					}
					if(ci==null){
						ci = "";
					}
					cityView.setText(ci);
					tempCity = profile.getCity();
				}
				provinceView.setText(pro);
				tempProvince = profile.getProvince();
			}else if(memberSet.citySet!=null && memberSet.citySet.getCheck()!=null && memberSet.citySet.getCheck().intValue()==0){
				provinceLayout.setVisibility(View.GONE);
				cityLayout.setVisibility(View.GONE);
			}
			
			if(memberSet.addressSet!=null && memberSet.addressSet.getCheck()!=null && memberSet.addressSet.getCheck().intValue()==1){
				addressLayout.setVisibility(View.VISIBLE);
			}else if(memberSet.addressSet!=null && memberSet.addressSet.getCheck()!=null && memberSet.addressSet.getCheck().intValue()==0){
				addressLayout.setVisibility(View.GONE);
			}
			
			if(memberSet.professionSet!=null && memberSet.professionSet.getCheck()!=null && memberSet.professionSet.getCheck().intValue()==1){
				professionLayout.setVisibility(View.VISIBLE);
				String prof = AppConstant.Profile.professions.get(profile.getProfession());
				if(prof==null){
					prof = "";
				}
				// A profile profession that is null or 0 gets a suffix word added to its label;
				// checkEmpty treats code 0 as not chosen, so the user must pick one.
				if(profile.getProfession()==null || profile.getProfession()==0){
					prof = prof+"职业";
				}
				professionView.setText(prof);
				tempProfession = profile.getProfession();
			}else if(memberSet.professionSet!=null && memberSet.professionSet.getCheck()!=null && memberSet.professionSet.getCheck().intValue()==0){
				professionLayout.setVisibility(View.GONE);
			}
			
			if(memberSet.certificateSet!=null && memberSet.certificateSet.getCheck()!=null && memberSet.certificateSet.getCheck().intValue()==1){
				certificateLayout.setVisibility(View.VISIBLE);
			}else if(memberSet.certificateSet!=null && memberSet.certificateSet.getCheck()!=null && memberSet.certificateSet.getCheck().intValue()==0){
				certificateLayout.setVisibility(View.GONE);
			}
			
			LinearLayout layout = (LinearLayout)findViewById(R.id.join_member_all_layout);
		}
	}
	
	/**
	 * Checks visible rows in screen order and stops at the first missing value, showing its toast
	 * and returning false. Hidden rows are never checked. Text rows count as empty after trimming;
	 * code rows count as empty when null, and profession also when 0.
	 */
	private boolean checkEmpty(){
		boolean canJoin = false;
		if(realNameLayout.getVisibility()==View.VISIBLE && "".equals(realNameView.getText().toString().trim())){
			Toast.makeText(this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
		}else if(mobileLayout.getVisibility()==View.VISIBLE && "".equals(mobileView.getText().toString().trim())){
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		}else if(genderLayout.getVisibility()==View.VISIBLE && tempGender==null){
			Toast.makeText(this, "性别不能为空", Toast.LENGTH_SHORT).show();
		}else if(birthLayout.getVisibility()==View.VISIBLE&&(tempYear==null||tempMonth==null||tempDay==null)){
			Toast.makeText(this, "生日不能为空", Toast.LENGTH_SHORT).show();
		}else if(provinceLayout.getVisibility()==View.VISIBLE&&tempProvince==null){
			Toast.makeText(this, "省份不能为空", Toast.LENGTH_SHORT).show();
		}else if(cityLayout.getVisibility()==View.VISIBLE&&tempCity==null){
			Toast.makeText(this, "城市不能为空", Toast.LENGTH_SHORT).show();
		}else if(addressLayout.getVisibility()==View.VISIBLE&&"".equals(addressView.getText().toString().trim())){
			Toast.makeText(this, "联系地址不能为空", Toast.LENGTH_SHORT).show();
		}else if(professionLayout.getVisibility()==View.VISIBLE&&(tempProfession==null||tempProfession==0)){
			Toast.makeText(this, "职业不能为空", Toast.LENGTH_SHORT).show();
		}else if(certificateLayout.getVisibility()==View.VISIBLE&&"".equals(certificateView.getText().toString().trim())){
			Toast.makeText(this, "身份证不能为空", Toast.LENGTH_SHORT).show();
		}else {
			canJoin = true;
		}
		
		return canJoin;
	}
	
	/**
	 * View holder stored in each row's tag, so recycled rows skip the findViewById calls.
	 */
	class ItemViewClass{
		TextView showText;
		LinearLayout layout;
	}
	
	/**** 列表适配器 ****/
	class DialogItemAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		public List<String> list;
		private Context context;
		/**
		 * Selects which temp field marks the current choice: 0 gender, 1 province, 2 city, 3
		 * profession; any other value marks nothing.
		 */
		public Integer editType = -1;//0-性别,1-省份,2-城市,3-职业
		
		public DialogItemAdapter(Context context,List<String> list){
			this.list = list;
			inflater = LayoutInflater.from(context);
			this.context=context;
		}
		@Override
		public int getCount() {
			return list==null?0:list.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns null for positions outside the list instead of throwing.
			return (list!=null && list.size()>0 && list.size()>position)?list.get(position):null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Builds or reuses a row, shows the label part of its "code_label" entry, and gives it the
		 * grey background when its code equals the current temp value for editType.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try{
			if(list!=null && list.size()>0 && list.size()>position){
					String tempData = list.get(position);
					if(tempData != null){
						String[] tempA = tempData.split("_");
						if(convertView==null){
							convertView = inflater.inflate(R.layout.profile_edit_item,null);
							itemView = new ItemViewClass();
							itemView.layout = (LinearLayout)convertView.findViewById(R.id.profile_edit_item_layout);
							itemView.showText = (TextView)convertView.findViewById(R.id.profile_edit_item_tv);
							convertView.setTag(itemView);
						}else{
							itemView = (ItemViewClass)convertView.getTag();
						}
						// The normal background is set on every call because a recycled row may
						// still carry the grey highlight from another entry.
						itemView.layout.setBackgroundResource(R.drawable.item_background_selector);
						itemView.showText.setText(tempA[1]);
						switch(editType){
						case 0://性别
							Integer userGender = tempGender;
							Integer thisGender = new Integer(tempA[0]);
							// When the current temp code is null, unboxing throws; the catch below
							// logs it and the row keeps the normal background.
							if(userGender.intValue()==thisGender.intValue()){
								itemView.layout.setBackgroundResource(R.drawable.item_background_selector_grey);
							}
							break;
						case 1://省份
							Integer uProvince = tempProvince;
							Integer tProvince = new Integer(tempA[0]);
							if(uProvince.intValue()==tProvince.intValue()){
								itemView.layout.setBackgroundResource(R.drawable.item_background_selector_grey);
							}
							break;
						case 2://城市
							Integer uCity = tempCity;
							Integer tCity = new Integer(tempA[0]);
							if(uCity.intValue()==tCity.intValue()){
								itemView.layout.setBackgroundResource(R.drawable.item_background_selector_grey);
							}
							break;
						case 3://职业
							Integer uProfession = tempProfession;
							Integer tProfession = new Integer(tempA[0]);
							if(uProfession.intValue()==tProfession.intValue()){
								itemView.layout.setBackgroundResource(R.drawable.item_background_selector_grey);
							}
							break;
						default:
							break;
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
		
		/**
		 * Holder for the row being bound; it is reassigned on each getView call and only refers to
		 * the current row during that call.
		 */
		ItemViewClass itemView;
		
	}
	
}
