/*
 * Invoice fields shared by order requests. Each setter stores its value as given, and every field
 * stays null until set.
 */
package com.drarolia.android.vo;

/**
 * 发票信息VO
 * range is "province_city_area". Range, address, zip code and jiangZheHu are set only for
 * delivery (isDeliverInvoice 1).
 */
public class InvoiceVO {

	private Integer isDeliverInvoice;
	private String invoiceTitle;
	/**
	 * One string holding three parts joined by underscores. For example, "a_b_c" means province a,
	 * city b and area c.
	 */
	private String range;
	private String address;
	private String zipCode;
	/**
	 * This field can be set through setJiangZheHu, but this class has no getter for it.
	 */
	private Boolean jiangZheHu;

	public Integer getIsDeliverInvoice() {
		return isDeliverInvoice;
	}

	public void setIsDeliverInvoice(Integer isDeliverInvoice) {
		this.isDeliverInvoice = isDeliverInvoice;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setJiangZheHu(Boolean jiangZheHu) {
		this.jiangZheHu = jiangZheHu;
	}
}
