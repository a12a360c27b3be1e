/*
 * Holds one stored-value or count card and the cards bought under it, plus one list and one count
 * that are shared by the whole process. A parser fills a StoreCard through its setters. It creates
 * each bought card as card.new StoreCardDetail() and attaches the list with
 * setStoreCardDetailList. It then adds the card to the list that prepareStoreCardList returns. The
 * list and the count are set separately, and neither changes the other. Callers should prepare the
 * list before refilling it, so that views holding the old reference see the new contents.
 */
package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A stored-value or count card the user holds (EticketDHO.parseGetStoreCard).
 */
public class StoreCard implements Serializable {

	/**
	 * Stays null until prepareStoreCardList or setStoreCardList is first called, so
	 * getStoreCardList can return null before any load.
	 */
	private static ArrayList<StoreCard> storeCardList;
	/**
	 * Not derived from storeCardList.size(); it changes only through setStoreCardCount and stays
	 * null until then.
	 */
	private static Integer storeCardCount;

	private String cardName;
	/**
	 * Fields use boxed types, so a value the reply leaves out stays null rather than 0. Callers
	 * must check for null before unboxing, for example before adding price to a float.
	 */
	private Float price;
	private Integer starryPoint;
	/**
	 * marketPrice is a String while price is a Float, so the two can only be compared after
	 * marketPrice is parsed.
	 */
	private String marketPrice;
	private String orderSN;
	private String orderId;
	private String promotionProductId;
	private Long goodsId;
	private Long promotionId;
	private String goodsImg;
	private Integer validateDays;
	private Integer cardType;
	private String cardTypeDesc;
	private Float initMoney;
	private Integer initCount;
	private String statusDesc;
	private Integer count;
	private Long createTime;
	private String createTimeDesc;
	/**
	 * Null until setStoreCardDetailList is called. The setter stores the given list itself, so
	 * later changes the caller makes to that list show here.
	 */
	private ArrayList<StoreCardDetail> storeCardDetailList;

	/**
	 * Creates the shared list on the first call, and afterwards clears and returns the same
	 * instance, so earlier holders see it refilled in place. storeCardCount is not reset here.
	 */
	public static ArrayList<StoreCard> prepareStoreCardList() {
		if (storeCardList==null) storeCardList = new ArrayList<StoreCard>();
		else storeCardList.clear();
		return storeCardList;
	}

	public static ArrayList<StoreCard> getStoreCardList() {
		return storeCardList;
	}

	/**
	 * Replaces the shared reference outright. For example, after a list A was prepared,
	 * setStoreCardList(B) makes later prepare calls clear and return B, and A is no longer
	 * touched.
	 */
	public static void setStoreCardList(ArrayList<StoreCard> storeCardList) {
		StoreCard.storeCardList = storeCardList;
	}

	public static Integer getStoreCardCount() {
		return storeCardCount;
	}

	/**
	 * Passing null empties the count. getStoreCardCount then returns null, which a caller must
	 * check before unboxing.
	 */
	public static void setStoreCardCount(Integer storeCardCount) {
		StoreCard.storeCardCount = storeCardCount;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public Float getPrice() {
		return price;
	}

	public void setPrice(Float price) {
		this.price = price;
	}

	public Integer getStarryPoint() {
		return starryPoint;
	}

	public void setStarryPoint(Integer starryPoint) {
		this.starryPoint = starryPoint;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getOrderSN() {
		return orderSN;
	}

	public void setOrderSN(String orderSN) {
		this.orderSN = orderSN;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPromotionProductId(String promotionProductId) {
		this.promotionProductId = promotionProductId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	public void setPromotionId(Long promotionId) {
		this.promotionId = promotionId;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public void setValidateDays(Integer validateDays) {
		this.validateDays = validateDays;
	}

	public Integer getCardType() {
		return cardType;
	}

	public void setCardType(Integer cardType) {
		this.cardType = cardType;
	}

	public String getCardTypeDesc() {
		return cardTypeDesc;
	}

	public void setCardTypeDesc(String cardTypeDesc) {
		this.cardTypeDesc = cardTypeDesc;
	}

	public Float getInitMoney() {
		return initMoney;
	}

	public void setInitMoney(Float initMoney) {
		this.initMoney = initMoney;
	}

	public Integer getInitCount() {
		return initCount;
	}

	public void setInitCount(Integer initCount) {
		this.initCount = initCount;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public String getCreateTimeDesc() {
		return createTimeDesc;
	}

	public void setCreateTimeDesc(String createTimeDesc) {
		this.createTimeDesc = createTimeDesc;
	}

	public ArrayList<StoreCardDetail> getStoreCardDetailList() {
		return storeCardDetailList;
	}

	public void setStoreCardDetailList(ArrayList<StoreCardDetail> storeCardDetailList) {
		this.storeCardDetailList = storeCardDetailList;
	}

	/**
	 * One card bought: its code, dates and the money or count left. Inner class, created as
	 * card.new StoreCardDetail(); the id is kept as the string the server sends.
	 */
	public class StoreCardDetail implements Serializable {
		/**
		 * StoreCardDetail is a non-static inner class, so each instance holds a reference to its
		 * enclosing StoreCard. Serializing a detail therefore also serializes that card, which
		 * works because StoreCard is Serializable too.
		 */
		private String id;
		private String codeId;
		private String cardNo;
		private String taskCode;
		private Integer dateType;
		private String dateTypeDesc;
		private Long startTime;
		private Long deadline;
		/**
		 * Used and remaining amounts are stored as two separate values each for money and for
		 * count. Nothing here derives one from the other or from the card's initMoney or
		 * initCount.
		 */
		private Float usedMoney;
		private Float remainMoney;
		private Integer usedCount;
		private Integer remainCount;
		private String statusDesc;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setCodeId(String codeId) {
			this.codeId = codeId;
		}

		public String getCardNo() {
			return cardNo;
		}

		public void setCardNo(String cardNo) {
			this.cardNo = cardNo;
		}

		public String getTaskCode() {
			return taskCode;
		}

		public void setTaskCode(String taskCode) {
			this.taskCode = taskCode;
		}

		public void setDateType(Integer dateType) {
			this.dateType = dateType;
		}

		public String getDateTypeDesc() {
			return dateTypeDesc;
		}

		public void setDateTypeDesc(String dateTypeDesc) {
			this.dateTypeDesc = dateTypeDesc;
		}

		public void setStartTime(Long startTime) {
			this.startTime = startTime;
		}

		public void setDeadline(Long deadline) {
			this.deadline = deadline;
		}

		public void setUsedMoney(Float usedMoney) {
			this.usedMoney = usedMoney;
		}

		public Float getRemainMoney() {
			return remainMoney;
		}

		public void setRemainMoney(Float remainMoney) {
			this.remainMoney = remainMoney;
		}

		public void setUsedCount(Integer usedCount) {
			this.usedCount = usedCount;
		}

		public Integer getRemainCount() {
			return remainCount;
		}

		public void setRemainCount(Integer remainCount) {
			this.remainCount = remainCount;
		}

		public void setStatusDesc(String statusDesc) {
			this.statusDesc = statusDesc;
		}
	}
}
