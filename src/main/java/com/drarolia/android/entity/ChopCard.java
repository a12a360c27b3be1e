/*
 * Serializable data record for one card-collection campaign, with a process-wide static list and
 * count of such records. Each instance field is stored and returned as given through its getter
 * and setter, with no validation, and no value is computed from another. For example, collectNum
 * and remainNum are not derived from productList. Detail lives in the inner PromotionSet, Award
 * and ChopCardProduct classes, and subList can hold further ChopCard records of the same shape.
 * prepareChopCardList hands out the shared list emptied for refilling, and the count is a separate
 * static field that nothing here keeps equal to the list size.
 */
package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization computes the class id from its structure,
 * and adding or removing members changes it. Every field is a reference type and starts as null
 * until a setter runs.
 */
public class ChopCard implements Serializable {
	/**
	 * Static, so one list is shared by every caller in the process and is not written out when a
	 * ChopCard instance is serialized. It stays null until prepareChopCardList or setChopcardList
	 * runs.
	 */
	private static List<ChopCard> chopcardList;
	
	/**
	 * Set only through setChopcardListCount and never compared with chopcardList.size(). It is
	 * null until set, so unboxing it to an int before then throws NullPointerException.
	 */
	private static Integer chopcardListCount;
	
	private String chopcardId;
	private String chopcardName;
	//积点
	private Integer awardBrandPoint;
	//是否能直接兑换
	private Integer isShopAward;
	/**
	 * Elements are instances of the inner Award class, and each one keeps a reference to the
	 * ChopCard it was created from.
	 */
	private List<Award> award;
	private Long awardTime;

	private String description;
	
	private PromotionSet promotionSet;
	
	private Integer totalNum;
	
	private Integer allotNum;
	
	private Integer promotionActivation;
	//全集活动时间
	private Long lastTime;
	//已集品类
	private Integer collectNum;
	//还差品类
	private Integer remainNum;
	//每件需要几个
	private Integer rank;
	//总需数量
	private Integer totalNeedNum;
	//	总成本
	private Integer points;
	/**
	 * Text kept apart from points. setPoints leaves it unchanged, so the two agree only if both
	 * are set.
	 */
	private String pointsDesc;
	//	我的碎片数量
	private Integer incorporate;
	/**
	 * Like pointsDesc, this text is independent of incorporate and is not refreshed when that
	 * count changes.
	 */
	private String incorporateDesc;
	
	private Integer joined;
	
	private Long startTime;
	private Long deadline;
	
	private Long brandUserId;
	
	private Integer caseType;
	//状态(1进行中、2已过期、3已完成)
	private Integer status;
	/**
	 * Not derived from status. setStatus does not touch it, so a caller changing one must set the
	 * other too.
	 */
	private String statusDesc;
	//是否已领奖
	private Integer isAward;
	
	private Integer awardStarryPoint;

	/**
	 * Product entries for this card. The getter returns this same list, so changes made through it
	 * change the card.
	 */
	private List<ChopCardProduct> productList;

	private String promotionDesc;
	private String taskCode;
	private String logoFile;
	private String logoFileBig;
	private String logoFileSmall;
	
	private String awardRemark;
	
	/**
	 * Holds nested ChopCard records. Each child has its own fields but shares the static list and
	 * count with every other card, because those are class-wide.
	 */
	private ArrayList<ChopCard> subList;
	private Long brandId;
	private String brandName;
	private String taskId;
	
	
	/**
	 * Lazily creates the shared list or empties it, and in both cases returns that list. For
	 * example, the first call builds an empty list A. A later call clears A and returns A again,
	 * so any reference obtained earlier from this method or getChopcardList is emptied as well. If
	 * setChopcardList installed a caller's own list, that list is the one cleared.
	 */
	public static List<ChopCard> prepareChopCardList() {
		// The null check covers the first call and the state after setChopcardList(null).
		// Otherwise the existing instance is reused rather than replaced.
		if (chopcardList==null) chopcardList = new ArrayList<ChopCard>();
		else chopcardList.clear();
		return chopcardList;
	}
	
	/**
	 * Returns null until setChopcardListCount has been called. A refill through
	 * prepareChopCardList does not reset it.
	 */
	public static Integer getChopcardListCount() {
		return chopcardListCount;
	}

	public static void setChopcardListCount(Integer chopcardListCount) {
		ChopCard.chopcardListCount = chopcardListCount;
	}

	public static List<ChopCard> getChopcardList() {
		return chopcardList;
	}

	/**
	 * Replaces the shared reference outright. Later prepareChopCardList calls clear whatever list
	 * was passed, and passing null makes the next prepare call build a new one.
	 */
	public static void setChopcardList(List<ChopCard> chopcardList) {
		ChopCard.chopcardList = chopcardList;
	}

	public String getChopcardId() {
		return chopcardId;
	}

	public void setChopcardId(String chopcardId) {
		this.chopcardId = chopcardId;
	}

	public String getChopcardName() {
		return chopcardName;
	}

	public void setChopcardName(String chopcardName) {
		this.chopcardName = chopcardName;
	}
	
	public Integer getAwardBrandPoint() {
		return awardBrandPoint;
	}

	public void setAwardBrandPoint(Integer awardBrandPoint) {
		this.awardBrandPoint = awardBrandPoint;
	}
	/**
	 * An Integer flag. Compare it with equals or check it for null first, because an unset value
	 * unboxes to NullPointerException.
	 */
	public Integer getIsShopAward() {
		return isShopAward;
	}

	public void setIsShopAward(Integer isShopAward) {
		this.isShopAward = isShopAward;
	}

	/**
	 * Returns the stored list itself, not a copy, so callers share it with this card.
	 */
	public List<Award> getAward() {
		return award;
	}

	public void setAward(List<Award> award) {
		this.award = award;
	}
	
	public PromotionSet getPromotionSet() {
		return promotionSet;
	}

	public void setPromotionSet(PromotionSet promotionSet) {
		this.promotionSet = promotionSet;
	}
	
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public Integer getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(Integer totalNum) {
		this.totalNum = totalNum;
	}
	
	public Integer getAllotNum() {
		return allotNum;
	}

	public void setAllotNum(Integer allotNum) {
		this.allotNum = allotNum;
	}
	

	public Integer getPromotionActivation() {
		return promotionActivation;
	}

	public void setPromotionActivation(Integer promotionActivation) {
		this.promotionActivation = promotionActivation;
	}
	
	public Long getLastTime() {
		return lastTime;
	}

	public void setLastTime(Long lastTime) {
		this.lastTime = lastTime;
	}
	
	public Integer getCollectNum() {
		return collectNum;
	}

	public void setCollectNum(Integer collectNum) {
		this.collectNum = collectNum;
	}
	

	public Integer getRemainNum() {
		return remainNum;
	}

	public void setRemainNum(Integer remainNum) {
		this.remainNum = remainNum;
	}
	
	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	public String getPointsDesc() {
		return pointsDesc;
	}

	public void setPointsDesc(String pointsDesc) {
		this.pointsDesc = pointsDesc;
	}

	
	public Integer getIncorporate() {
		return incorporate;
	}

	public void setIncorporate(Integer incorporate) {
		this.incorporate = incorporate;
	}

	public String getIncorporateDesc() {
		return incorporateDesc;
	}

	public void setIncorporateDesc(String incorporateDesc) {
		this.incorporateDesc = incorporateDesc;
	}

	

	

	public Integer getJoined() {
		return joined;
	}

	public void setJoined(Integer joined) {
		this.joined = joined;
	}

	
	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getDeadline() {
		return deadline;
	}

	public void setDeadline(Long deadline) {
		this.deadline = deadline;
	}

	public Long getBrandUserId() {
		return brandUserId;
	}

	public void setBrandUserId(Long brandUserId) {
		this.brandUserId = brandUserId;
	}

	

	public Integer getCaseType() {
		return caseType;
	}

	public void setCaseType(Integer caseType) {
		this.caseType = caseType;
	}

	public Integer getStatus() {
		return status;
	}

	/**
	 * Accepts any value. The 1 to 3 range in the field comment is not checked, and statusDesc is
	 * not updated.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
	
	
	public String getLogoFile() {
		return logoFile;
	}

	public void setLogoFile(String logoFile) {
		this.logoFile = logoFile;
	}

	public String getLogoFileBig() {
		return logoFileBig;
	}

	public void setLogoFileBig(String logoFileBig) {
		this.logoFileBig = logoFileBig;
	}

	public String getLogoFileSmall() {
		return logoFileSmall;
	}

	public void setLogoFileSmall(String logoFileSmall) {
		this.logoFileSmall = logoFileSmall;
	}
	
	public Integer getIsAward() {
		return isAward;
	}

	public void setIsAward(Integer isAward) {
		this.isAward = isAward;
	}
	
	public Long getAwardTime() {
		return awardTime;
	}

	public void setAwardTime(Long awardTime) {
		this.awardTime = awardTime;
	}
	
	public Integer getAwardStarryPoint() {
		return awardStarryPoint;
	}

	public void setAwardStarryPoint(Integer awardStarryPoint) {
		this.awardStarryPoint = awardStarryPoint;
	}

	public List<ChopCardProduct> getProductList() {
		return productList;
	}

	public void setProductList(List<ChopCardProduct> productList) {
		this.productList = productList;
	}

	public String getPromotionDesc() {
		return promotionDesc;
	}

	public void setPromotionDesc(String promotionDesc) {
		this.promotionDesc = promotionDesc;
	}

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getAwardRemark() {
		return awardRemark;
	}

	public void setAwardRemark(String awardRemark) {
		this.awardRemark = awardRemark;
	}

	/**
	 * Returns the stored ArrayList itself, so edits through it alter this card's children.
	 */
	public ArrayList<ChopCard> getSubList() {
		return subList;
	}

	public void setSubList(ArrayList<ChopCard> subList) {
		this.subList = subList;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public Long getBrandId() {
		return brandId;
	}

	public void setBrandId(Long brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	


	public Integer getTotalNeedNum() {
		return totalNeedNum;
	}

	public void setTotalNeedNum(Integer totalNeedNum) {
		this.totalNeedNum = totalNeedNum;
	}

	/**
	 * A non-static inner class, so creating one needs an enclosing ChopCard (outer.new
	 * PromotionSet()). Serializing it also writes that enclosing card through its hidden outer
	 * reference. Each Integer setting has a matching Desc string, and the two are set
	 * independently, with no conversion between them.
	 */
	public class PromotionSet implements Serializable {
		private Integer activation;
		private String activationDesc;
		private Integer activeCollect;
		private String activeCollectDesc;
		private Integer bounded;
		private String boundedDesc;
		
		private Integer completeNum;
		private Integer productNum;
		private Integer repeatJoin;
		private String repeatJoinDesc;
		private Integer repeatOneDay;
		private String repeatOneDayDesc;
		private Integer sequence;
		private String sequenceDesc;
		private Integer show;
		private String showDesc;
		
		
		public Integer getActivation() {
			return activation;
		}
		public void setActivation(Integer activation) {
			this.activation = activation;
		}
		public String getActivationDesc() {
			return activationDesc;
		}
		public void setActivationDesc(String activationDesc) {
			this.activationDesc = activationDesc;
		}
		public Integer getSequence() {
			return sequence;
		}
		public void setSequence(Integer sequence) {
			this.sequence = sequence;
		}
		public String getSequenceDesc() {
			return sequenceDesc;
		}
		public void setSequenceDesc(String sequenceDesc) {
			this.sequenceDesc = sequenceDesc;
		}
		public Integer getRepeatOneDay() {
			return repeatOneDay;
		}
		public void setRepeatOneDay(Integer repeatOneDay) {
			this.repeatOneDay = repeatOneDay;
		}
		public String getRepeatOneDayDesc() {
			return repeatOneDayDesc;
		}
		public void setRepeatOneDayDesc(String repeatOneDayDesc) {
			this.repeatOneDayDesc = repeatOneDayDesc;
		}
		public Integer getBounded() {
			return bounded;
		}
		public void setBounded(Integer bounded) {
			this.bounded = bounded;
		}
		public String getBoundedDesc() {
			return boundedDesc;
		}
		public void setBoundedDesc(String boundedDesc) {
			this.boundedDesc = boundedDesc;
		}
		public Integer getShow() {
			return show;
		}
		public void setShow(Integer show) {
			this.show = show;
		}
		public String getShowDesc() {
			return showDesc;
		}
		public void setShowDesc(String showDesc) {
			this.showDesc = showDesc;
		}
		
		public Integer getActiveCollect() {
			return activeCollect;
		}
		public void setActiveCollect(Integer activeCollect) {
			this.activeCollect = activeCollect;
		}
		
		public String getActiveCollectDesc() {
			return activeCollectDesc;
		}
		public void setActiveCollectDesc(String activeCollectDesc) {
			this.activeCollectDesc = activeCollectDesc;
		}
		public Integer getProductNum() {
			return productNum;
		}
		public void setProductNum(Integer productNum) {
			this.productNum = productNum;
		}
		public Integer getCompleteNum() {
			return completeNum;
		}
		public void setCompleteNum(Integer completeNum) {
			this.completeNum = completeNum;
		}
		
		public Integer getRepeatJoin() {
			return repeatJoin;
		}
		public void setRepeatJoin(Integer repeatJoin) {
			this.repeatJoin = repeatJoin;
		}
		public String getRepeatJoinDesc() {
			return repeatJoinDesc;
		}
		public void setRepeatJoinDesc(String repeatJoinDesc) {
			this.repeatJoinDesc = repeatJoinDesc;
		}
		
		
		
	}
	/**
	 * Also non-static, so it carries its enclosing ChopCard. brandId and brandUserId here are
	 * separate copies from the card's own fields and are not kept in step. marketPrice is kept as
	 * a String, unlike the Float in ChopCardProduct.
	 */
	public class Award implements Serializable {
		private String awardName;
		private String type;
		private String marketPrice;
		private Integer awardNum;
		private String awardImage;
		private Long promotionId;
		private Long brandUserId;
		private Long brandId;

		private Long awardProductId;
				
		public String getAwardName() {
			return awardName;
		}

		public void setAwardName(String awardName) {
			this.awardName = awardName;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
		
		public String getMarketPrice() {
			return marketPrice;
		}

		public void setMarketPrice(String marketPrice) {
			this.marketPrice = marketPrice;
		}
		
		public Integer getAwardNum() {
			return awardNum;
		}

		public void setAwardNum(Integer awardNum) {
			this.awardNum = awardNum;
		}
		
		public String getAwardImage() {
			return awardImage;
		}

		public void setAwardImage(String awardImage) {
			this.awardImage = awardImage;
		}

		public Long getPromotionId() {
			return promotionId;
		}

		public void setPromotionId(Long promotionId) {
			this.promotionId = promotionId;
		}

		public Long getBrandUserId() {
			return brandUserId;
		}

		public void setBrandUserId(Long brandUserId) {
			this.brandUserId = brandUserId;
		}
		
		public Long getBrandId() {
			return brandId;
		}

		public void setBrandId(Long brandId) {
			this.brandId = brandId;
		}
	
		
		public Long getAwardProductId() {
			return awardProductId;
		}

		public void setAwardProductId(Long awardProductId) {
			this.awardProductId = awardProductId;
		}
		
	}
	
	
	/**
	 * A non-static inner class tied to an enclosing ChopCard. Its rank and completeNum are
	 * per-product values, stored apart from the card-level rank and collectNum.
	 */
	public class ChopCardProduct implements Serializable {
		private Long id;
		private Integer rank;
		private String productName;
		private String productImage;
		/**
		 * A nullable Float. Unboxing it for arithmetic before it is set throws
		 * NullPointerException.
		 */
		private Float marketPrice;
		private Integer num;
		private String unit;
		private Integer completeNum;
		private Integer show;
		private String taskCode;
		
		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}
		public Integer getRank() {
			return rank;
		}
		public void setRank(Integer rank) {
			this.rank = rank;
		}
		public String getProductName() {
			return productName;
		}
		public void setProductName(String productName) {
			this.productName = productName;
		}
		public String getProductImage() {
			return productImage;
		}
		public void setProductImage(String productImage) {
			this.productImage = productImage;
		}
		public Float getMarketPrice() {
			return marketPrice;
		}
		public void setMarketPrice(Float marketPrice) {
			this.marketPrice = marketPrice;
		}
		public Integer getNum() {
			return num;
		}
		public void setNum(Integer num) {
			this.num = num;
		}
		public String getUnit() {
			return unit;
		}
		public void setUnit(String unit) {
			this.unit = unit;
		}
		public Integer getCompleteNum() {
			return completeNum;
		}
		public void setCompleteNum(Integer completeNum) {
			this.completeNum = completeNum;
		}
		public Integer getShow() {
			return show;
		}
		public void setShow(Integer show) {
			this.show = show;
		}
		public String getTaskCode() {
			return taskCode;
		}
		public void setTaskCode(String taskCode) {
			this.taskCode = taskCode;
		}
		
	}
}
