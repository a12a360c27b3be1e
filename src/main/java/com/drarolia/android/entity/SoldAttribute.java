/*
 * Holds one named group of product attribute entries, with each entry carrying a product id, a
 * promotion product id, a price and an attribute string. Both classes are plain serializable
 * holders with no logic of their own.
 */
package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SoldAttribute implements Serializable {
	
	private String timeName;
	/**
	 * Null until setAttrList is called; the getter returns this same list, not a copy.
	 */
	private ArrayList<ProductAttribute> attrList;
	
	public String getTimeName() {
		return timeName;
	}
	public void setTimeName(String timeName) {
		this.timeName = timeName;
	}
	public ArrayList<ProductAttribute> getAttrList() {
		return attrList;
	}
	public void setAttrList(ArrayList<ProductAttribute> attrList) {
		this.attrList = attrList;
	}

	/**
	 * A non-static inner class, so every instance is bound to an enclosing SoldAttribute. Outside
	 * code must create it as sold.new ProductAttribute(), and serializing an entry also writes
	 * that enclosing object.
	 */
	public class ProductAttribute implements Serializable {
		
		private Long productId;
		private String promotionProductId;
		private Float productPrice;
		private String productAttr;
		
		public Long getProductId() {
			return productId;
		}
		public void setProductId(Long productId) {
			this.productId = productId;
		}
		public String getPromotionProductId() {
			return promotionProductId;
		}
		public void setPromotionProductId(String promotionProductId) {
			this.promotionProductId = promotionProductId;
		}

		public Float getProductPrice() {
			return productPrice;
		}
		public void setProductPrice(Float productPrice) {
			this.productPrice = productPrice;
		}
		public String getProductAttr() {
			return productAttr;
		}
		public void setProductAttr(String productAttr) {
			this.productAttr = productAttr;
		}
		
	}
}
