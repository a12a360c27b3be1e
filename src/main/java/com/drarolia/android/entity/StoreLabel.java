package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product label (tag) of a store.
 */
public class StoreLabel implements Serializable {

	private static List<StoreLabel> labelList;

	private Long tagId;
	private String tagName;

	/**
	 * Creates the shared list on the first call, and afterwards clears and returns the same
	 * instance, so earlier holders see it refilled in place.
	 */
	public static List<StoreLabel> prepareLabelList() {
		if (labelList==null) labelList = new ArrayList<StoreLabel>();
		else labelList.clear();
		return labelList;
	}

	public static List<StoreLabel> getLabelList() {
		return labelList;
	}

	public static void setLabelList(List<StoreLabel> labelList) {
		StoreLabel.labelList = labelList;
	}

	public Long getTagId() {
		return tagId;
	}

	public void setTagId(Long tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
