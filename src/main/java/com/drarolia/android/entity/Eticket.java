/*
 * Holds one purchased e-ticket order: prices in RMB and in star points, order and product
 * identifiers, start and deadline times, merge-sale counts, display strings, and a list of
 * per-code records kept in the inner EticketDetail class. Two static fields, a list of tickets and
 * a detail count, are shared by every instance for the life of the process. prepareEticketList
 * empties that one list and hands it back so a caller can refill it, while setEticketList swaps in
 * another list. Every other member is a plain getter or setter with no checks.
 */
package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serialization covers instance fields only; the two static fields are not written, so a
 * deserialized ticket sees whatever static state the receiving process already holds.
 */
public class Eticket implements Serializable {

    /**
     * One list shared by all callers; it stays null until prepareEticketList or setEticketList
     * first runs, so getEticketList can return null before then.
     */
    private static List<Eticket> eticketList;

    private String eticketName; //活动名称
    /**
     * The kind code is kept as a String, so it compares as text ("1", "2") rather than as a
     * number.
     */
    private String productKind; //1 在线卡 2 实物卡
    /**
     * Wrapper types here and below stay null when no value was set; unboxing such a null into a
     * primitive throws NullPointerException.
     */
    private Float price; //活动售价(RMB)
    private Integer starryPoint; //活动售价(星星数)
    private Float marketPrice; //活动市场售价(RMB)
    private String orderSN; //订单编号
    private String orderId; //订单号
    private String promotionProductId; //产品编号
    private Long goodsId; //商品Id
    private Long promotionId; //特惠id
    private String goodsImg; //图片地址
    /**
     * Holds instances of the inner EticketDetail class; it is null until set, and the getter
     * returns the stored list itself, so edits made through it change this ticket.
     */
    private List<EticketDetail> detailList; //电子券详细信息
    /**
     * Both times are raw Long values; no unit conversion or comparison between them happens in
     * this class.
     */
    private Long startTime; //购买时间
    private Long deadline; //过期时间
    private Integer isMerge; //是否有效合售 0 无 1 有
    private Integer mergeNum; //已合售份数
    /**
     * dateDesc and remainDay are ready-made display strings; nothing here derives them from
     * startTime or deadline.
     */
    private String dateDesc;
    private String remainDay;
    /**
     * expired is only stored; this class never computes it from deadline.
     */
    private Integer expired;
    /**
     * Static, so one count is shared by every Eticket; prepareEticketList clears only the list and
     * leaves this value untouched.
     */
    private static Integer eticketDetailCount;

    /**
     * Returns the shared list emptied, reusing the same ArrayList after the first call. Any
     * reference obtained earlier is this same object, so a list of 5 held elsewhere shows 0 items
     * right after this call until it is refilled.
     */
    public static List<Eticket> prepareEticketList() {
        if (null == eticketList) {
            eticketList = new ArrayList<Eticket>();
        } else{
            // clear keeps the object's identity, which lets earlier holders of the reference see
            // the new contents once it is refilled.
            eticketList.clear();
        }
        return eticketList;
    }

    /**
     * Replaces the shared reference outright; after passing null the next prepareEticketList
     * builds a fresh list, and any non-null list set here is emptied by that next call.
     */
    public static void setEticketList(List<Eticket> eticketList) {
        Eticket.eticketList = eticketList;
    }

    public String getEticketName() {
        return eticketName;
    }

    public void setEticketName(String eticketName) {
        this.eticketName = eticketName;
    }

    public String getProductKind() {
        return productKind;
    }

    public void setProductKind(String productKind) {
        this.productKind = productKind;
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

    public Float getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(Float marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getOrderSN() {
        return orderSN;
    }

    public void setOrderSN(String orderSN) {
        this.orderSN = orderSN;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPromotionProductId() {
        return promotionProductId;
    }

    public void setPromotionProductId(String promotionProductId) {
        this.promotionProductId = promotionProductId;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public Long getPromotionId() {
        return promotionId;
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

    public List<EticketDetail> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<EticketDetail> detailList) {
        this.detailList = detailList;
    }

    /**
     * Returns the live shared list, not a copy, or null before any prepare or set.
     */
    public static List<Eticket> getEticketList() {
        return eticketList;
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

    public Integer getIsMerge() {
        return isMerge;
    }

    public void setIsMerge(Integer isMerge) {
        this.isMerge = isMerge;
    }

    public Integer getMergeNum() {
        return mergeNum;
    }

    public void setMergeNum(Integer mergeNum) {
        this.mergeNum = mergeNum;
    }

    public String getDateDesc() {
        return dateDesc;
    }

    public void setDateDesc(String dateDesc) {
        this.dateDesc = dateDesc;
    }

    public String getRemainDay() {
        return remainDay;
    }

    public void setRemainDay(String remainDay) {
        this.remainDay = remainDay;
    }

    public Integer getExpired() {
        return expired;
    }

    public void setExpired(Integer expired) {
        this.expired = expired;
    }

    /**
     * Static accessors: the count is global, not tied to any one ticket.
     */
    public static Integer getEticketDetailCount() {
        return eticketDetailCount;
    }

    public static void setEticketDetailCount(Integer eticketDetailCount) {
        Eticket.eticketDetailCount = eticketDetailCount;
    }

    /**
     * Non-static inner class: each detail is bound to an enclosing Eticket and is created through
     * one, as in ticket.new EticketDetail(); serializing a detail also writes that enclosing
     * ticket.
     */
    public class EticketDetail implements Serializable {
        private Long eticketId; //电子券Id
        private String QRCode; // 二维码字符串
        private String codeId; // 电子券码
        private String verifyCode; // 电子券验证码
        private Integer status; // 电子券状态
        private Integer isGift; // 是否礼物卡
        private Integer productNum; // 赠卡份数
        /**
         * productNum, canUseNum and usedNum are stored independently; nothing here keeps canUseNum
         * plus usedNum equal to productNum.
         */
        private Integer canUseNum; // 还可使用份数
        private Integer usedNum; // 已使用份数
        private Long buyTime; // 购买时间
        /**
         * useDate is a String while buyTime and presentTime are Long, so they need different
         * handling when formatted or compared.
         */
        private String useDate; // 使用时间
        private Integer isAward; // 是否获得红包 0 未领取 1 已领取 2 领取失败 3 未下载
        private String presentWord; // 礼赠内容
        private Long presentTime; // 礼赠时间
        private String presentGiver; // 礼赠送出者

        public Long getEticketId() {
            return eticketId;
        }

        public void setEticketId(Long eticketId) {
            this.eticketId = eticketId;
        }

        public String getQRCode() {
            return QRCode;
        }

        public void setQRCode(String QRCode) {
            this.QRCode = QRCode;
        }

        public String getCodeId() {
            return codeId;
        }

        public void setCodeId(String codeId) {
            this.codeId = codeId;
        }

        public String getVerifyCode() {
            return verifyCode;
        }

        public void setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
        }

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public Integer getIsGift() {
            return isGift;
        }

        public void setIsGift(Integer isGift) {
            this.isGift = isGift;
        }

        public Integer getProductNum() {
            return productNum;
        }

        public void setProductNum(Integer productNum) {
            this.productNum = productNum;
        }

        public Integer getCanUseNum() {
            return canUseNum;
        }

        public void setCanUseNum(Integer canUseNum) {
            this.canUseNum = canUseNum;
        }

        public Integer getUsedNum() {
            return usedNum;
        }

        public void setUsedNum(Integer usedNum) {
            this.usedNum = usedNum;
        }

        public Long getBuyTime() {
            return buyTime;
        }

        public void setBuyTime(Long buyTime) {
            this.buyTime = buyTime;
        }

        public String getUseDate() {
            return useDate;
        }

        public void setUseDate(String useDate) {
            this.useDate = useDate;
        }

        public Integer getIsAward() {
            return isAward;
        }

        public void setIsAward(Integer isAward) {
            this.isAward = isAward;
        }

        public String getPresentWord() {
            return presentWord;
        }

        public void setPresentWord(String presentWord) {
            this.presentWord = presentWord;
        }

        public Long getPresentTime() {
            return presentTime;
        }

        public void setPresentTime(Long presentTime) {
            this.presentTime = presentTime;
        }

        public String getPresentGiver() {
            return presentGiver;
        }

        public void setPresentGiver(String presentGiver) {
            this.presentGiver = presentGiver;
        }
    }
}
