/*
 * Serializable bundle of a store page's data: the StoreMain record, its list of StoreLabel
 * objects, campaign counts and promotion lists with paging state. Three maps share a Long key. One
 * holds that key's SalePromotion list, one its page number and one its list count, so each list
 * can be paged on its own. Every field has a plain getter and setter.
 */
package com.drarolia.android.vo;

import com.drarolia.android.entity.SalePromotion;
import com.drarolia.android.entity.StoreLabel;
import com.drarolia.android.entity.StoreMain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ManyPicVO implements Serializable {
	
	private StoreMain storeMain;
	private List<StoreLabel> storeLabelList;
	/**
	 * Despite its name this field is a map from Long keys to lists, not a single list.
	 */
	private Map<Long, List<SalePromotion>> labelPromotionList;
	/**
	 * Page number per key, read with the same Long key as labelPromotionList.
	 */
	private Map<Long, Integer> labelPromotionPageNum;
	private Map<Long, Integer> labelPromotionListCount;
	private CampaignCountVO campaignCountVO;
	
	public StoreMain getStoreMain() {
		return storeMain;
	}

	public void setStoreMain(StoreMain storeMain) {
		this.storeMain = storeMain;
	}

	public List<StoreLabel> getStoreLabelList() {
		return storeLabelList;
	}

	public void setStoreLabelList(List<StoreLabel> storeLabelList) {
		this.storeLabelList = storeLabelList;
	}

	public Map<Long, List<SalePromotion>> getLabelPromotionList() {
		return labelPromotionList;
	}

	public void setLabelPromotionList(
			Map<Long, List<SalePromotion>> labelPromotionList) {
		this.labelPromotionList = labelPromotionList;
	}

	public Map<Long, Integer> getLabelPromotionPageNum() {
		return labelPromotionPageNum;
	}

	public void setLabelPromotionPageNum(Map<Long, Integer> labelPromotionPageNum) {
		this.labelPromotionPageNum = labelPromotionPageNum;
	}

	public Map<Long, Integer> getLabelPromotionListCount() {
		return labelPromotionListCount;
	}

	public void setLabelPromotionListCount(
			Map<Long, Integer> labelPromotionListCount) {
		this.labelPromotionListCount = labelPromotionListCount;
	}

	public CampaignCountVO getCampaignCountVO() {
		return campaignCountVO;
	}

	public void setCampaignCountVO(CampaignCountVO campaignCountVO) {
		this.campaignCountVO = campaignCountVO;
	}
}
