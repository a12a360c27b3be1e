/*
 * Bundles a chop card, its collect result and a success flag into one return value, each with a
 * plain getter and setter.
 */
package com.drarolia.android.vo;

import com.drarolia.android.entity.ChopCard;
import com.drarolia.android.entity.CollectChopCardResult;

public class CollectChopCardByEticketVO {

	private ChopCard chopCard;
	private CollectChopCardResult collectResult;
	/**
	 * Starts false, so a result counts as unsuccessful until setSuccessFlag(true) is called.
	 */
	private boolean successFlag = false;

	public ChopCard getChopCard() {
		return chopCard;
	}

	public void setChopCard(ChopCard chopCard) {
		this.chopCard = chopCard;
	}

	public CollectChopCardResult getCollectResult() {
		return collectResult;
	}

	public void setCollectResult(CollectChopCardResult collectResult) {
		this.collectResult = collectResult;
	}

	public boolean isSuccessFlag() {
		return successFlag;
	}

	public void setSuccessFlag(boolean successFlag) {
		this.successFlag = successFlag;
	}

}
