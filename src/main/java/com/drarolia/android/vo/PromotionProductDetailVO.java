/*
 * Serializable pair of a product's nested ProductDetail and a list of SalePromotion locations,
 * both public fields.
 */
package com.drarolia.android.vo;

import com.drarolia.android.entity.Product;
import com.drarolia.android.entity.SalePromotion;

import java.io.Serializable;
import java.util.List;

/**
 * 推广商品详情VO
 */

public class PromotionProductDetailVO implements Serializable {


	public Product.ProductDetail productDetail;

	public List<SalePromotion.Location> locationList;

}
