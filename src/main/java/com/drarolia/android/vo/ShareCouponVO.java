/*
 * Holds a coupon code id and a list of integer thirdIds.
 */
package com.drarolia.android.vo;

import java.util.List;

/**
 * [优惠券分享的VO]
 */

public class ShareCouponVO {

	public String codeId;
	public List<Integer> thirdIds;
}
