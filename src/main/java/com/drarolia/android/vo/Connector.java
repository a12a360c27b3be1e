/*
 * Plain holder with three public fields that callers read and write directly.
 */
package com.drarolia.android.vo;

/**
 * 本地保存的联系人（收礼人）
 */
public class Connector {

	public String name;

	public String phone;

	public String email;

}
