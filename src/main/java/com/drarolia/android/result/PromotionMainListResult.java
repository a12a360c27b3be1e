/*
 * Serializable holder for a promotion list response: a count and a list of SalePromotion items,
 * each read and written through plain getters and setters.
 */
package com.drarolia.android.result;

import com.drarolia.android.entity.SalePromotion;

import java.io.Serializable;
import java.util.List;

public class PromotionMainListResult implements Serializable {
	
	/**
	 * Stored apart from promotionList, so nothing here keeps it equal to the list size.
	 */
	private Integer promotionCount;
	
	private List<SalePromotion> promotionList;

	
	public Integer getPromotionCount() {
		return promotionCount;
	}

	public void setPromotionCount(Integer promotionCount) {
		this.promotionCount = promotionCount;
	}

	public List<SalePromotion> getPromotionList() {
		return promotionList;
	}

	public void setPromotionList(List<SalePromotion> promotionList) {
		this.promotionList = promotionList;
	}
	
}
