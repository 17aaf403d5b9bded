/*
 * Bean for a menu tag that is read from JSON through Jackson and stored through the afinal SQLite
 * annotations, with tagid as the key. It also holds two local flags that are not mapped to JSON
 * keys. Two tags are equal when both their tagid and their tagname match, and hashCode uses the
 * same pair.
 */
package com.welmelio.read.qukan.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Unknown JSON keys are skipped, so extra server fields do not make parsing fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuTag implements Serializable {
	
	/**
	 * 是否下载
	 */
	private boolean isDownload;
	
	/**
	 * 是否用户标签
	 */
	private boolean isUserTag = true;
	
	/**
	 * 标签ID
	 */
	@Id
	@JsonProperty("tagid")
	private String tagid;
	/**
	 * 标签名称
	 */
	@JsonProperty("name")
	private String tagname;
	/**
	 * 是否有新内容
	 */
	@JsonProperty("new")
	private String isNew;
	
	
	
	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public boolean isUserTag() {
		return isUserTag;
	}

	public void setUserTag(boolean isUserTag) {
		this.isUserTag = isUserTag;
	}

	public String getTagid() {
		return tagid;
	}
	
	public void setTagid(String tagid) {
		this.tagid = tagid;
	}
	
	public String getTagname() {
		return tagname;
	}
	
	public void setTagname(String tagname) {
		this.tagname = tagname;
	}
	
	public String getIsNew() {
		return isNew;
	}
	
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	/**
	 * Same reference gives true; null or a non-MenuTag gives false; otherwise both tagid and
	 * tagname must be equal. isDownload, isUserTag and isNew are not compared, so two tags that
	 * differ only in those flags are equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEqual = true;
		if(this == o){
			isEqual = true;
		}else {
			if(o == null){
				isEqual = false;
			}else {
				if(o instanceof MenuTag){
					MenuTag tag = (MenuTag) o;
					if(!getTagid().equals(tag.getTagid())){
						isEqual = false;
					}else {
						if(!getTagname().equals(tag.getTagname())){
							isEqual = false;
						}
					}
				}else {
					isEqual = false;
				}
			}
		}
		return isEqual;
	}

	/** Built from tagid and tagname, as equals compares them. */
	@Override
	public int hashCode() {
		return (getTagid() + "|" + getTagname()).hashCode();
	}

	
	
	

}
