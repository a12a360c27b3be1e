/*
 * Names the cart rows to delete within one store. Both fields stay null until set.
 */
package com.drarolia.android.vo;

/**
 * 删除购物车商品的VO
 */
public class DeleteShoppingCarVO {

	/**
	 * The setter keeps the array reference it is given, and the getter hands that same array back.
	 */
	private Long[] shoppingCarIds;
	private Long storeId;

	public Long[] getShoppingCarIds() {
		return shoppingCarIds;
	}

	public void setShoppingCarIds(Long[] shoppingCarIds) {
		this.shoppingCarIds = shoppingCarIds;
	}

	public Long getStoreId() {
		return storeId;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}
}
