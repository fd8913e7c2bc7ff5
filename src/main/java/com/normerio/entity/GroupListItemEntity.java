/*
 * A plain bean: every field starts null and is set one at a time, as GroupDetailInfoFragment does
 * from the server's JSON keys of the same names.
 */
package com.normerio.entity;

import java.io.Serializable;

/**
 * A group as the server describes it; handed to GroupDetailInfoActivity as the "Group" extra.
 */
public class GroupListItemEntity implements Serializable {
	/**
	 * A fixed serialVersionUID, so a serialized copy passed in an Intent extra deserializes
	 * against this class.
	 */
	private static final long serialVersionUID = 1L;
	private String gid;
	private String name;
	private String logo;
	private String banner;
	private String description;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
