/*
 * Holds an array of Long eticket ids plus a list of thirdIds.
 */
package com.drarolia.android.vo;

import java.util.List;

/**
 * [电子券分享VO]
 */

public class ShareEticketUseVO {

	public Long[] eticketIds;
	public List<Integer> thirdIds;
}
