/*
 * Serializable coupon record, plus two separate static lists with counts: one for store coupons
 * and one for the user's own coupons. Instance fields are plain stored values with no validation
 * or derivation. For example, canUseNum, remainNum, usedNum, totalNum and allotNum are each set on
 * their own, and none is computed from the others. Each prepare method empties and returns only
 * its own shared list, and the matching count must be set separately.
 */
package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so the serialized class id changes with the class structure.
 * Static lists and counts are not written with an instance.
 */
public class Coupon implements Serializable{

	/**
	 * Shared across the process and null until prepareStoreCouponList or setStoreCouponList runs.
	 * It is independent of myCouponList.
	 */
	private static List<Coupon> storeCouponList;
	/**
	 * Holds the user's coupons in a list separate from storeCouponList. Clearing one through its
	 * prepare method leaves the other untouched.
	 */
	private static List<Coupon> myCouponList;
	//门店优惠券总数
	private static Integer storeCouponCount;
	//我的优惠券总数
	private static Integer myCouponCount;

	private String couponDetail;
	private String codeId;
	private Long couponId;
	private String couponName;
	private String introduce;
	private String useAddress;
	private Integer allotNum;
	//可使用数量（剩余数量）
	private Integer canUseNum;
	private String getCondition;
	private Long deadline;
	private String useCondition;
	private Integer totalNum;
	private Long startTime;
	private String bigImage;			//大样图
	private String smallImage;			//小样图
	private String charCode;
	private String codeImage;
	private String QRCode;
	/**
	 * getCode returns it whatever codeType holds. The type restriction in the comment is not
	 * enforced here.
	 */
	private String code;	//优惠券编码 (1、3类型专用)
	private String storeName;
	private String consumTypeName;
	private String couponFormName;
	private Integer codeType;
	private String couponCD;
	private String warmTips;
	private Integer isPickUp;	//是否为上门自提券 1为是 0为否
	/**
	 * Stored apart from canUseNum, whose comment also describes a remaining amount, and nothing
	 * here keeps the two equal.
	 */
	private Integer remainNum;
	private Integer status;	//优惠券状态 0未激活或不可使用，1可使用，2核销成功，3过期
	private Integer usedNum;	//核销数量(2类型专用，由于可以分批使用，所以记录已使用的总数)
	private String brandName;

	/**
	 * First call creates an empty list. Later calls clear and return that same instance, so any
	 * earlier reference to it is emptied too. storeCouponCount is not reset.
	 */
	public static List<Coupon> prepareStoreCouponList() {
		if (storeCouponList==null) storeCouponList = new ArrayList<Coupon>(); 
		else storeCouponList.clear();
		return storeCouponList;
	}
	
	/**
	 * Same reuse rule as prepareStoreCouponList, but it acts only on myCouponList and leaves
	 * myCouponCount as it was.
	 */
	public static List<Coupon> prepareMyCouponList() {
		if (myCouponList==null) myCouponList = new ArrayList<Coupon>(); 
		else myCouponList.clear();
		return myCouponList;
	}

	/**
	 * Returns null until setMyCouponCount runs. It is not tied to myCouponList.size().
	 */
	public static Integer getMyCouponCount() {
		return myCouponCount;
	}

	public static void setMyCouponCount(Integer myCouponCount) {
		Coupon.myCouponCount = myCouponCount;
	}

	public static List<Coupon> getMyCouponList() {
		return myCouponList;
	}

	public static void setMyCouponList(List<Coupon> myCouponList) {
		Coupon.myCouponList = myCouponList;
	}

	public static Integer getStoreCouponCount() {
		return storeCouponCount;
	}

	public static void setStoreCouponCount(Integer storeCouponCount) {
		Coupon.storeCouponCount = storeCouponCount;
	}

	public static List<Coupon> getStoreCouponList() {
		return storeCouponList;
	}

	/**
	 * Replaces the shared reference. A later prepareStoreCouponList clears the list passed here.
	 */
	public static void setStoreCouponList(List<Coupon> storeCouponList) {
		Coupon.storeCouponList = storeCouponList;
	}

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}

	public Long getCouponId() {
		return couponId;
	}

	public void setCouponId(Long couponId) {
		this.couponId = couponId;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getUseAddress() {
		return useAddress;
	}

	public void setUseAddress(String useAddress) {
		this.useAddress = useAddress;
	}
	
	public Integer getCanUseNum() {
		return canUseNum;
	}

	public void setCanUseNum(Integer canUseNum) {
		this.canUseNum = canUseNum;
	}
	
	public String getCodeImage() {
		return codeImage;
	}

	public void setCodeImage(String codeImage) {
		this.codeImage = codeImage;
	}

	public String getCouponCD() {
		return couponCD;
	}

	public void setCouponCD(String couponCD) {
		this.couponCD = couponCD;
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getUsedNum() {
		return usedNum;
	}

	public void setUsedNum(Integer usedNum) {
		this.usedNum = usedNum;
	}

	public Long getDeadline() {
		return deadline;
	}

	public void setDeadline(Long deadline) {
		this.deadline = deadline;
	}

	public String getGetCondition() {
		return getCondition;
	}

	public void setGetCondition(String getCondition) {
		this.getCondition = getCondition;
	}

	public String getUseCondition() {
		return useCondition;
	}

	public void setUseCondition(String useCondition) {
		this.useCondition = useCondition;
	}

	public String getWarmTips() {
		return warmTips;
	}

	public void setWarmTips(String warmTips) {
		this.warmTips = warmTips;
	}

	public Integer getCodeType() {
		return codeType;
	}

	public void setCodeType(Integer codeType) {
		this.codeType = codeType;
	}

	public String getQRCode() {
		return QRCode;
	}

	/**
	 * The field is named QRCode and the parameter qRCode, so the plain assignment sets the field
	 * without needing this.
	 */
	public void setQRCode(String qRCode) {
		QRCode = qRCode;
	}

	public String getCharCode() {
		return charCode;
	}

	public void setCharCode(String charCode) {
		this.charCode = charCode;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getBigImage() {
		return bigImage;
	}

	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Integer getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(Integer totalNum) {
		this.totalNum = totalNum;
	}

	public Integer getAllotNum() {
		return allotNum;
	}

	public void setAllotNum(Integer allotNum) {
		this.allotNum = allotNum;
	}

	public Integer getRemainNum() {
		return remainNum;
	}

	public void setRemainNum(Integer remainNum) {
		this.remainNum = remainNum;
	}

	public Integer getStatus() {
		return status;
	}

	/**
	 * Stores any integer. The 0 to 3 meanings in the field comment are not checked.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getConsumTypeName() {
		return consumTypeName;
	}

	public void setConsumTypeName(String consumTypeName) {
		this.consumTypeName = consumTypeName;
	}

	public String getCouponFormName() {
		return couponFormName;
	}

	public void setCouponFormName(String couponFormName) {
		this.couponFormName = couponFormName;
	}

	public Integer getIsPickUp() {
		return isPickUp;
	}

	/**
	 * Accepts any Integer, including null. Only 1 and 0 carry the meanings given in the field
	 * comment.
	 */
	public void setIsPickUp(Integer isPickUp) {
		this.isPickUp = isPickUp;
	}

	public String getCouponDetail() {
		return couponDetail;
	}

	public void setCouponDetail(String couponDetail) {
		this.couponDetail = couponDetail;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	
	
}
