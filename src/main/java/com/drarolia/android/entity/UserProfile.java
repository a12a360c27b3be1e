package com.drarolia.android.entity;

import java.io.Serializable;

/**
 * Profile of the logged-in user. Apart from the birth date, each value is an id whose label comes
 * from the matching map in AppConstant.Profile (genders, incomes, provinces, ...). Filled by
 * AccountDHO.parseProfile.
 */
public class UserProfile implements Serializable {

	private static UserProfile profile;

	/**
	 * Never returns null: when no instance is held (first use, or after setProfile(null) at
	 * logout) a fresh empty one is created and kept.
	 */
	public static UserProfile getInstance() {
		if (profile == null) profile = new UserProfile();
		return profile;
	}

	/**
	 * Replaces the shared instance; null drops it, and the next getInstance starts empty.
	 */
	public static void setProfile(UserProfile profile) {
		UserProfile.profile = profile;
	}

	private Integer gender;
	private Integer birthYear;
	private Integer birthMonth;
	private Integer birthDay;
	private Integer income;
	private Integer education;
	private Integer country;
	private Integer province;
	private Integer city;
	private Integer profession;
	private Integer position;
	private Integer married;
	private Integer haveChildren;
	private Integer haveHouse;
	private Integer haveCar;
	private Integer havePet;

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public Integer getBirthYear() {
		return birthYear;
	}

	public void setBirthYear(Integer birthYear) {
		this.birthYear = birthYear;
	}

	public Integer getBirthMonth() {
		return birthMonth;
	}

	public void setBirthMonth(Integer birthMonth) {
		this.birthMonth = birthMonth;
	}

	public Integer getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(Integer birthDay) {
		this.birthDay = birthDay;
	}

	public Integer getIncome() {
		return income;
	}

	public void setIncome(Integer income) {
		this.income = income;
	}

	public Integer getEducation() {
		return education;
	}

	public void setEducation(Integer education) {
		this.education = education;
	}

	public void setCountry(Integer country) {
		this.country = country;
	}

	public Integer getProvince() {
		return province;
	}

	public void setProvince(Integer province) {
		this.province = province;
	}

	public Integer getCity() {
		return city;
	}

	public void setCity(Integer city) {
		this.city = city;
	}

	public Integer getProfession() {
		return profession;
	}

	public void setProfession(Integer profession) {
		this.profession = profession;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public Integer getMarried() {
		return married;
	}

	public void setMarried(Integer married) {
		this.married = married;
	}

	public Integer getHaveChildren() {
		return haveChildren;
	}

	public void setHaveChildren(Integer haveChildren) {
		this.haveChildren = haveChildren;
	}

	public Integer getHaveHouse() {
		return haveHouse;
	}

	public void setHaveHouse(Integer haveHouse) {
		this.haveHouse = haveHouse;
	}

	public Integer getHaveCar() {
		return haveCar;
	}

	public void setHaveCar(Integer haveCar) {
		this.haveCar = haveCar;
	}

	public Integer getHavePet() {
		return havePet;
	}

	public void setHavePet(Integer havePet) {
		this.havePet = havePet;
	}
}
