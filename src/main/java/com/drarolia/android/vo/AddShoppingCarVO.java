/*
 * Plain data holder for one add-to-cart request. Every setter stores its argument as given and
 * every getter returns it, with no checks or defaults, so all six fields stay null until set.
 */
package com.drarolia.android.vo;

/**
 * 加入购物车的VO
 * The two product ids are optional; a package promotion sets neither.
 */
public class AddShoppingCarVO {

	private Long brandUserId;
	private Long storeId;
	private String promotionId;
	/**
	 * This id is a String, like promotionId, while productId and storeId are Longs.
	 */
	private String promotionPriductId;
	private Long productId;
	/**
	 * The quantity is boxed, so an unset quantity is null rather than 0.
	 */
	private Integer num;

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

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public String getPromotionPriductId() {
		return promotionPriductId;
	}

	public void setPromotionPriductId(String promotionPriductId) {
		this.promotionPriductId = promotionPriductId;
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
}
