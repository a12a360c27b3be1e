/*
 * Describes one product offered in a promotion: ids and parent id, name and images, per-person buy
 * limits, price and market price, e-ticket usage bounds by date, time and weekday, card type with
 * its label, stock counts, initial money and count, and a nested ProductDetail holding text and a
 * description link. It carries data only: every method is a getter or setter with no checks. Its
 * Serializable form includes the nested detail.
 */
package com.drarolia.android.entity;

import java.io.Serializable;

/**
 * Setters store values as given, so relations such as minBuy not exceeding maxBuy, or sellNum not
 * exceeding totalNum, hold only if the data that fills this object keeps them.
 */
public class Product implements Serializable {
    private Long productId; //产品的ID
    private Long parentId;
    private String productName; //产品名称
    private String imageSmall; //小图
    private String imageBig; //大图
    /**
     * Limits are Integer and may be null when absent; with minBuy 2 and maxBuy 5 a caller's
     * quantity check would accept 2 through 5, but this class performs no such check itself.
     */
    private Integer maxBuy; //单人最大购买数
    private Integer minBuy; //单人最小购买数
    private Integer dateType; //电子券使用日期类型
    /**
     * The colour code is kept as text, so "1" and the number 1 are different values; attriDesc is
     * a separate description and is not derived from it here.
     */
    private String attri; //产品属性 属性为1，2，3，4分别表示蓝色，绿色，灰色，红色
    private String attriDesc;
    /**
     * Stored as String, while productId and parentId are Long.
     */
    private String promotionProductId; //商品Id
    private String url;//商品详情
    private Float price; //产品售价
    /**
     * Four separate Long bounds, two for use time and two for use date, each set on its own;
     * eticketUseTimeDesc is a display string not computed from them.
     */
    private Long eticketUseBeginTime; //开始使用时间
    private Long eticketUseEndTime; //结束使用时间
    private Long eticketUseBeginDate; //开始使用日期
    private Long eticketUseEndDate; //结束使用日期
    private String eticketUseTimeDesc;
    /**
     * The weekday setting is a single Integer and is never parsed in this class;
     * eticketUseWeekDesc holds its text separately.
     */
    private Integer eticketUseWeek; //非限制时间：X;周 x=0 12345 1 周一
    private String eticketUseWeekDesc;
    private String validity;
    private Integer isMain; //是否是主商品 0不是 1是
    private Integer isCard; //是否是卡 0不是 1是
    /**
     * ProductDetail is a non-static inner class, so each detail is tied to an enclosing Product
     * and serializes that product along with itself.
     */
    private ProductDetail detail; //产品描述
    private Float marketPrice; //产品市场价
    private String cardTypeDesc;
    /**
     * sellNum and totalNum are independent counters; neither setter checks one against the other.
     */
    private Integer sellNum; //已售数量
    private Integer totalNum; //总数量
    /**
     * The type code is an Integer; cardTypeDesc is a separate label and is not derived from this
     * code.
     */
    private Integer cardType; //100 合售 0非商品 1礼品卡 2代金卡 3储值卡 4年票卡 6强卡
    /**
     * A Float amount; like price and marketPrice it is a binary approximation, so a value such as
     * 0.1 is not stored exactly.
     */
    private Float initMoney; //创建金额
    private Integer initCount; //创建次数
    
    /**
     * Returns the stored detail object itself, not a copy, or null if none was set.
     */
    public ProductDetail getDetail() {
		return detail;
	}

	public void setDetail(ProductDetail detail) {
		this.detail = detail;
	}

	public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }

    public String getImageBig() {
        return imageBig;
    }

    public void setImageBig(String imageBig) {
        this.imageBig = imageBig;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getMinBuy() {
        return minBuy;
    }

    public void setMinBuy(Integer minBuy) {
        this.minBuy = minBuy;
    }

    public Integer getMaxBuy() {
        return maxBuy;
    }

    public void setMaxBuy(Integer maxBuy) {
        this.maxBuy = maxBuy;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Integer getIsMain() {
        return isMain;
    }

    public void setIsMain(Integer isMain) {
        this.isMain = isMain;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getPromotionProductId() {
        return promotionProductId;
    }

    public void setPromotionProductId(String promotionProductId) {
        this.promotionProductId = promotionProductId;
    }

    public String getAttri() {
        return attri;
    }

    public void setAttri(String attri) {
        this.attri = attri;
    }

    public String getAttriDesc() {
        return attriDesc;
    }

    public void setAttriDesc(String attriDesc) {
        this.attriDesc = attriDesc;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public Integer getSellNum() {
        return sellNum;
    }

    public void setSellNum(Integer sellNum) {
        this.sellNum = sellNum;
    }

    public Integer getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(Integer totalNum) {
        this.totalNum = totalNum;
    }

    public Long getEticketUseBeginDate() {
        return eticketUseBeginDate;
    }

    public void setEticketUseBeginDate(Long eticketUseBeginDate) {
        this.eticketUseBeginDate = eticketUseBeginDate;
    }

    public Long getEticketUseEndDate() {
        return eticketUseEndDate;
    }

    public void setEticketUseEndDate(Long eticketUseEndDate) {
        this.eticketUseEndDate = eticketUseEndDate;
    }

    public Long getEticketUseBeginTime() {
        return eticketUseBeginTime;
    }

    public void setEticketUseBeginTime(Long eticketUseBeginTime) {
        this.eticketUseBeginTime = eticketUseBeginTime;
    }

    public Long getEticketUseEndTime() {
        return eticketUseEndTime;
    }

    public void setEticketUseEndTime(Long eticketUseEndTime) {
        this.eticketUseEndTime = eticketUseEndTime;
    }

    public String getEticketUseTimeDesc() {
        return eticketUseTimeDesc;
    }

    public void setEticketUseTimeDesc(String eticketUseTimeDesc) {
        this.eticketUseTimeDesc = eticketUseTimeDesc;
    }

    public Integer getEticketUseWeek() {
        return eticketUseWeek;
    }

    public void setEticketUseWeek(Integer eticketUseWeek) {
        this.eticketUseWeek = eticketUseWeek;
    }

    public String getEticketUseWeekDesc() {
        return eticketUseWeekDesc;
    }

    public void setEticketUseWeekDesc(String eticketUseWeekDesc) {
        this.eticketUseWeekDesc = eticketUseWeekDesc;
    }

    public Float getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(Float marketPrice) {
        this.marketPrice = marketPrice;
    }

    public Integer getIsCard() {
        return isCard;
    }

    public void setIsCard(Integer isCard) {
        this.isCard = isCard;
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

    public Integer getDateType() {
        return dateType;
    }

    public void setDateType(Integer dateType) {
        this.dateType = dateType;
    }

    /**
     * Holds a hidden reference to its Product and is constructed through one, as in product.new
     * ProductDetail().
     */
    public class ProductDetail implements Serializable {
        private String introduction; //产品简介
        /**
         * Kept apart from the outer Product's url field; neither value is derived from the other.
         */
        private String describeUrl; //产品描述
        private String warmTips; //温馨提示

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public String getDescribeUrl() {
            return describeUrl;
        }

        public void setDescribeUrl(String describeUrl) {
            this.describeUrl = describeUrl;
        }

        public String getWarmTips() {
            return warmTips;
        }

        public void setWarmTips(String warmTips) {
            this.warmTips = warmTips;
        }
    }
}
