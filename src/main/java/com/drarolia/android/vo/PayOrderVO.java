/*
 * Holds an order id, payment way, buy type, latitude, longitude and position remark.
 */
package com.drarolia.android.vo;

/**
 * 支付的VO
 */

public class PayOrderVO {

	public String orderId;

	public String payWay;

	public Integer buyType;

	public Double latitude;

	public Double longitude;
	
	public String positionRemark;
}
