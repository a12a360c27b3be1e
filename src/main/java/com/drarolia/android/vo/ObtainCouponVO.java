/*
 * Holds a single coupon id string for the obtain request.
 */
package com.drarolia.android.vo;

/**
 * 领取优惠券VO
 */

public class ObtainCouponVO {

	public String couponId;
}
