/*
 * Holds eight int tallies of etickets, each with a plain getter and setter; the inline comments
 * say what each one counts. Being primitive, every count reads 0 until set, never null, unlike the
 * Integer counts in CampaignCountVO.
 */
package com.drarolia.android.vo;

public class EticketGroupVO {
	private int totalCount;// 代表没过期的,
	private int expireCount;// 代表过期的
	private int willExpireCount;// 即将到期的
	/**
	 * receive, award and giftCount lack the Count suffix but hold counts like the other fields.
	 */
	private int receive;// 用户领取的
	private int award;// 获取的
	private int noUseCount;// 未使用的
	private int usedCount;// 已使用的
	private int giftCount;// 赠送的

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getExpireCount() {
		return expireCount;
	}

	public void setExpireCount(int expireCount) {
		this.expireCount = expireCount;
	}

	public int getWillExpireCount() {
		return willExpireCount;
	}

	public void setWillExpireCount(int willExpireCount) {
		this.willExpireCount = willExpireCount;
	}

	public int getReceive() {
		return receive;
	}

	public void setReceive(int receive) {
		this.receive = receive;
	}

	public int getAward() {
		return award;
	}

	public void setAward(int award) {
		this.award = award;
	}

	public int getNoUseCount() {
		return noUseCount;
	}

	public void setNoUseCount(int noUseCount) {
		this.noUseCount = noUseCount;
	}

	public int getUsedCount() {
		return usedCount;
	}

	public void setUsedCount(int usedCount) {
		this.usedCount = usedCount;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}
}
