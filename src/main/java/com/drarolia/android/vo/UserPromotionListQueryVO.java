package com.drarolia.android.vo;

/**
 * 查询用户集章卡列表的VO
 * pageSize is kept on the object but not sent by ChopCardService; count is the number per page
 * that is sent.
 */
public class UserPromotionListQueryVO {

	private Integer pageSize;
	private String promotionId;
	private String taskId;
	private Integer pageIndex;
	private Integer count;
	private String orderType;
	private String orderBy;

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public Integer getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(Integer pageIndex) {
		this.pageIndex = pageIndex;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getOrderBy() {
		return orderBy;
	}
}
