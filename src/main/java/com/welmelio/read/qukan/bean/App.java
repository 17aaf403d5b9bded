package com.welmelio.read.qukan.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One recommended app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class App implements Serializable {

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 介绍
	 */
	private String description;

	/**
	 * 图标URL
	 */
	private String icon;

	/**
	 * 下载地址
	 */
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
