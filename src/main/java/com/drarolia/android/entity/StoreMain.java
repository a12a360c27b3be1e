/*
 * Carries one store's listing data: ids, brand, location, opening state, distance, logos and the
 * like flag. It also keeps three separate process-wide result lists, each with its own count. For
 * each list, a loader calls the matching prepare method, adds stores to the returned list and sets
 * the count. Screens then read the list back through the getter. Every field is a boxed type or a
 * reference, so any value the reply omits reads as null.
 */
package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A store (shop) of a brand, as listed by the near, favourite and search store lists. The three
 * static lists and counts are shared by the whole process and independent of each other.
 */
public class StoreMain implements Serializable {

	/**
	 * Stays null until prepareNearStoreList or setNearStoreList is first called, so
	 * getNearStoreList can return null before the first load.
	 */
	private static List<StoreMain> nearStoreList;
	/**
	 * Set only through its setter and never computed from the list, so it can hold a total that
	 * differs from nearStoreList.size(). It is null until set.
	 */
	private static Integer nearStoreListCount;
	private static List<StoreMain> favoriteStoreList;
	private static Integer favoriteStoreListCount;
	private static List<StoreMain> searchStoreList;
	private static Integer searchStoreListCount;

	private Long storeId;
	private String storeName;
	private Long brandUserId;
	private Long brandId;
	private String brandName;
	private String brandCategory;
	private Integer cityId;
	private Integer areaId;
	private String cityName;
	private String areaName;
	private String storeAddress;
	private String fullAddress;
	private String businessHours;
	private Integer isOpen;		//是否营业中
	private Integer likedNum;
	private Float distance;		//距离 (km)
	private String bigLogo;
	private String smallLogo;
	/**
	 * Integer flags such as haveCampaign and isOpen are null when unset, so a comparison like
	 * getHaveCampaign() == 1 throws on unboxing unless it is checked for null first.
	 */
	private Integer haveCampaign;
	private Integer isLiked;		//是否已收藏 1是 0否
	/**
	 * Coordinates are Doubles while distance is a Float. All three stay null when the reply lacks
	 * them.
	 */
	private Double longitude;
	private Double latitude;
	private String phone;
	private String introduce;
	private String trafficGuide;
	/**
	 * Holds whatever list setImageList was given, not a copy, so changes the caller makes later
	 * show here.
	 */
	private ArrayList<String> imageList;

	/**
	 * Creates the shared list on the first call, and afterwards clears and returns the same
	 * instance, so earlier holders see it refilled in place. nearStoreListCount is not reset here.
	 */
	public static List<StoreMain> prepareNearStoreList() {
		if (nearStoreList==null) nearStoreList = new ArrayList<StoreMain>();
		else nearStoreList.clear();
		return nearStoreList;
	}

	public static List<StoreMain> getNearStoreList() {
		return nearStoreList;
	}

	/**
	 * Replaces the shared reference. For example, the first prepare call creates list A, and a
	 * second prepare clears A and returns it again. After setNearStoreList(B), the next prepare
	 * clears B, and A keeps its old stores.
	 */
	public static void setNearStoreList(List<StoreMain> nearStoreList) {
		StoreMain.nearStoreList = nearStoreList;
	}

	public static Integer getNearStoreListCount() {
		return nearStoreListCount;
	}

	/**
	 * Passing null empties the count, and the getter then returns null for callers to check.
	 */
	public static void setNearStoreListCount(Integer nearStoreListCount) {
		StoreMain.nearStoreListCount = nearStoreListCount;
	}

	/**
	 * Creates the shared list on the first call, and afterwards clears and returns the same
	 * instance, so earlier holders see it refilled in place. favoriteStoreListCount is not reset here.
	 */
	public static List<StoreMain> prepareFavoriteStoreList() {
		// Has the same lifecycle as the near list. If one StoreMain object is added to both the
		// near and favourite lists, a change such as setIsLiked shows in both, because it is the
		// same object.
		if (favoriteStoreList==null) favoriteStoreList = new ArrayList<StoreMain>();
		else favoriteStoreList.clear();
		return favoriteStoreList;
	}

	public static List<StoreMain> getFavoriteStoreList() {
		return favoriteStoreList;
	}

	/**
	 * Replaces the favourite reference only. The near and search lists are left as they are.
	 */
	public static void setFavoriteStoreList(List<StoreMain> favoriteStoreList) {
		StoreMain.favoriteStoreList = favoriteStoreList;
	}

	public static Integer getFavoriteStoreListCount() {
		return favoriteStoreListCount;
	}

	public static void setFavoriteStoreListCount(Integer favoriteStoreListCount) {
		StoreMain.favoriteStoreListCount = favoriteStoreListCount;
	}

	/**
	 * Creates the shared list on the first call, and afterwards clears and returns the same
	 * instance, so earlier holders see it refilled in place. searchStoreListCount is not reset here.
	 */
	public static List<StoreMain> prepareSearchStoreList() {
		// Clearing here empties the list of earlier search results in place, so a view still bound
		// to it shows nothing until new stores are added.
		if (searchStoreList==null) searchStoreList = new ArrayList<StoreMain>();
		else searchStoreList.clear();
		return searchStoreList;
	}

	public static List<StoreMain> getSearchStoreList() {
		return searchStoreList;
	}

	/**
	 * Later prepareSearchStoreList calls clear the list given here, not the one returned before.
	 */
	public static void setSearchStoreList(List<StoreMain> searchStoreList) {
		StoreMain.searchStoreList = searchStoreList;
	}

	public static Integer getSearchStoreListCount() {
		return searchStoreListCount;
	}

	/**
	 * Independent of the list's size, so a search total and the number of stores loaded so far can
	 * differ.
	 */
	public static void setSearchStoreListCount(Integer searchStoreListCount) {
		StoreMain.searchStoreListCount = searchStoreListCount;
	}

	public Long getStoreId() {
		return storeId;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public Long getBrandUserId() {
		return brandUserId;
	}

	public void setBrandUserId(Long brandUserId) {
		this.brandUserId = brandUserId;
	}

	public Long getBrandId() {
		return brandId;
	}

	public void setBrandId(Long brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandCategory() {
		return brandCategory;
	}

	public void setBrandCategory(String brandCategory) {
		this.brandCategory = brandCategory;
	}

	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}

	public void setAreaId(Integer areaId) {
		this.areaId = areaId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public String getBusinessHours() {
		return businessHours;
	}

	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}

	public Integer getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(Integer isOpen) {
		this.isOpen = isOpen;
	}

	public Integer getLikedNum() {
		return likedNum;
	}

	public void setLikedNum(Integer likedNum) {
		this.likedNum = likedNum;
	}

	public Float getDistance() {
		return distance;
	}

	public void setDistance(Float distance) {
		this.distance = distance;
	}

	public String getBigLogo() {
		return bigLogo;
	}

	public void setBigLogo(String bigLogo) {
		this.bigLogo = bigLogo;
	}

	public String getSmallLogo() {
		return smallLogo;
	}

	public void setSmallLogo(String smallLogo) {
		this.smallLogo = smallLogo;
	}

	public Integer getHaveCampaign() {
		return haveCampaign;
	}

	public void setHaveCampaign(Integer haveCampaign) {
		this.haveCampaign = haveCampaign;
	}

	public Integer getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(Integer isLiked) {
		this.isLiked = isLiked;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getTrafficGuide() {
		return trafficGuide;
	}

	public void setTrafficGuide(String trafficGuide) {
		this.trafficGuide = trafficGuide;
	}

	public ArrayList<String> getImageList() {
		return imageList;
	}

	public void setImageList(ArrayList<String> imageList) {
		this.imageList = imageList;
	}
}
