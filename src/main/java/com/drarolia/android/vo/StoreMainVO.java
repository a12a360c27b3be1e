/*
 * Identifies one store and its brand, each by id and by display name. All five fields pass through
 * their getters and setters unchanged and stay null until set.
 */
package com.drarolia.android.vo;

import java.io.Serializable;

/**
 * 门店口袋 VO
 * Passed as the Intent extra "store_main_vo", so it is Serializable.
 */
public class StoreMainVO implements Serializable {

	/**
	 * brandId and brandUserId are separate Long fields, and setting one leaves the other
	 * untouched.
	 */
	private Long brandId;
	private Long storeId;
	private String brandName;
	private String storeName;
	private Long brandUserId;

	public Long getBrandId() {
		return brandId;
	}

	public void setBrandId(Long brandId) {
		this.brandId = brandId;
	}

	public Long getStoreId() {
		return storeId;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public Long getBrandUserId() {
		return brandUserId;
	}

	public void setBrandUserId(Long brandUserId) {
		this.brandUserId = brandUserId;
	}
}
