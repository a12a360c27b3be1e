/*
 * All fields are boxed, so any filter left unset stays null.
 */
package com.drarolia.android.vo;

/**
 * 获取推广信息的VO
 */

public class PromotionListVO {

	public Long brandId;

	public Long storeId;

	public Long brandUserId;

	public Integer pageIndex;

	public Integer count;

	public Long tagId;

	public Integer type;
}
