/*
 * Integer paging values count and pageIndex; either may be null.
 */
package com.drarolia.android.vo;

/**
 * 分页VO
 */

public class PagingVO {
	public Integer count;
	public Integer pageIndex;
}
