/*
 * Eticket gift details; isGiveToUser starts at 0 unless the caller changes it.
 */
package com.drarolia.android.vo;

/**
 * 赠送优惠券
 */

public class PresentEticketVO {

	public String[] eticketIds;

	public String emailOrMobile;

	public String name;

	public String nickName;

	public Integer isGiveToUser = 0;

	public String advice;
}
