/*
 * Result holder for collecting e-tickets onto a card: three aggregate counters plus one entry per
 * ticket. The counters are stored as given and never recomputed from the entry list.
 */
package com.drarolia.android.entity;

import java.util.ArrayList;

/**
 * Not Serializable, unlike ChopCard, so it cannot be passed where Java serialization is required.
 */
public class CollectChopCardResult {
	private Integer eticketCount;
	private Integer collectCount;
	private Integer remainCount;
	private ArrayList<EticketCollectResult> eticketReslutList;
	

	
	public Integer getEticketCount() {
		return eticketCount;
	}

	public void setEticketCount(Integer eticketCount) {
		this.eticketCount = eticketCount;
	}

	public Integer getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(Integer collectCount) {
		this.collectCount = collectCount;
	}

	public Integer getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(Integer remainCount) {
		this.remainCount = remainCount;
	}

	public ArrayList<EticketCollectResult> getEticketReslutList() {
		return eticketReslutList;
	}

	public void setEticketReslutList(ArrayList<EticketCollectResult> eticketReslutList) {
		this.eticketReslutList = eticketReslutList;
	}


	/**
	 * A non-static inner class, so each entry needs an enclosing CollectChopCardResult to be
	 * created.
	 */
	public class EticketCollectResult{
		private Long eticketId;
		private Integer collectStatus;//0-不可收 1-成功 9-已收过
		private String collectMessage;
		

		public Long getEticketId() {
			return eticketId;
		}

		public void setEticketId(Long eticketId) {
			this.eticketId = eticketId;
		}

		public Integer getCollectStatus() {
			return collectStatus;
		}

		/**
		 * Accepts any integer. The 0, 1 and 9 codes in the field comment are not checked.
		 */
		public void setCollectStatus(Integer collectStatus) {
			this.collectStatus = collectStatus;
		}

		public String getCollectMessage() {
			return collectMessage;
		}

		public void setCollectMessage(String collectMessage) {
			this.collectMessage = collectMessage;
		}
		
	}
}
