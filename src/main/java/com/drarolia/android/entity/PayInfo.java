package com.drarolia.android.entity;

import java.io.Serializable;

/**
 * Payment to make for an order: the pay info id and the amount in yuan.
 */
public class PayInfo implements Serializable {

	private static PayInfo payInfo;

	/**
	 * Shared instance filled by MarketDHO.parseCreateOrder; created empty on first use, never null.
	 */
	public static PayInfo getInstance() {
		if (payInfo == null) payInfo = new PayInfo();
		return payInfo;
	}

	private String payInfoId;
	private Float payMoney;
	//orderinfo id and sn of the created order
	private String orderId;
	private String orderSN;

	public String getPayInfoId() {
		return payInfoId;
	}

	public void setPayInfoId(String payInfoId) {
		this.payInfoId = payInfoId;
	}

	public Float getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(Float payMoney) {
		this.payMoney = payMoney;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderSN() {
		return orderSN;
	}

	public void setOrderSN(String orderSN) {
		this.orderSN = orderSN;
	}
}
