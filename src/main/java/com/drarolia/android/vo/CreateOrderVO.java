package com.drarolia.android.vo;

/**
 * 下单VO
 * MarketService.createOrder reads the reply as pay info for payment 2 and as a plain result for
 * payment 3. The invoice fields are sent only with payment 2; range, address and zip code only when
 * isDeliverInvoice is 1. The invoice fields are InvoiceVO's.
 */
public class CreateOrderVO extends InvoiceVO {

	private String buyinfo;
	private Long brandUserId;
	private Long storeId;
	private Integer payment;
	private Integer payway;
	private String consigneeName;
	private String tel;
	private String email;
	private Double latitude;
	private Double longitude;
	private String positionRemark;

	public String getBuyinfo() {
		return buyinfo;
	}

	public void setBuyinfo(String buyinfo) {
		this.buyinfo = buyinfo;
	}

	public Long getBrandUserId() {
		return brandUserId;
	}

	public void setBrandUserId(Long brandUserId) {
		this.brandUserId = brandUserId;
	}

	public Long getStoreId() {
		return storeId;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	public Integer getPayment() {
		return payment;
	}

	public void setPayment(Integer payment) {
		this.payment = payment;
	}

	public Integer getPayway() {
		return payway;
	}

	public void setPayway(Integer payway) {
		this.payway = payway;
	}

	public String getConsigneeName() {
		return consigneeName;
	}

	public void setConsigneeName(String consigneeName) {
		this.consigneeName = consigneeName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getPositionRemark() {
		return positionRemark;
	}

	public void setPositionRemark(String positionRemark) {
		this.positionRemark = positionRemark;
	}
}
