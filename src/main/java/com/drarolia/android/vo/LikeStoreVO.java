/*
 * Holds brand id, store id and shop name, all as strings.
 */
package com.drarolia.android.vo;

/**
 * [喜欢的店铺VO]
 */

public class LikeStoreVO {

	public String brandId;
	
	public String storeId;
	
	public String shopName;

}
