/*
 * Reads the scheme and data string of the intent that started this activity when it is created.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 此页面用来接收App间传过来的一些参数（或额外的处理）
 * 
 */
public class OpenAppAdapterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取本私有协议用scheme字符串
		String scheme = getIntent().getScheme();
		// 获取其它Uri参数
		String uriStr = getIntent().getDataString();
	}
	
}
