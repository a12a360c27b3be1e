/*
 * Describes one social network option by id, code, name, image and bind value, and keeps a static
 * list of such options shared by all callers. translateSNSId turns a numeric network id into a
 * display name without using any instance.
 */
package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ThirdSNS implements Serializable {
	
	private Integer id;
	private String  code;
	private String  name;
	private String  image;
	/**
	 * A boxed Integer code rather than a boolean; it is null until setBind runs.
	 */
	private Integer bind;
	
	/**
	 * Static and shared. prepareSNSList empties it in place, and setSnsList replaces it outright.
	 */
	private static List<ThirdSNS> snsList = null;
	
	/**
	 * Creates the list on the first call and clears the same list on later calls, so earlier
	 * references see it emptied; fill it only after this call.
	 */
	public static List<ThirdSNS> prepareSNSList() {
		if(snsList == null) {
			snsList = new ArrayList<ThirdSNS>();
		} else {
			snsList.clear();
		}
		
		return snsList;
	}

	public static List<ThirdSNS> getSnsList() {
		return snsList;
	}

	public static void setSnsList(List<ThirdSNS> snsList) {
		ThirdSNS.snsList = snsList;
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Integer getBind() {
		return bind;
	}

	public void setBind(Integer bind) {
		this.bind = bind;
	}
	
	/**
	 * Maps the known ids to fixed Chinese names. Any other id falls through to its decimal text,
	 * so 7 returns "7" and -1 returns "-1".
	 */
	public static String translateSNSId(int snsId) {
		String snsName;
		switch (snsId) {
		case 1:
			snsName = "新浪微博";
			break;
		case 2:
			snsName = "网易微博";
			break;
		case 3:
			snsName = "腾讯微博";
			break;
		case 4:
			snsName = "豆瓣";
			break;
		case 5:
			snsName = "搜狐微博";
			break;
		// The ids jump from 5 to 101, so 6 through 100 take the default branch and come back as
		// digits.
		case 101:
			snsName = "人人网";
			break;
		case 102:
			snsName = "开心网";
			break;
		default:
			snsName = new Integer(snsId).toString();
			break;
		}
		
		return snsName;
	}

}
