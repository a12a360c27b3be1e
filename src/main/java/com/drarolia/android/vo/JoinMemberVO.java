/*
 * Public fields carrying a member profile for the brand users in brandUserIdList, plus a free-form
 * jsonProperty string.
 */
package com.drarolia.android.vo;

import java.util.ArrayList;

public class JoinMemberVO {

	public ArrayList<Long> brandUserIdList;
	public String jsonProperty;

	public String realName;
	public String companyName;
	public Integer gender;
	/**
	 * Birth date appears both as year, month and day integers and as birthStr.
	 */
	public Integer birthMonth;
	public Integer birthYear;
	public Integer birthDay;
	public String birthStr;
	public String telephone;
	public String mobile;
	public String email;
	public String certificateNumber;
	public Integer certificateType;
	public String zipcode;
	public String address;
	/**
	 * Location, industry, marital status and similar fields are Integer codes, not text.
	 */
	public Integer province;
	public Integer city;
	public Integer country;
	public Integer industry;
	public Integer profession;
	public Integer position;
	public Integer education;
	public Integer married;
	public Integer income;
	public Integer constellation;
	public String remark;

}
