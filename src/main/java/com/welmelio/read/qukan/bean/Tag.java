/*
 * Bean for a tag parsed from JSON: an id, a display name and a nullable user-tag flag.
 */
package com.welmelio.read.qukan.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tag implements Serializable {
	

	/**
	 * ID
	 */
	@JsonProperty("tagid")
	private String tagid;
	
	/**
	 * 名称
	 */
	@JsonProperty("name")
	private String name;
	
	/**
	 * 是否是用户标签
	 */
	@JsonProperty("isUserTag")
	private Boolean isUserTag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	

	public String getTagid() {
		return tagid;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}
	

	/**
	 * The flag is boxed, so this returns null when the JSON lacks isUserTag, and unboxing that
	 * null throws.
	 */
	public Boolean getIsUserTag() {
		return isUserTag;
	}

	public void setIsUserTag(Boolean isUserTag) {
		this.isUserTag = isUserTag;
	}
	

}
