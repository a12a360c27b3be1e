/*
 * Serializable holder of five Integer campaign counts, each with a plain getter and setter. Being
 * boxed, any count never set reads as null rather than zero. Being Serializable lets it travel
 * inside the serializable ManyPicVO.
 */
package com.drarolia.android.vo;

import java.io.Serializable;

public class CampaignCountVO implements Serializable {
	private Integer total;
	private Integer flash;
	private Integer dump;
	private Integer special;
	private Integer announce;

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public Integer getFlash() {
		return flash;
	}

	public void setFlash(Integer flash) {
		this.flash = flash;
	}

	public Integer getDump() {
		return dump;
	}

	public void setDump(Integer dump) {
		this.dump = dump;
	}

	public Integer getSpecial() {
		return special;
	}

	public void setSpecial(Integer special) {
		this.special = special;
	}

	public Integer getAnnounce() {
		return announce;
	}

	public void setAnnounce(Integer announce) {
		this.announce = announce;
	}
}
