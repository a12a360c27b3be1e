/*
 * Request for the survey list of one store. It carries the store id, an optional user position and
 * an optional store position, and each setter stores its value as given.
 */
package com.drarolia.android.vo;

/**
 * 门店调查列表VO
 * Coordinates are boxed Doubles; a pair is sent only when both of its values are set.
 */
public class SurveyListByStoreVO {

	private Long storeId;
	/**
	 * The coordinates are boxed so that an unknown position can be null. A primitive double would
	 * default to 0.0, which is a real coordinate.
	 */
	private Double userLatitude;
	private Double userLongitude;
	private Double storeLatitude;
	private Double storeLongitude;

	public Long getStoreId() {
		return storeId;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	public Double getUserLatitude() {
		return userLatitude;
	}

	public void setUserLatitude(Double userLatitude) {
		this.userLatitude = userLatitude;
	}

	public Double getUserLongitude() {
		return userLongitude;
	}

	public void setUserLongitude(Double userLongitude) {
		this.userLongitude = userLongitude;
	}

	public Double getStoreLatitude() {
		return storeLatitude;
	}

	public void setStoreLatitude(Double storeLatitude) {
		this.storeLatitude = storeLatitude;
	}

	public Double getStoreLongitude() {
		return storeLongitude;
	}

	public void setStoreLongitude(Double storeLongitude) {
		this.storeLongitude = storeLongitude;
	}
}
