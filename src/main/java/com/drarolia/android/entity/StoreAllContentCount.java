/*
 * Carries three counts as boxed Integers. Each is null until its setter runs, so callers must
 * check for null before unboxing to int.
 */
package com.drarolia.android.entity;

import java.io.Serializable;

public class StoreAllContentCount implements Serializable{
	
	private Integer salePromotionCount, couponCount, chopCardCount;

	public Integer getSalePromotionCount() {
		return salePromotionCount;
	}

	public void setSalePromotionCount(Integer salePromotionCount) {
		this.salePromotionCount = salePromotionCount;
	}

	public Integer getCouponCount() {
		return couponCount;
	}

	public void setCouponCount(Integer couponCount) {
		this.couponCount = couponCount;
	}

	public Integer getChopCardCount() {
		return chopCardCount;
	}

	public void setChopCardCount(Integer chopCardCount) {
		this.chopCardCount = chopCardCount;
	}
	
}
