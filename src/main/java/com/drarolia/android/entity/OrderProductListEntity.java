/*
 * Describes an order being placed, with brand data, flags and a list of PromotionProduct entries
 * that each carry their own Product list. One shared instance is reached through getInstance,
 * which creates it lazily, and setOrderEntity swaps or drops it. The raw order JSONArray sits
 * beside the parsed fields and is lost on serialization while the rest is kept. Both nested types
 * are inner classes, so they are created through an existing entity and serialize together with
 * it.
 */
package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;

/**
 * The promotions and products the user is about to order, with the brand they belong to.
 */
public class OrderProductListEntity implements Serializable {

	/**
	 * Process-wide holder, read and written only by getInstance and setOrderEntity.
	 */
	private static OrderProductListEntity orderEntity;

	/**
	 * The products of the order being placed, as MarketDHO.parseProductListToBuy left them.
	 * Never returns null: an empty entity is created and kept on first use.
	 */
	public static OrderProductListEntity getInstance() {
		if (orderEntity == null) orderEntity = new OrderProductListEntity();
		return orderEntity;
	}

	/**
	 * Passing null drops the held entity, so the next getInstance returns a new empty one; passing
	 * another entity makes getInstance return that object.
	 */
	public static void setOrderEntity(OrderProductListEntity orderEntity) {
		OrderProductListEntity.orderEntity = orderEntity;
	}

	/**
	 * Like every field here it is a boxed or reference type, so it stays null until its setter
	 * runs.
	 */
	private Integer isShoppingCar;
	private Long brandUserId;
	private Integer supplyDeliver;
	private Integer supportStarryPoint;
	private List<PromotionProduct> shoppingcarList;	//购物车中的促销及商品
	private String brandLogoUrl;
	private String brandName;
	/**
	 * Entity-level buy value; PromotionProduct has its own buy field, and the two are set
	 * separately.
	 */
	private Integer buy;
	/**
	 * The raw "order" array of the reply. JSONArray is not Serializable, so it is transient and
	 * is not carried when this entity is serialized.
	 */
	private transient JSONArray orderArray;

	public void setIsShoppingCar(Integer isShoppingCar) {
		this.isShoppingCar = isShoppingCar;
	}

	public Long getBrandUserId() {
		return brandUserId;
	}

	public void setBrandUserId(Long brandUserId) {
		this.brandUserId = brandUserId;
	}

	public Integer getSupplyDeliver() {
		return supplyDeliver;
	}

	public void setSupplyDeliver(Integer supplyDeliver) {
		this.supplyDeliver = supplyDeliver;
	}

	public Integer getSupportStarryPoint() {
		return supportStarryPoint;
	}

	public void setSupportStarryPoint(Integer supportStarryPoint) {
		this.supportStarryPoint = supportStarryPoint;
	}

	public List<PromotionProduct> getShoppingcarList() {
		return shoppingcarList;
	}

	public void setShoppingcarList(List<PromotionProduct> shoppingcarList) {
		this.shoppingcarList = shoppingcarList;
	}

	public void setBrandLogoUrl(String brandLogoUrl) {
		this.brandLogoUrl = brandLogoUrl;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public Integer getBuy() {
		return buy;
	}

	public void setBuy(Integer buy) {
		this.buy = buy;
	}

	/**
	 * Returns null until setOrderArray runs, and also on any copy rebuilt by deserialization,
	 * because the field is transient.
	 */
	public JSONArray getOrderArray() {
		return orderArray;
	}

	public void setOrderArray(JSONArray orderArray) {
		this.orderArray = orderArray;
	}

	/**
	 * A promotion in the order with its products. Inner class, created as
	 * entity.new PromotionProduct().
	 */
	public class PromotionProduct implements Serializable {
		/**
		 * Holds a hidden reference to its enclosing entity, so serializing a PromotionProduct
		 * writes that entity too, without its transient orderArray.
		 */
		private Long promotionId;
		private String name;
		private String caseType;
		private String logoFile;
		private Integer isMemberJoin;
		private Integer isPackSale;
		/**
		 * startTime, deadline and the timer fields are stored as given; nothing here converts or
		 * compares them.
		 */
		private Long startTime;
		private Long deadline;
		private Integer timerWeek;
		private Long timerBeginTime;
		private Long timerEndTime;
		private Integer payDelay;
		private Float sellPrice;
		private Float marketPrice;
		/**
		 * setQuantity accepts any value, including one outside minNum to maxNum or null, since no
		 * setter here checks.
		 */
		private Integer minNum;
		private Integer maxNum;
		private String message;
		private Integer buy;
		private Integer quantity;
		/**
		 * setProductList keeps the caller's list object, so adding to that list afterwards changes
		 * what getProductList returns.
		 */
		private List<Product> productList;

		public void setPromotionId(Long promotionId) {
			this.promotionId = promotionId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setCaseType(String caseType) {
			this.caseType = caseType;
		}

		public String getLogoFile() {
			return logoFile;
		}

		public void setLogoFile(String logoFile) {
			this.logoFile = logoFile;
		}

		public void setIsMemberJoin(Integer isMemberJoin) {
			this.isMemberJoin = isMemberJoin;
		}

		public Integer getIsPackSale() {
			return isPackSale;
		}

		public void setIsPackSale(Integer isPackSale) {
			this.isPackSale = isPackSale;
		}

		public void setStartTime(Long startTime) {
			this.startTime = startTime;
		}

		public void setDeadline(Long deadline) {
			this.deadline = deadline;
		}

		public void setTimerWeek(Integer timerWeek) {
			this.timerWeek = timerWeek;
		}

		public void setTimerBeginTime(Long timerBeginTime) {
			this.timerBeginTime = timerBeginTime;
		}

		public void setTimerEndTime(Long timerEndTime) {
			this.timerEndTime = timerEndTime;
		}

		public void setPayDelay(Integer payDelay) {
			this.payDelay = payDelay;
		}

		public Float getSellPrice() {
			return sellPrice;
		}

		public void setSellPrice(Float sellPrice) {
			this.sellPrice = sellPrice;
		}

		public void setMarketPrice(Float marketPrice) {
			this.marketPrice = marketPrice;
		}

		public void setMinNum(Integer minNum) {
			this.minNum = minNum;
		}

		public void setMaxNum(Integer maxNum) {
			this.maxNum = maxNum;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public Integer getBuy() {
			return buy;
		}

		public void setBuy(Integer buy) {
			this.buy = buy;
		}

		public Integer getQuantity() {
			return quantity;
		}

		public void setQuantity(Integer quantity) {
			this.quantity = quantity;
		}

		public List<Product> getProductList() {
			return productList;
		}

		public void setProductList(List<Product> productList) {
			this.productList = productList;
		}
	}

	/**
	 * A product of a promotion in the order. Inner class, created as entity.new Product().
	 */
	public class Product implements Serializable {
		/**
		 * Separate from ShoppingCar.Product: here the id is a Long named id, and the product is
		 * bound to an OrderProductListEntity rather than to a cart entry.
		 */
		private Long id;
		private String promotionProductId;
		private String name;
		private String kind;
		private String kindDesc;
		private Float marketPrice;
		private Float sellPrice;
		private Integer starryPoint;
		/**
		 * Product-level limits, distinct from the promotion's minNum and maxNum; only minNum has a
		 * getter.
		 */
		private Integer minNum;
		private Integer maxNum;
		private String unit;
		private String bigImage;
		/**
		 * Integer flag with a setter only; nothing in this class reads it back.
		 */
		private Integer isViewPrice;
		private Integer canUseNum;
		/**
		 * Stored as given; nothing here applies the discount to sellPrice or marketPrice.
		 */
		private Float discount;
		/**
		 * Quantity of this product, separate from the enclosing PromotionProduct's quantity;
		 * setting one does not change the other.
		 */
		private Integer quantity;

		public void setId(Long id) {
			this.id = id;
		}

		public void setPromotionProductId(String promotionProductId) {
			this.promotionProductId = promotionProductId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getKind() {
			return kind;
		}

		public void setKind(String kind) {
			this.kind = kind;
		}

		public void setKindDesc(String kindDesc) {
			this.kindDesc = kindDesc;
		}

		public void setMarketPrice(Float marketPrice) {
			this.marketPrice = marketPrice;
		}

		public Float getSellPrice() {
			return sellPrice;
		}

		public void setSellPrice(Float sellPrice) {
			this.sellPrice = sellPrice;
		}

		public Integer getStarryPoint() {
			return starryPoint;
		}

		public void setStarryPoint(Integer starryPoint) {
			this.starryPoint = starryPoint;
		}

		public Integer getMinNum() {
			return minNum;
		}

		public void setMinNum(Integer minNum) {
			this.minNum = minNum;
		}

		public void setMaxNum(Integer maxNum) {
			this.maxNum = maxNum;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public String getBigImage() {
			return bigImage;
		}

		public void setBigImage(String bigImage) {
			this.bigImage = bigImage;
		}

		public void setIsViewPrice(Integer isViewPrice) {
			this.isViewPrice = isViewPrice;
		}

		public void setCanUseNum(Integer canUseNum) {
			this.canUseNum = canUseNum;
		}

		public void setDiscount(Float discount) {
			this.discount = discount;
		}

		public Integer getQuantity() {
			return quantity;
		}

		public void setQuantity(Integer quantity) {
			this.quantity = quantity;
		}
	}
}
