/*
 * Wraps the app's market endpoints through one lazily created shared instance: loading products to
 * buy, creating and paying orders, posting a money amount and listing unpaid orders. Each method
 * builds an identity map of Waiter authorization and version parameters plus its own fields,
 * clears the shared errorMessage, sends the request through HttpHelper and returns the int code
 * from a MarketDHO parser. A failed request, a blank reply or a parser exception returns -2,
 * except in createOrder, which returns -3. createOrder and payOrder choose their parser from a
 * payment or buy-type value.
 */
package com.drarolia.android.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.android.common.HttpHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.dho.MarketDHO;
import com.drarolia.android.vo.CreateOrderVO;
import com.drarolia.android.vo.GetOrderProductListVO;
import com.drarolia.android.vo.PagingVO;
import com.drarolia.android.vo.PayOrderVO;

import java.util.List;
import java.util.Map;

public class MarketService
{
	/**
	 * Set on the first getInstance call and returned by every later one.
	 */
	private static MarketService marketService;
	/**
	 * Public and static, shared by all callers; each request method resets it to null before
	 * sending.
	 */
	public static String errorMessage = null;
	
	private MarketService()
	{
		
	}
	
	public static MarketService getInstance()
	{
		if( marketService == null )
		marketService = new MarketService();
		
		return marketService;
	}
	
	/**
	 * 粒子下单时拉取商品信息
	 * @param vo
	 * @param payEnter
	 * @param ctx
	 * @param application
	 * @return
	 */
	public int getProductListToBuy( GetOrderProductListVO vo , int payEnter , Context ctx , Application application ){
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String, Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, ctx);
		params = Waiter.setVersionInfo(params, application);
		// payEnter picks the parameters. 0 sends promotion, promotion product, num and product id,
		// and 1 sends only promotion id and num. 2 sends brand user, store and the shopping-cart
		// entries, and any other value sends just the common parameters.
		switch ( payEnter ) {
		case 0:
			params.put("promotionid", vo.getPromotionId());
			params.put("promotionproductid", vo.getPromotionProductId());
			params.put("num", vo.getNum());
			params.put("productid", vo.getProductId());
			break;
		case 1:
			params.put("promotionid", vo.getPromotionId());
			params.put("num", vo.getNum());
			break;
		case 2:
			params.put("branduserid", vo.getBrandUserId());
			params.put("storeid", vo.getStoreId());
			// A null list adds no entries; a list of three strings adds three separate
			// shopcarid_num[] keys.
			List<String> ids = vo.getShoppingcarIds();
			for( int i = 0; ids != null && i < ids.size(); i++ ){
				// new String instances so each entry gets its own key in the identity map
				params.put( new String("shopcarid_num[]") , ids.get(i));
			}
			break;
		}
		errorMessage = null;
		String returnJson = null;
		
		try{
			returnJson = http.sendGet("/mapimarket_v2/get_product_list_to_buy", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try {
				return MarketDHO.parseProductListToBuy( returnJson.trim() );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}
	
	/**
	 * 下单接口
	 * @param vo
	 * @param ctx
	 * @param application
	 * @return
	 */
	public int createOrder( CreateOrderVO vo , Context ctx , Application application ){
		// Read once and used twice: to decide which invoice fields to send and to pick the parser
		// for the reply.
		Integer payment = vo.getPayment();
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String, Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, ctx);
		params = Waiter.setVersionInfo(params, application);
		params.put("buyinfo", vo.getBuyinfo());
		params.put("branduserid", vo.getBrandUserId());
		params.put("storeid", vo.getStoreId());
		params.put("payment", vo.getPayment());
		// orderfrom is always sent as the fixed value 3.
		params.put("orderfrom", 3);
		params.put("payway", vo.getPayway());
		params.put("consigneename", vo.getConsigneeName());
		params.put("tel", vo.getTel());
		params.put("email", vo.getEmail());
		params.put("latitude", vo.getLatitude());
		params.put("longitude", vo.getLongitude());
		params.put("positionremark",vo.getPositionRemark());
		// Invoice fields are added only when payment is 2 and isDeliverInvoice is set; for example
		// payment 3 sends none of them.
		if( payment != null 
				&& payment.intValue() == 2
				 && vo.getIsDeliverInvoice() != null  ){
			params.put( "isdeliverinvoice" , vo.getIsDeliverInvoice() );
			params.put( "invoicetitle" , vo.getInvoiceTitle() );
			// range, address and postcode are added only when isDeliverInvoice is 1; any other
			// value sends just the flag and the invoice title.
			if( vo.getIsDeliverInvoice().intValue() == 1 ){
				params.put( "range" , vo.getRange() );
				params.put( "address" , vo.getAddress() );
				params.put( "postcode" , vo.getZipCode() );
			}
		}
		errorMessage = null;
		String returnJson = null;
		
		try{
			returnJson = http.sendPost("/mapimarket_v2/create_order", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try {
				// Payment 3 uses the default parser and 2 the create-order parser. Any other value
				// ends at -3 even when the server replied, as does a null payment, whose intValue
				// call throws and is caught.
				if( payment.intValue() == 3 )
					return MarketDHO.parseDefaultJson( returnJson.trim() );
				else if( payment.intValue() == 2 )
					return MarketDHO.parseCreateOrder( returnJson.trim() );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// -3 is this method's failure code, unlike the -2 of the other methods.
		return -3;
	}
	
	/**
	 * Posts the money amount as given and returns the default parser's code, or -2.
	 */
	public int payStarryPoint( Float money , Context ctx , Application application ){
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String, Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, ctx);
		params = Waiter.setVersionInfo(params, application);
		params.put("money", money);
		
		errorMessage = null;
		String returnJson = null;
		
		try{
			returnJson = http.sendPost("/mapimarket_v2/pay_starrypoint", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try {
				return MarketDHO.parseDefaultJson( returnJson.trim() );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}
	
	/**
	 * 获取未结算订单列表
	 * @param pvo
	 * @param ctx
	 * @param application
	 * @return
	 */
	public int getFailPayOrderList( PagingVO pvo , Context ctx , Application application ){
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String, Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, ctx);
		params = Waiter.setVersionInfo(params, application);
		// pvo must be non-null; only its page index and count are sent.
		params.put( "pageindex" , pvo.pageIndex );
		params.put( "count" , pvo.count );
		errorMessage = null;
		String returnJson = null;
		
		try{
			returnJson = http.sendGet("/mapimarket_v2/get_order_no_pay_list", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try {
				return MarketDHO.parseFailPayOrderJson( returnJson.trim() );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}
	
	public int payOrder( PayOrderVO payOrderVO , Context ctx , Application application ){
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String, Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, ctx);
		params = Waiter.setVersionInfo(params, application);
		
		// payOrderVO must be non-null; its fields are posted unchanged.
		params.put("orderid", payOrderVO.orderId);
		params.put("buytype", payOrderVO.buyType);
		params.put("latitude", payOrderVO.latitude );
		params.put("longitude", payOrderVO.longitude );
		params.put("positionremark", payOrderVO.positionRemark );
		params.put("payway", payOrderVO.payWay);
		errorMessage = null;
		String returnJson = null;
		
		try{
			returnJson = http.sendPost("/mapimarket_v2/pay_order", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try {
				// buyType picks the parser as payment does in createOrder: 3 for the default
				// parser, 2 for the create-order parser. Other values, or a null buyType, end at
				// -2.
				if( payOrderVO.buyType.intValue() == 3 )
					return MarketDHO.parseDefaultJson( returnJson.trim() );
				else if( payOrderVO.buyType.intValue() == 2 )
					return MarketDHO.parseCreateOrder( returnJson.trim() );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}
}
