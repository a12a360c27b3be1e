package com.drarolia.android.entity;

/**
 * Payment for buying starry points (AccountDHO.parseBuyStarryPointJson). It holds the same data as
 * PayInfo, but each reply gives a new object instead of the shared PayInfo instance.
 */
public class PayOrderInfo extends PayInfo {

}
