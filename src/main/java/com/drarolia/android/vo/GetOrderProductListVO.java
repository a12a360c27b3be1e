/*
 * Request for the list of products about to be bought. One object serves two shapes, and each
 * setter stores its value as given. The caller fills only the group of fields its case uses and
 * leaves the others null.
 */
package com.drarolia.android.vo;

import java.util.ArrayList;

/**
 * 获取待购买商品列表的VO
 * Single product orders use the promotion and product fields; shopping-car orders use the brand user,
 * store and cart ids (each entry is "shoppingCarId_num").
 */
public class GetOrderProductListVO {

	private String promotionId;
	private String promotionProductId;
	private Long productId;
	/**
	 * Quantity for the single product case. It is boxed, so it stays null until set.
	 */
	private Integer num;
	/**
	 * Each entry packs a cart id and its count into one string. For example, "12_3" means cart row
	 * 12 with 3 units. The list reference is stored as given.
	 */
	private ArrayList<String> shoppingcarIds;
	private Long brandUserId;
	private Long storeId;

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

	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public ArrayList<String> getShoppingcarIds() {
		return shoppingcarIds;
	}

	public void setShoppingcarIds(ArrayList<String> shoppingcarIds) {
		this.shoppingcarIds = shoppingcarIds;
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
}
