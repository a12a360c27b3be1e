/*
 * Holds one sale promotion: its type, names and discount texts, price, images, start and end times
 * as strings, buy limits, its products and shop locations, purchase windows as Long bounds plus a
 * weekday setting, and sales-progress fields. promotionType starts at 100 and showType at 0, so a
 * newly built object reports those values until a setter changes them. Everything else is plain
 * getters and setters, and the nested Location class carries each shop entry.
 */
package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SalePromotion implements Serializable {
    private String promotionId; //ID
    /**
     * The field initializer runs at construction, so new SalePromotion() reports type 100 until
     * setPromotionType runs; setting null is allowed, and getPromotionType then returns null.
     */
    private Integer promotionType = 100; //促销类型 100:抽奖 0:普通特惠 1:合售特惠 2:限量特惠
    private String promotionName; //名称
    /**
     * discountDesc and priceDesc both carry discount text; they are stored separately and neither
     * is copied from the other.
     */
    private String discountDesc; //卡片上显示的折扣描述，如4.4折等，或贴士
    private Float sellPrice; //金额
    private String priceDesc; //折扣描述如4.4折等，或贴士
    private String promotionBigImage; //大图
    private String promotionSmallImage; //小图
    private String promotionTypeDesc; //类型
    private String cheapDesc; //优惠描述
    /**
     * Start and end are Strings here, while canBuyBeginTime and canBuyEndTime are Long, so the two
     * pairs cannot be compared without parsing.
     */
    private String startTime; //开始时间
    private String endTime;  //结束时间
    /**
     * buyTotal and sellNum are independent; nothing ties sellNum to buyTotal or to the per-person
     * limits minBuy and maxBuy.
     */
    private Integer buyTotal; //可购买份数
    private String describe; //特惠描述
    private String useTime; //使用时间
    private Integer minBuy; //单人最小购买数
    private Integer maxBuy; //单人最大购买数
    /**
     * The product list may be null; the getter returns the stored list itself, so changes made
     * through it affect this promotion.
     */
    private List<Product> productList; //产品列表
    private Integer sellNum; //销售数量
    /**
     * Written as SalePromotion.Location while the accessors say Location; both name the same inner
     * class.
     */
    private List<SalePromotion.Location> locationList;
    private Long canBuyBeginTime; //购买开始时间
    private Long canBuyEndTime; //购买结束时间
    private Integer canBuyWeek; //非限制时间：X;周 x=0 12345 1 周一
    private String canBuyWeekDesc;
    private String canBuyTimeDesc;
    /**
     * promotionSellNum is a preformatted string and promotionSellPercent a separate Integer; with
     * a total of 120 and 30 sold, a consistent percent is 25, yet nothing here computes or checks
     * one from the other.
     */
    private String promotionSellNum; // 总Count/售出Count
    private Integer promotionSellPercent; // 百分比
    private String promotionSellDesc; // 文字描述
    /**
     * Defaults to 0, so a new object selects the sales-progress display until setShowType changes
     * it; this class only stores the value and never reads it.
     */
    private Integer showType = 0; // 0 显示promotionSellNum、promotionSellPercent、promotionSellDesc 1 直接显示promotionSmallImage 2 显示1、2
    /**
     * Typed as ArrayList, unlike the List-typed product and location fields, so its setter accepts
     * only an ArrayList.
     */
    private ArrayList<SoldAttribute> soldAttrList;

    public List<Location> getLocationList() {
        return locationList;
    }

    public void setLocationList(List<Location> locationList) {
        this.locationList = locationList;
    }

    public String getCheapDesc() {
        return cheapDesc;
    }

    public void setCheapDesc(String cheapDesc) {
        this.cheapDesc = cheapDesc;
    }

    public String getPromotionTypeDesc() {
        return promotionTypeDesc;
    }

    public void setPromotionTypeDesc(String promotionTypeDesc) {
        this.promotionTypeDesc = promotionTypeDesc;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getBuyTotal() {
        return buyTotal;
    }

    public void setBuyTotal(Integer buyTotal) {
        this.buyTotal = buyTotal;
    }

    public Float getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(Float sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public Integer getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(Integer promotionType) {
        this.promotionType = promotionType;
    }

    public Integer getShowType() {
        return showType;
    }

    public void setShowType(Integer showType) {
        this.showType = showType;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    public void setDiscountDesc(String discountDesc) {
        this.discountDesc = discountDesc;
    }

    public String getPromotionBigImage() {
        return promotionBigImage;
    }

    public void setPromotionBigImage(String promotionBigImage) {
        this.promotionBigImage = promotionBigImage;
    }

    public String getPromotionSmallImage() {
        return promotionSmallImage;
    }

    public void setPromotionSmallImage(String promotionSmallImage) {
        this.promotionSmallImage = promotionSmallImage;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getUseTime() {
        return useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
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

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    public Integer getSellNum() {
        return sellNum;
    }

    public void setSellNum(Integer sellNum) {
        this.sellNum = sellNum;
    }

    public Long getCanBuyBeginTime() {
        return canBuyBeginTime;
    }

    public void setCanBuyBeginTime(Long canBuyBeginTime) {
        this.canBuyBeginTime = canBuyBeginTime;
    }

    public Long getCanBuyEndTime() {
        return canBuyEndTime;
    }

    public void setCanBuyEndTime(Long canBuyEndTime) {
        this.canBuyEndTime = canBuyEndTime;
    }

    public Integer getCanBuyWeek() {
        return canBuyWeek;
    }

    public void setCanBuyWeek(Integer canBuyWeek) {
        this.canBuyWeek = canBuyWeek;
    }

    public String getCanBuyWeekDesc() {
        return canBuyWeekDesc;
    }

    public void setCanBuyWeekDesc(String canBuyWeekDesc) {
        this.canBuyWeekDesc = canBuyWeekDesc;
    }

    public String getCanBuyTimeDesc() {
        return canBuyTimeDesc;
    }

    public void setCanBuyTimeDesc(String canBuyTimeDesc) {
        this.canBuyTimeDesc = canBuyTimeDesc;
    }

    public String getPromotionSellNum() {
        return promotionSellNum;
    }

    public void setPromotionSellNum(String promotionSellNum) {
        this.promotionSellNum = promotionSellNum;
    }

    public Integer getPromotionSellPercent() {
        return promotionSellPercent;
    }

    public void setPromotionSellPercent(Integer promotionSellPercent) {
        this.promotionSellPercent = promotionSellPercent;
    }

    public String getPromotionSellDesc() {
        return promotionSellDesc;
    }

    public void setPromotionSellDesc(String promotionSellDesc) {
        this.promotionSellDesc = promotionSellDesc;
    }

    public ArrayList<SoldAttribute> getSoldAttrList() {
        return soldAttrList;
    }

    public void setSoldAttrList(ArrayList<SoldAttribute> soldAttrList) {
        this.soldAttrList = soldAttrList;
    }

    /**
     * Non-static inner class: each Location holds a reference to its enclosing SalePromotion, is
     * created through promotion.new Location(), and serializes that promotion along with itself.
     */
    public class Location implements Serializable {
        /**
         * shopId is a String identifier, so it compares as text, not as a number.
         */
        private String shopId; //地点编号
        private String shopName; //地点名称
        private String address; //地址
        private String phone; //电话

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
