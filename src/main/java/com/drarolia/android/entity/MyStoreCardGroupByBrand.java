/*
 * Groups the stored cards of one brand, holding the brand's user id and name, an ArrayList of
 * StoreCard and a per-group detail count. A static ArrayList shared across the process holds all
 * groups, next to a static total count. prepareMyStoreCardList empties and returns that one list
 * for refilling, and the static getter returns the same object typed as ArrayList.
 */
package com.drarolia.android.entity;

import java.util.ArrayList;
import java.util.List;

public class MyStoreCardGroupByBrand {

    /**
     * Declared as ArrayList while prepareMyStoreCardList returns it as List, so callers needing
     * ArrayList-only methods get it through getMyStoreCardList.
     */
    private static ArrayList<MyStoreCardGroupByBrand> myStoreCardList;

	private Long brandUserId;
	private String brandName;
	private ArrayList<StoreCard> storeCardList;
    private Integer storeCardDetailCount;

    /**
     * Static, so it is a single total for all groups; prepareMyStoreCardList leaves it unchanged.
     */
    private static Integer myStoreCardCount;
	
	public static List<MyStoreCardGroupByBrand> prepareMyStoreCardList() {
		if (null == myStoreCardList) {
			myStoreCardList = new ArrayList<MyStoreCardGroupByBrand>();
		} else{
		    myStoreCardList.clear();
        }
		return myStoreCardList;
	}

	public Long getBrandUserId() {
        return brandUserId;
    }

    public void setBrandUserId(Long brandUserId) {
        this.brandUserId = brandUserId;
    }

    public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

    public static ArrayList<MyStoreCardGroupByBrand> getMyStoreCardList() {
        return myStoreCardList;
    }

    public static void setMyStoreCardList(ArrayList<MyStoreCardGroupByBrand> myStoreCardList) {
        MyStoreCardGroupByBrand.myStoreCardList = myStoreCardList;
    }

    public ArrayList<StoreCard> getStoreCardList() {
        return storeCardList;
    }

    public void setStoreCardList(ArrayList<StoreCard> storeCardList) {
        this.storeCardList = storeCardList;
    }

    public Integer getStoreCardDetailCount() {
        return storeCardDetailCount;
    }

    public void setStoreCardDetailCount(Integer storeCardDetailCount) {
        this.storeCardDetailCount = storeCardDetailCount;
    }

    public static Integer getMyStoreCardCount() {
        return myStoreCardCount;
    }

    public static void setMyStoreCardCount(Integer myStoreCardCount) {
        MyStoreCardGroupByBrand.myStoreCardCount = myStoreCardCount;
    }
}
