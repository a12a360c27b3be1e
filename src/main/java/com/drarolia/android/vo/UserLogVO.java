/*
 * Log record fields: type, ids, app id, coordinates and ip address.
 */
package com.drarolia.android.vo;

public class UserLogVO {

	public Integer type;
	
	public Long id;
	
	public String sId;
	
	public Long brandUserId;
	
	public Integer appId;
	
	public Double latitude;
	
	public Double longitude;
	
	public String ip;
}
