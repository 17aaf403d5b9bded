package com.welmelio.read.qukan.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The newest version the server offers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Version implements Serializable {

	/**
	 * 版本号
	 */
	private String version;

	/**
	 * 下载地址
	 */
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
