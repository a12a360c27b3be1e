/*
 * Groups a user's e-tickets under one brand, holding the brand's user id, its name, its Eticket
 * list and a per-group detail count. A static list shared process-wide holds the groups;
 * prepareMyEticketList empties and returns that same list for refilling, and the static getter and
 * setter read or replace it.
 */
package com.drarolia.android.entity;

import java.util.ArrayList;
import java.util.List;

public class MyEticketGroupByBrand {

	/**
	 * Null until the first prepare or set; prepare clears rather than reallocates, so anyone
	 * holding the reference sees it emptied.
	 */
	private static List<MyEticketGroupByBrand> myEticketList;

	private Long brandUserId;
	private String brandName;
	private List<Eticket> eticketList;
    /**
     * A per-group count held on each instance, unlike the static count on Eticket.
     */
    private Integer eticketDetailCount;
	
	public static List<MyEticketGroupByBrand> prepareMyEticketList() {
		if (null == myEticketList) {
			myEticketList = new ArrayList<MyEticketGroupByBrand>();
		} else{
		    myEticketList.clear();
        }
		return myEticketList;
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

	public List<Eticket> getEticketList() {
		return eticketList;
	}

	public void setEticketList(List<Eticket> eticketList) {
		this.eticketList = eticketList;
	}

    public static List<MyEticketGroupByBrand> getMyEticketList() {
        return myEticketList;
    }

    public static void setMyEticketList(List<MyEticketGroupByBrand> myEticketList) {
        MyEticketGroupByBrand.myEticketList = myEticketList;
    }

    public Integer getEticketDetailCount() {
        return eticketDetailCount;
    }

    public void setEticketDetailCount(Integer eticketDetailCount) {
        this.eticketDetailCount = eticketDetailCount;
    }
}
