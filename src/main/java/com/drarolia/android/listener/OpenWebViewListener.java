package com.drarolia.android.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.drarolia.android.activity.WebViewActivity;

/**
 * Opens the web page of a chop card award or product in WebViewActivity. urlType 0 is a goods
 * award or a product, 1 a coupon award; the id is the product or coupon id ("" when unknown).
 * The pages lie on the community server, the host HttpHelper sends its requests to.
 */
public class OpenWebViewListener implements View.OnClickListener {

	public static final int URL_TYPE_GOODS = 0;
	public static final int URL_TYPE_COUPON = 1;

	private static final String HOST = System.getProperty("drarolia.community.url", "http://www.community.example");
	private static final String GOODS_DETAIL_PATH = "/goods_detail/";
	private static final String COUPON_DETAIL_PATH = "/coupon_detail/";

	private Context context;
	private int urlType;
	private String productId;

	public OpenWebViewListener(Context context, int urlType, String productId) {
		this.context = context;
		this.urlType = urlType;
		this.productId = productId;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("webview_url", getUrl());
		context.startActivity(intent);
	}

	/**
	 * The page URL: coupons for urlType 1, goods for 0 and any other type.
	 */
	private String getUrl() {
		String path = urlType == URL_TYPE_COUPON ? COUPON_DETAIL_PATH : GOODS_DETAIL_PATH;
		return HOST + path + productId;
	}
}
