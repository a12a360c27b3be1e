package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Coupons and etickets to notify the user about (ShowSetDHO.parseNotificationList). Either list
 * stays null when the reply lacks it.
 */
public class NotificationListEntity implements Serializable {

	private ArrayList<Coupon> couponList;
	private ArrayList<Eticket> eticketList;

	public ArrayList<Coupon> getCouponList() {
		return couponList;
	}

	public void setCouponList(ArrayList<Coupon> couponList) {
		this.couponList = couponList;
	}

	public ArrayList<Eticket> getEticketList() {
		return eticketList;
	}

	public void setEticketList(ArrayList<Eticket> eticketList) {
		this.eticketList = eticketList;
	}
}
