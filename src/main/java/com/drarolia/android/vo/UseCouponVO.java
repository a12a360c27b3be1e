/*
 * Holds the reply to a coupon use request: a status, a code with its id, image and type, couponCD,
 * two counts (canUseNum and usedNum), and the two times startTime and deadline. Each getter
 * returns its field exactly as stored.
 */
package com.drarolia.android.vo;

/**
 * 使用优惠券的返回结果
 * Every field is boxed and stays null when the reply leaves it out.
 */
public class UseCouponVO {

	private Integer status;
	private String code;
	private String codeId;
	private String codeImage;
	private String couponCD;
	private Integer canUseNum;
	/**
	 * startTime and deadline are stored as received. This class fixes neither their unit nor their
	 * time zone.
	 */
	private Long startTime;
	private Long deadline;
	private Integer usedNum;
	/**
	 * codeType is an Integer code kept apart from status, and its values are not interpreted here.
	 */
	private Integer codeType;

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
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

	public Integer getCanUseNum() {
		return canUseNum;
	}

	public void setCanUseNum(Integer canUseNum) {
		this.canUseNum = canUseNum;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getDeadline() {
		return deadline;
	}

	public void setDeadline(Long deadline) {
		this.deadline = deadline;
	}

	public Integer getUsedNum() {
		return usedNum;
	}

	public void setUsedNum(Integer usedNum) {
		this.usedNum = usedNum;
	}

	public Integer getCodeType() {
		return codeType;
	}

	public void setCodeType(Integer codeType) {
		this.codeType = codeType;
	}
}
