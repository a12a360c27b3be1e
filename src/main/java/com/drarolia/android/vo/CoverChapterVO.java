/*
 * Holds brand user id, product id and promotion task id parameters.
 */
package com.drarolia.android.vo;

/**
 * 获取缺章信息 VO
 */

public class CoverChapterVO {

	public Long brandUserId;
	
	public Long productId;
	
	public String promotionTaskId;
	
	
}
