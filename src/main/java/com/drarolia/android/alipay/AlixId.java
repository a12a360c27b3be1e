/*
 * Distinct integer request codes offset from BASE_ID: 1 marks a payment, 2 an install check.
 */
package com.drarolia.android.alipay;

public final class AlixId
{
    public static final int BASE_ID = 0;
    
    public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
    
    //支付宝支付标识
    public static final int RQF_PAY = BASE_ID + 1;
}
