/*
 * Serializable search conditions: query text, coordinates, product type, paging, and range kept as
 * a string.
 */
package com.drarolia.android.vo;

import java.io.Serializable;

/**
 * [搜索条件集合VO]
 */

public class SearchStoreVO implements Serializable {

	public String queryStr;

	public Double longitude;

	public Double latitude;

	public String productType;

	public Integer pageIndex;

	public Integer count;

	public String range;
}
