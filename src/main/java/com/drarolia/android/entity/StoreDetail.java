package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of a store (StoreDHO.parseStoreDetail).
 */
public class StoreDetail implements Serializable {

	private String phone;
	private String introduce;
	private String addressExplain;
	private List<StoreImage> imageList;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setAddressExplain(String addressExplain) {
		this.addressExplain = addressExplain;
	}

	public void setImageList(List<StoreImage> imageList) {
		this.imageList = imageList;
	}

	/**
	 * Inner class, created as detail.new StoreImage(). StoreDHO writes the two fields directly.
	 */
	public class StoreImage implements Serializable {
		public String bigImage;
		public String smallImage;
	}
}
