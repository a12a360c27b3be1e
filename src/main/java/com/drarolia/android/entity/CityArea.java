package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A city with its areas (ShowSetDHO.parseCityAreaList).
 */
public class CityArea implements Serializable {

	private String cityId;
	private String cityName;
	private List<Area> areaList;

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setAreaList(List<Area> areaList) {
		this.areaList = areaList;
	}

	/**
	 * An area (district) of the city. Inner class, created as city.new Area().
	 */
	public class Area implements Serializable {
		private String areaId;
		private String areaName;

		public void setAreaId(String areaId) {
			this.areaId = areaId;
		}

		public void setAreaName(String areaName) {
			this.areaName = areaName;
		}
	}
}
