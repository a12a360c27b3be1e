/*
 * Holds one product category as a parent id and name plus a list of SubType children, through
 * plain setters and getters with no checks.
 */
package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A product category with its sub categories (ShowSetDHO.parseCommonProductCategory).
 */
public class Category implements Serializable {

	private Integer superTypeId;
	private String superTypeName;
	/**
	 * Stays null until setSubTypeList is called, and the setter keeps the caller's list object
	 * itself, so later changes to that list show through getSubTypeList.
	 */
	private List<SubType> subTypeList;

	public Integer getSuperTypeId() {
		return superTypeId;
	}

	public void setSuperTypeId(Integer superTypeId) {
		this.superTypeId = superTypeId;
	}

	public String getSuperTypeName() {
		return superTypeName;
	}

	public void setSuperTypeName(String superTypeName) {
		this.superTypeName = superTypeName;
	}

	public List<SubType> getSubTypeList() {
		return subTypeList;
	}

	public void setSubTypeList(List<SubType> subTypeList) {
		this.subTypeList = subTypeList;
	}

	/**
	 * A sub category. Inner class, created as category.new SubType().
	 */
	public class SubType implements Serializable {
		/**
		 * Each SubType keeps a hidden reference to the Category that created it, so serializing a
		 * SubType also writes its parent category.
		 */
		private Integer subTypeId;
		private String subTypeName;

		public Integer getSubTypeId() {
			return subTypeId;
		}

		public void setSubTypeId(Integer subTypeId) {
			this.subTypeId = subTypeId;
		}

		public String getSubTypeName() {
			return subTypeName;
		}

		public void setSubTypeName(String subTypeName) {
			this.subTypeName = subTypeName;
		}
	}
}
