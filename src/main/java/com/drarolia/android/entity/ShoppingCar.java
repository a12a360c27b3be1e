/*
 * Describes one cart entry for a promotion in a store, with buy count, price, limits and a list of
 * inner Product objects, while a static list gathers the entries. Callers get that list emptied
 * from prepareShoppingCarList, then add entries, each building its products with car.new
 * Product(). Limits exist both on the entry and on each product, and nothing here checks counts
 * against them.
 */
package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One promotion entry of the shopping cart of a store, with its products.
 */
public class ShoppingCar implements Serializable {

	/**
	 * Null until prepareShoppingCarList or setShoppingCarList runs; getShoppingCarList returns
	 * whatever was last stored, including null.
	 */
	private static List<ShoppingCar> shoppingCarList;

	private Long shoppingCarId;
	/**
	 * uuid and brandUserId have setters only, so their values are carried, including through
	 * serialization, but never read back here.
	 */
	private String uuid;
	private Integer promotionType;
	private Long promotionId;
	private String promotionName;
	/**
	 * promotionBuyNum and promotionPrice are Integer and Float, so both are null until set and
	 * unboxing them then throws NullPointerException.
	 */
	private Integer promotionBuyNum;
	private Float promotionPrice;
	private Long brandUserId;
	private Long storeId;
	/**
	 * Entry-level limits; each Product has its own minBuyNum and maxBuyNum, and setting one pair
	 * leaves the other unchanged.
	 */
	private Integer minBuyNum;
	private Integer maxBuyNum;
	/**
	 * setProductList keeps the caller's list object itself, so later additions to that list appear
	 * through getProductList.
	 */
	private List<Product> productList;

	/**
	 * Creates the shared list on the first call, and afterwards clears and returns the same
	 * instance, so earlier holders see it refilled in place.
	 */
	public static List<ShoppingCar> prepareShoppingCarList() {
		// After setShoppingCarList(null) a new ArrayList is made here, and after a caller-supplied
		// list was set, that list is cleared instead of replaced.
		if (shoppingCarList==null) shoppingCarList = new ArrayList<ShoppingCar>();
		else shoppingCarList.clear();
		return shoppingCarList;
	}

	public static List<ShoppingCar> getShoppingCarList() {
		return shoppingCarList;
	}

	public static void setShoppingCarList(List<ShoppingCar> shoppingCarList) {
		ShoppingCar.shoppingCarList = shoppingCarList;
	}

	public Long getShoppingCarId() {
		return shoppingCarId;
	}

	public void setShoppingCarId(Long shoppingCarId) {
		this.shoppingCarId = shoppingCarId;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Integer getPromotionType() {
		return promotionType;
	}

	public void setPromotionType(Integer promotionType) {
		this.promotionType = promotionType;
	}

	public Long getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(Long promotionId) {
		this.promotionId = promotionId;
	}

	public String getPromotionName() {
		return promotionName;
	}

	public void setPromotionName(String promotionName) {
		this.promotionName = promotionName;
	}

	public Integer getPromotionBuyNum() {
		return promotionBuyNum;
	}

	public void setPromotionBuyNum(Integer promotionBuyNum) {
		this.promotionBuyNum = promotionBuyNum;
	}

	public Float getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(Float promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public void setBrandUserId(Long brandUserId) {
		this.brandUserId = brandUserId;
	}

	public Long getStoreId() {
		return storeId;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	public Integer getMinBuyNum() {
		return minBuyNum;
	}

	public void setMinBuyNum(Integer minBuyNum) {
		this.minBuyNum = minBuyNum;
	}

	public Integer getMaxBuyNum() {
		return maxBuyNum;
	}

	public void setMaxBuyNum(Integer maxBuyNum) {
		this.maxBuyNum = maxBuyNum;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}

	/**
	 * One product of a cart entry. Inner class, created as car.new Product(); productId is a
	 * string here.
	 */
	public class Product implements Serializable {
		/**
		 * Each Product keeps a hidden reference to the ShoppingCar used in car.new, so serializing
		 * a product also writes its cart entry.
		 */
		private String productId;
		private String promotionProductId;
		private String productName;
		private String productType;
		private Integer productBuyNum;
		private Float productPrice;
		/**
		 * Product-level limits stored as given; productBuyNum may be set outside them, since no
		 * setter here checks.
		 */
		private Integer minBuyNum;
		private Integer maxBuyNum;
		private String timeName;
		/**
		 * productAttr has a setter only; nothing in this class reads it back.
		 */
		private String productAttr;

		public String getProductId() {
			return productId;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public void setPromotionProductId(String promotionProductId) {
			this.promotionProductId = promotionProductId;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getProductType() {
			return productType;
		}

		public void setProductType(String productType) {
			this.productType = productType;
		}

		public Integer getProductBuyNum() {
			return productBuyNum;
		}

		public void setProductBuyNum(Integer productBuyNum) {
			this.productBuyNum = productBuyNum;
		}

		public Float getProductPrice() {
			return productPrice;
		}

		public void setProductPrice(Float productPrice) {
			this.productPrice = productPrice;
		}

		public Integer getMinBuyNum() {
			return minBuyNum;
		}

		public void setMinBuyNum(Integer minBuyNum) {
			this.minBuyNum = minBuyNum;
		}

		public Integer getMaxBuyNum() {
			return maxBuyNum;
		}

		public void setMaxBuyNum(Integer maxBuyNum) {
			this.maxBuyNum = maxBuyNum;
		}

		public String getTimeName() {
			return timeName;
		}

		public void setTimeName(String timeName) {
			this.timeName = timeName;
		}

		public void setProductAttr(String productAttr) {
			this.productAttr = productAttr;
		}
	}
}
