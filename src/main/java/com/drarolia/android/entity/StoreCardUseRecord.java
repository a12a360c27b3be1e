/*
 * Describes one card use at a store: what was used, what remains, when it happened and at which
 * store. Besides the per-record fields, the class keeps one static list and one static count that
 * all callers share. Filling the list through prepareRecordList discards whatever an earlier
 * caller had put there.
 */
package com.drarolia.android.entity;

import java.util.ArrayList;

public class StoreCardUseRecord {
	/**
	 * Static and shared by every caller; null until setRecordCount runs, and never derived from
	 * the list size.
	 */
	private static Integer recordCount;
	/**
	 * setRecordList can swap this list for another, after which prepareRecordList clears that
	 * other list instead.
	 */
	private static ArrayList<StoreCardUseRecord> recordList;
	
	private String recordId;
	private Long cardId;
	private Integer cardType;
	private Integer usedCount;
	/**
	 * Money values are Float while the count fields are Integer; both kinds are boxed and may be
	 * null.
	 */
	private Float usedMoney;
	private Integer remainCount;
	private Float remainMoney;
	private Long useTime;
	/**
	 * Stored independently of useTime; nothing here formats one from the other.
	 */
	private String useTimeDesc;
	private Long storeId;
	private String storeName;
	
	/**
	 * Reuses the one shared list. The first call creates it, and later calls empty it in place, so
	 * a reference an earlier caller kept now sees an empty list too. Fill the returned list only
	 * after calling this.
	 */
	public static ArrayList<StoreCardUseRecord> prepareRecordList() {
		if(recordList == null) {
			recordList = new ArrayList<StoreCardUseRecord>();
		} else {
			recordList.clear();
		}
		return recordList;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public Long getCardId() {
		return cardId;
	}

	public void setCardId(Long cardId) {
		this.cardId = cardId;
	}

	public Integer getCardType() {
		return cardType;
	}

	public void setCardType(Integer cardType) {
		this.cardType = cardType;
	}

	public Integer getUsedCount() {
		return usedCount;
	}

	public void setUsedCount(Integer usedCount) {
		this.usedCount = usedCount;
	}

	public Float getUsedMoney() {
		return usedMoney;
	}

	public void setUsedMoney(Float usedMoney) {
		this.usedMoney = usedMoney;
	}

	public Integer getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(Integer remainCount) {
		this.remainCount = remainCount;
	}

	public Float getRemainMoney() {
		return remainMoney;
	}

	public void setRemainMoney(Float remainMoney) {
		this.remainMoney = remainMoney;
	}

	public Long getUseTime() {
		return useTime;
	}

	public void setUseTime(Long useTime) {
		this.useTime = useTime;
	}

	public String getUseTimeDesc() {
		return useTimeDesc;
	}

	public void setUseTimeDesc(String useTimeDesc) {
		this.useTimeDesc = useTimeDesc;
	}

	public Long getStoreId() {
		return storeId;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public static Integer getRecordCount() {
		return recordCount;
	}

	public static void setRecordCount(Integer recordCount) {
		StoreCardUseRecord.recordCount = recordCount;
	}

	public static ArrayList<StoreCardUseRecord> getRecordList() {
		return recordList;
	}

	public static void setRecordList(ArrayList<StoreCardUseRecord> recordList) {
		StoreCardUseRecord.recordList = recordList;
	}

}
