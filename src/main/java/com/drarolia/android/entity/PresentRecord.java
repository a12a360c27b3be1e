/*
 * Describes one gift record with recipient, product, count, status and message, and keeps a static
 * list that callers empty through prepareRecordList before filling it and read through
 * getRecordList.
 */
package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One record of a gift the user gave (EticketDHO.parseGiftList).
 */
public class PresentRecord implements Serializable {

	/**
	 * Null until prepareRecordList or setRecordList runs, so getRecordList can return null before
	 * the first fill.
	 */
	private static List<PresentRecord> recordList;

	private Integer id;			//give_id
	/**
	 * Boxed, as every field here is, so an unset time or num is null and unboxing it throws
	 * NullPointerException.
	 */
	private Long time;
	private String recipient;
	private String productName;
	private String productType;
	private Integer num;
	private String status;
	private String statusDesc;
	private String presentWords;
	private String brandName;
	private String remark;

	/**
	 * Creates the shared list on the first call, and afterwards clears and returns the same
	 * instance, so earlier holders see it refilled in place.
	 */
	public static List<PresentRecord> prepareRecordList() {
		// After setRecordList(null) this branch builds a fresh ArrayList, and after setRecordList
		// with a caller's list, that list is the one cleared.
		if (recordList==null) recordList = new ArrayList<PresentRecord>();
		else recordList.clear();
		return recordList;
	}

	public static List<PresentRecord> getRecordList() {
		return recordList;
	}

	public static void setRecordList(List<PresentRecord> recordList) {
		PresentRecord.recordList = recordList;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public String getPresentWords() {
		return presentWords;
	}

	public void setPresentWords(String presentWords) {
		this.presentWords = presentWords;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	/**
	 * remark has a setter only; nothing in this class reads it back.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
