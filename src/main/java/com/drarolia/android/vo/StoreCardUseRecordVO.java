/*
 * Card record query; all fields, paging and sort order included, are strings.
 */
package com.drarolia.android.vo;

/**
 * 消费记录VO
 */

public class StoreCardUseRecordVO {

	public String cardId;
	
	public String pageIndex;
	
	public String pageSize;
	
	public String count;
	
	public String orderBy;
	
	public String descOrAsc;
}
