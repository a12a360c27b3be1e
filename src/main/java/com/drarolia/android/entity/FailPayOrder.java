/*
 * Describes one unpaid order, its promotions and their products, while two static fields hold a
 * list of such orders and a count shared across the process. A caller gets an emptied list from
 * prepareFailPayOrderList, adds orders to it and sets the count separately, and readers use the
 * static getters. OrderPromotion and OrderProduct are inner classes, so each instance is tied to
 * an enclosing FailPayOrder.
 */
package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order whose payment has not gone through (MarketDHO.parseFailPayOrderJson).
 */
public class FailPayOrder implements Serializable {

	/**
	 * Null until prepareFailPayOrderList or setFailPayOrderList runs, so getFailPayOrderList can
	 * return null before the first fill.
	 */
	private static ArrayList<FailPayOrder> failPayOrderList;
	/**
	 * Set on its own and never derived from the list, so it need not equal
	 * failPayOrderList.size(); a count of 3 stays 3 even while the list has just been emptied.
	 */
	private static Integer failPayOrderCount;

	private String orderId;
	private String orderSN;
	private String brandName;
	private Long createTime;
	private Integer orderStatus;
	private String orderStatusDesc;
	/**
	 * Boxed like every field here, so an unset amount is null and arithmetic on getOrderAmount()
	 * then throws NullPointerException.
	 */
	private Float orderAmount;
	private Integer buyType;
	private String buyTypeDesc;
	private ArrayList<OrderPromotion> promotionList;

	/**
	 * Creates the shared list on the first call, and afterwards clears and returns the same
	 * instance, so earlier holders see it refilled in place. failPayOrderCount is not reset here.
	 */
	public static ArrayList<FailPayOrder> prepareFailPayOrderList() {
		// After setFailPayOrderList(null) this branch builds a fresh list again, and after a
		// caller-supplied list was set, that caller's list is the one cleared.
		if (failPayOrderList==null) failPayOrderList = new ArrayList<FailPayOrder>();
		else failPayOrderList.clear();
		return failPayOrderList;
	}

	public static ArrayList<FailPayOrder> getFailPayOrderList() {
		return failPayOrderList;
	}

	public static void setFailPayOrderList(ArrayList<FailPayOrder> failPayOrderList) {
		FailPayOrder.failPayOrderList = failPayOrderList;
	}

	public static Integer getFailPayOrderCount() {
		return failPayOrderCount;
	}

	public static void setFailPayOrderCount(Integer failPayOrderCount) {
		FailPayOrder.failPayOrderCount = failPayOrderCount;
	}

	public String getOrderId() {
		return orderId;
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

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setOrderStatusDesc(String orderStatusDesc) {
		this.orderStatusDesc = orderStatusDesc;
	}

	public Float getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(Float orderAmount) {
		this.orderAmount = orderAmount;
	}

	public void setBuyType(Integer buyType) {
		this.buyType = buyType;
	}

	public void setBuyTypeDesc(String buyTypeDesc) {
		this.buyTypeDesc = buyTypeDesc;
	}

	public ArrayList<OrderPromotion> getPromotionList() {
		return promotionList;
	}

	public void setPromotionList(ArrayList<OrderPromotion> promotionList) {
		this.promotionList = promotionList;
	}

	/**
	 * A promotion within the order, with the products bought in it. Inner class, created as
	 * order.new OrderPromotion().
	 */
	public class OrderPromotion implements Serializable {
		/**
		 * Construction needs an enclosing FailPayOrder, yet the promotion is not added to that
		 * order's promotionList automatically; it gets there only through setPromotionList.
		 */
		private Long promotionId;
		private String promotionName;
		private Integer caseType;
		private String caseTypeDesc;
		private ArrayList<OrderProduct> productList;

		public void setPromotionId(Long promotionId) {
			this.promotionId = promotionId;
		}

		public void setPromotionName(String promotionName) {
			this.promotionName = promotionName;
		}

		public void setCaseType(Integer caseType) {
			this.caseType = caseType;
		}

		public void setCaseTypeDesc(String caseTypeDesc) {
			this.caseTypeDesc = caseTypeDesc;
		}

		public ArrayList<OrderProduct> getProductList() {
			return productList;
		}

		public void setProductList(ArrayList<OrderProduct> productList) {
			this.productList = productList;
		}
	}

	/**
	 * A product of an order promotion. Inner class, created as order.new OrderProduct().
	 */
	public class OrderProduct implements Serializable {
		/**
		 * Bound to the FailPayOrder used in order.new, and attached to a promotion only when a
		 * list holding it is passed to setProductList.
		 */
		private Long productId;
		private String promotionProductId;
		private String productName;
		private Integer productNum;
		private Float productPrice;
		private String productImg;

		public void setProductId(Long productId) {
			this.productId = productId;
		}

		public void setPromotionProductId(String promotionProductId) {
			this.promotionProductId = promotionProductId;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public Integer getProductNum() {
			return productNum;
		}

		public void setProductNum(Integer productNum) {
			this.productNum = productNum;
		}

		public Float getProductPrice() {
			return productPrice;
		}

		public void setProductPrice(Float productPrice) {
			this.productPrice = productPrice;
		}

		public String getProductImg() {
			return productImg;
		}

		public void setProductImg(String productImg) {
			this.productImg = productImg;
		}
	}
}
