/*
 * Store list query: city, campaign flag, paging and coordinates.
 */
package com.drarolia.android.vo;

public class StoreListVO {
	
	public String city;
	
	public Byte haveCampaign;
	
	public Integer page;
	
	public Integer count;
	
	public Double longitude;
	
	public Double latitude;
	
}
