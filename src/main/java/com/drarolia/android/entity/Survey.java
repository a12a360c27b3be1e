/*
 * Describes one survey, including its ids, name, reward, response limits and a brand image, and
 * keeps a static list of surveys shared by all callers. Two static distance values sit next to
 * that list, so they hold one value for the whole app rather than one per survey. The nested Award
 * and Coupon classes form the reward tree: an Award may hold a Coupon together with two point
 * amounts.
 */
package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Survey implements Serializable{
	
	/**
	 * Static, so every screen that calls prepareSurveyList works on this same list object.
	 */
	private static List<Survey> surveyList;
	/**
	 * Static like limitDistance: setting it on behalf of one survey changes it for all surveys.
	 */
	private static Double distance;
	private static Double limitDistance;
	
	private String surveyId;
	private String uSecretId;
	private String collectorId;
	private String surveyName;
	/**
	 * Award is a non-static inner class, so building one needs an enclosing Survey instance, as in
	 * survey.new Award().
	 */
	private Award award;
	/**
	 * A String here, unlike the Long times in SurveyQuestionInfo, so the class does no date
	 * parsing.
	 */
	private String createTime;
	private Integer maxResponseCount;
	private Integer responseCompletedCount;
	private String brandImage;
	/**
	 * Kept as an Integer code rather than a boolean; it is null until set, so unboxing it without
	 * a check throws NullPointerException.
	 */
	private Integer isDone;
	
	/**
	 * The first call creates the shared list; later calls clear it in place. If
	 * setSurveyList(null) has run, the next call builds a fresh list.
	 */
	public static List<Survey> prepareSurveyList() {
		if(surveyList == null) {
			surveyList = new ArrayList<Survey>();
		} else {
			surveyList.clear();
		}
		return surveyList;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public String getuSecretId() {
		return uSecretId;
	}

	public void setuSecretId(String uSecretId) {
		this.uSecretId = uSecretId;
	}

	public String getCollectorId() {
		return collectorId;
	}

	public void setCollectorId(String collectorId) {
		this.collectorId = collectorId;
	}

	public String getSurveyName() {
		return surveyName;
	}

	public void setSurveyName(String surveyName) {
		this.surveyName = surveyName;
	}

	public Award getAward() {
		return award;
	}

	public void setAward(Award award) {
		this.award = award;
	}

	public static List<Survey> getSurveyList() {
		return surveyList;
	}

	public static void setSurveyList(List<Survey> surveyList) {
		Survey.surveyList = surveyList;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public Integer getMaxResponseCount() {
		return maxResponseCount;
	}

	public void setMaxResponseCount(Integer maxResponseCount) {
		this.maxResponseCount = maxResponseCount;
	}

	public Integer getResponseCompletedCount() {
		return responseCompletedCount;
	}

	public void setResponseCompletedCount(Integer responseCompletedCount) {
		this.responseCompletedCount = responseCompletedCount;
	}

	public Integer getIsDone() {
		return isDone;
	}

	public void setIsDone(Integer isDone) {
		this.isDone = isDone;
	}
	
	public static Double getDistance() {
		return distance;
	}

	public static void setDistance(Double distance) {
		Survey.distance = distance;
	}

	public static Double getLimitDistance() {
		return limitDistance;
	}

	public static void setLimitDistance(Double limitDistance) {
		Survey.limitDistance = limitDistance;
	}

	public String getBrandImage() {
		return brandImage;
	}

	public void setBrandImage(String brandImage) {
		this.brandImage = brandImage;
	}

	/**
	 * The coupon field refers to Survey.Coupon, which is also a non-static inner class.
	 * Deserializing an Award therefore brings back its enclosing Survey objects with it.
	 */
	public class Award implements Serializable{
		private Coupon coupon;
		/**
		 * Two separate point amounts; neither is derived from the other or from the coupon.
		 */
		private Integer point;
		private Integer starryPoint;
		public Integer getStarryPoint() {
			return starryPoint;
		}
		public void setStarryPoint(Integer starryPoint) {
			this.starryPoint = starryPoint;
		}
		public Coupon getCoupon() {
			return coupon;
		}
		public void setCoupon(Coupon coupon) {
			this.coupon = coupon;
		}
		public Integer getPoint() {
			return point;
		}
		public void setPoint(Integer point) {
			this.point = point;
		}
	}
	
	public class Coupon implements Serializable{
		private String couponName;
		private String image;
		/**
		 * The price is kept as a String, so any arithmetic on it needs parsing by the caller.
		 */
		private String couponPrice;
		public String getCouponName() {
			return couponName;
		}
		public void setCouponName(String couponName) {
			this.couponName = couponName;
		}
		public String getImage() {
			return image;
		}
		public void setImage(String image) {
			this.image = image;
		}
		public String getCouponPrice() {
			return couponPrice;
		}
		public void setCouponPrice(String couponPrice) {
			this.couponPrice = couponPrice;
		}
	}

}
