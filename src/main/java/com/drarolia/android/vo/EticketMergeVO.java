/*
 * Carries an order, a promotion, a promotion product and a unit count for merging e-tickets. Each
 * value is passed through its getter and setter unchanged.
 */
package com.drarolia.android.vo;

/**
 * 电子券合并VO
 * All values are kept as Strings, the count too.
 */
public class EticketMergeVO {

	private String orderId;
	private String promotionId;
	private String promotionProductId;
	/**
	 * The count is text, so a caller that needs a number must parse it and handle null or
	 * non-numeric input.
	 */
	private String unitCount;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public String getPromotionProductId() {
		return promotionProductId;
	}

	public void setPromotionProductId(String promotionProductId) {
		this.promotionProductId = promotionProductId;
	}

	public String getUnitCount() {
		return unitCount;
	}

	public void setUnitCount(String unitCount) {
		this.unitCount = unitCount;
	}
}
