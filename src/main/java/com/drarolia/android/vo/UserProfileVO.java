/*
 * Carries a user's profile for an update. It holds gender, a birth date split into year, month and
 * day, income, education, province and city, profession, position, marriage status and four
 * have-flags. All are Integer codes, passed through their setters unchanged.
 */
package com.drarolia.android.vo;

/**
 * 更新用户资料的VO
 * Coded fields are boxed Integers and stay null until set.
 */
public class UserProfileVO {

	private Integer gender;
	/**
	 * The three birth fields are independent, and nothing here checks that they form a real date.
	 * A caller wanting a full date must set all three.
	 */
	private Integer birthYear;
	private Integer birthMonth;
	private Integer birthDay;
	private Integer income;
	private Integer education;
	/**
	 * province and city are separate codes. Setting a city does not change the province, so keep
	 * the two consistent when editing either one.
	 */
	private Integer province;
	private Integer city;
	private Integer profession;
	private Integer position;
	private Integer married;
	/**
	 * The have-flags are Integer codes rather than Booleans. Null means unset, and the yes and no
	 * values are whatever codes the caller uses.
	 */
	private Integer haveChildren;
	private Integer haveHouse;
	private Integer havePet;
	private Integer haveCar;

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

	public Integer getHavePet() {
		return havePet;
	}

	public void setHavePet(Integer havePet) {
		this.havePet = havePet;
	}

	public Integer getHaveCar() {
		return haveCar;
	}

	public void setHaveCar(Integer haveCar) {
		this.haveCar = haveCar;
	}
}
