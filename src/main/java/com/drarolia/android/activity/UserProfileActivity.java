/*
 * Shows the current user's profile as read-only text. onCreate inflates the layout, looks up the
 * top bar and the thirteen field views, wires the back and edit buttons and records a page view.
 * onResume then reads the shared UserProfile instance and fills every field, so the values are
 * reloaded each time the screen comes to the foreground. Each coded field is turned into display
 * text through a lookup map in AppConstant.Profile, and a code with no entry is shown as empty
 * text.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AppConstant;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.User;
import com.drarolia.android.entity.UserProfile;

import java.util.Map;

public class UserProfileActivity extends Activity {
	private Button leftButton;
	private Button rightButton;
	private TextView topTitle;
	
	/**
	 * Reassigned from UserProfile.getInstance() on every onResume, so it reflects whatever that
	 * instance holds when the screen is shown.
	 */
	private UserProfile profile;
	
	private TextView birthday;//生日
	private TextView gender;//性别
	private TextView income;//月收入
	private TextView province;//省份
	private TextView city;//城市
	private TextView position;//职位
	private TextView profession;//职业
	private TextView education;//学历
	private TextView marry;//婚姻状态
	private TextView haveChild;//子女状态
	private TextView haveHouse;//房产状态
	private TextView haveCar;//有车状态
	private TextView havePet;//宠物状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_information_show);
		
		// setUpView must run before setUpListener, because the listeners attach to buttons it
		// looks up; both finish before onResume writes into the views.
		setUpView();
		setUpListener();
		
		// google analytics特殊处理--个人信息展现
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/userProfileView/userId/"+User.getInstance().getId());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Filling the views here rather than in onCreate means changes made to the shared profile
		// while this screen was hidden appear once it is shown again.
		setViewData();
	}
	
	/**
	 * 设置页面显示数据
	 */
	private void setViewData(){
		profile = UserProfile.getInstance();
		//1.生日
		Integer yearInt = profile.getBirthYear();
		Integer monthInt = profile.getBirthMonth();
		Integer dayInt = profile.getBirthDay();
		String year,month,day;
		// Each date part falls back on its own when null or not positive, so a profile with only
		// year 1990 shows "1990-1-1" and an empty one shows "1980-1-1"; parts are not zero-padded,
		// giving e.g. "1985-3-7".
		if(yearInt!=null&&yearInt.intValue()>0){
			year = yearInt.toString();
		}else{
			year = "1980";
		}
		if(monthInt!=null&&monthInt.intValue()>0){
			month = monthInt.toString();
		}else{
			month = "1";
		}
		if(dayInt!=null&&dayInt.intValue()>0){
			day = dayInt.toString();
		}else{
			day = "1";
		}
		birthday.setText(year+"-"+month+"-"+day);
		//2.性别
		String g = AppConstant.Profile.genders.get(profile.getGender());
		// A code with no map entry yields null, which becomes empty text so the view is still
		// overwritten; every field below follows the same pattern.
		if(g==null){
			g = "";
		}
		gender.setText(g);
		//3.月收入
		String in = AppConstant.Profile.incomes.get(profile.getIncome());
		if(in==null){
			in = "";
		}
		income.setText(in);
		//4.省份
		String pro = AppConstant.Profile.provinces.get(profile.getProvince());
		// When the province code has no entry, the city view is not written at all and keeps its
		// earlier text, either the layout default or the value from a previous onResume.
		if(pro==null){
			pro = "";
		}else{
			// City names are nested by province: the province code picks an inner map and the city
			// code is looked up inside it, so city 5 can show different names under provinces 1
			// and 2.
			Map<Integer, String> cityMap = AppConstant.Profile.citys.get(profile.getProvince());
			String ci = null;
			if(cityMap!=null){
				ci = cityMap.get(profile.getCity());
			}
			if(ci == null){
				ci = "";
			}
			//5.城市
			city.setText(ci);
		}
		province.setText(pro);
		//6.职位
		String pos = AppConstant.Profile.positions.get(profile.getPosition());
		if(pos==null){
			pos = "";
		}
		position.setText(pos);
		//7.职业
		String prof = AppConstant.Profile.professions.get(profile.getProfession());
		if(prof==null){
			prof = "";
		}
		profession.setText(prof);
		//8.学历
		String educ = AppConstant.Profile.educations.get(profile.getEducation());
		if(educ==null){
			educ = "";
			
		}
		education.setText(educ);
		//9.婚姻状态
		String mar = AppConstant.Profile.maritalStatus.get(profile.getMarried());
		if(mar==null){
			mar = "";
		}
		marry.setText(mar);
		//10.子女状态
		String child = AppConstant.Profile.haveChildren.get(profile.getHaveChildren());
		if(child==null){
			child = "";
		}
		haveChild.setText(child);
		//11.房产状态
		String house = AppConstant.Profile.haveHouse.get(profile.getHaveHouse());
		if(house==null){
			house = "";
		}
		haveHouse.setText(house);
		//12.有车状态
		String car = AppConstant.Profile.haveCar.get(profile.getHaveCar());
		if(car==null){
			car = "";
		}
		haveCar.setText(car);
		//13.宠物状态
		String pet = AppConstant.Profile.havePet.get(profile.getHavePet());
		if(pet==null){
			pet = "";
		}
		havePet.setText(pet);
	}

	/**
	 * 页面初始化
	 */
	private void setUpView(){
		View topView = findViewById(R.id.user_information_top_panel);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		// setTopData uses topTitle and both buttons, so it must stay after the three lookups
		// above.
		setTopData();
		
		birthday = (TextView) findViewById(R.id.user_information_birthday_tv);
		gender = (TextView) findViewById(R.id.user_information_gender_tv);
		income = (TextView) findViewById(R.id.user_information_income_tv);
		province = (TextView) findViewById(R.id.user_information_province_tv);
		city = (TextView) findViewById(R.id.user_information_city_tv);
		position = (TextView) findViewById(R.id.user_information_position_tv);
		profession = (TextView) findViewById(R.id.user_information_profession_tv);
		education = (TextView) findViewById(R.id.user_information_education_tv);
		marry = (TextView) findViewById(R.id.user_information_marital_status_tv);
		haveChild = (TextView) findViewById(R.id.user_information_have_child_tv);
		haveHouse = (TextView) findViewById(R.id.user_information_have_house_tv);
		haveCar = (TextView) findViewById(R.id.user_information_have_car_tv);
		havePet = (TextView) findViewById(R.id.user_information_have_pet_tv);
	}
	
	/**
	 * 设置头部信息
	 */
	private void setTopData(){
		topTitle.setText("个人信息");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(R.string.back);
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("编辑");
		rightButton.setBackgroundResource(R.drawable.btn_orange_ss_selector);
	}
	
	/**
	 * 事件监听
	 */
	private void setUpListener(){
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//跳转到编辑页面
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this,UserProfileEditActivity.class);
				startActivity(intent);
				// Because this instance is finished, leaving the edit screen does not return to
				// it.
				finish();//销毁当前页面
			}
		});
	}
	
	
}
