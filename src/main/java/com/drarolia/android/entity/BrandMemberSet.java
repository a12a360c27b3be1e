package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The member data a brand wants when the user joins it (ChopCardDHO.parseGetBrandMemberSet), and the
 * brand's user ids.
 */
public class BrandMemberSet implements Serializable {

	private ArrayList<Long> brandUserId;
	private String brandName;

	//JoinMemberActivity reads these sets as fields; a set stays null when the brand does not list it
	public RealNameSet realNameSet;
	public MobileSet mobileSet;
	public GenderSet genderSet;
	public BirthSet birthSet;
	public CitySet citySet;
	public AddressSet addressSet;
	public ProfessionSet professionSet;
	public CertificateSet certificateSet;

	public ArrayList<Long> getBrandUserId() {
		return brandUserId;
	}

	public void setBrandUserId(ArrayList<Long> brandUserId) {
		this.brandUserId = brandUserId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public void setRealNameSet(RealNameSet realNameSet) {
		this.realNameSet = realNameSet;
	}

	public void setMobileSet(MobileSet mobileSet) {
		this.mobileSet = mobileSet;
	}

	public void setGenderSet(GenderSet genderSet) {
		this.genderSet = genderSet;
	}

	public void setBirthSet(BirthSet birthSet) {
		this.birthSet = birthSet;
	}

	public void setCitySet(CitySet citySet) {
		this.citySet = citySet;
	}

	public void setAddressSet(AddressSet addressSet) {
		this.addressSet = addressSet;
	}

	public void setProfessionSet(ProfessionSet professionSet) {
		this.professionSet = professionSet;
	}

	public void setCertificateSet(CertificateSet certificateSet) {
		this.certificateSet = certificateSet;
	}

	/**
	 * One registration field the brand asks for: its name, check (1 = ask for it, 0 = hide it) and
	 * must (1 = required). The eight field sets below only differ by name.
	 */
	public class MemberField implements Serializable {
		private String name;
		private Integer check;
		private Integer must;

		public void setName(String name) {
			this.name = name;
		}

		public Integer getCheck() {
			return check;
		}

		public void setCheck(Integer check) {
			this.check = check;
		}

		public void setMust(Integer must) {
			this.must = must;
		}
	}

	//"realname"
	public class RealNameSet extends MemberField {
	}

	//"mobile"
	public class MobileSet extends MemberField {
	}

	//"gender"
	public class GenderSet extends MemberField {
	}

	//"birth"
	public class BirthSet extends MemberField {
	}

	//"city"
	public class CitySet extends MemberField {
	}

	//"address"
	public class AddressSet extends MemberField {
	}

	//"profession"
	public class ProfessionSet extends MemberField {
	}

	//"certificate"
	public class CertificateSet extends MemberField {
	}
}
