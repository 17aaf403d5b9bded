/*
 * Bean for one microblog post parsed from JSON: the poster's id, URL, name and avatar, plus the
 * post's id, text, time, reply count and forward count. Every field is a String mapped to the JSON
 * key of the same name. Unknown keys are ignored, and the class is Serializable so a post can be
 * passed whole between components.
 */
package com.welmelio.read.qukan.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeiBo implements Serializable {
	
	/**
	 * 微博用户ID
	 */
	@JsonProperty("weibouserid")
	private String weibouserid;
	
	/**
	 * 微博用户URL
	 */
	@JsonProperty("weibouserurl")
	private String weibouserurl;
	
	/**
	 * 微博用户名
	 */
	@JsonProperty("weibousername")
	private String weibousername;
	
	/**
	 * 微博用户头像
	 */
	@JsonProperty("weibouseravatar")
	private String weibouseravatar;
	
	/**
	 * 微博ID
	 */
	@JsonProperty("weiboid")
	private String weiboid;
	
	/**
	 * 微博内容
	 */
	@JsonProperty("weibocontent")
	private String weibocontent;
	
	/**
	 * 微博时间
	 */
	@JsonProperty("weibodateline")
	private String weibodateline;
	
	/**
	 * 微博回复数
	 */
	@JsonProperty("weiboreplynum")
	private String weiboreplynum;
	
	/**
	 * 微博转发数
	 */
	@JsonProperty("weiboforwardnum")
	private String weiboforwardnum;

	/**
	 * Accessors only; none of them validates or converts a value, and any field whose key is
	 * missing stays null.
	 */
	public String getWeibouserid() {
		return weibouserid;
	}

	public void setWeibouserid(String weibouserid) {
		this.weibouserid = weibouserid;
	}

	public String getWeibouserurl() {
		return weibouserurl;
	}

	public void setWeibouserurl(String weibouserurl) {
		this.weibouserurl = weibouserurl;
	}

	public String getWeibousername() {
		return weibousername;
	}

	public void setWeibousername(String weibousername) {
		this.weibousername = weibousername;
	}

	public String getWeibouseravatar() {
		return weibouseravatar;
	}

	public void setWeibouseravatar(String weibouseravatar) {
		this.weibouseravatar = weibouseravatar;
	}

	public String getWeiboid() {
		return weiboid;
	}

	public void setWeiboid(String weiboid) {
		this.weiboid = weiboid;
	}


	
	public String getWeibocontent() {
		return weibocontent;
	}

	public void setWeibocontent(String weibocontent) {
		this.weibocontent = weibocontent;
	}

	/**
	 * The time is kept exactly as the server sent it, so any formatting or parsing is left to
	 * callers.
	 */
	public String getWeibodateline() {
		return weibodateline;
	}

	public void setWeibodateline(String weibodateline) {
		this.weibodateline = weibodateline;
	}

	/**
	 * The count is a String, so callers must parse it before doing arithmetic and must handle null
	 * or non-numeric text.
	 */
	public String getWeiboreplynum() {
		return weiboreplynum;
	}

	public void setWeiboreplynum(String weiboreplynum) {
		this.weiboreplynum = weiboreplynum;
	}

	/**
	 * Same as the reply count: a raw String that may be null.
	 */
	public String getWeiboforwardnum() {
		return weiboforwardnum;
	}

	public void setWeiboforwardnum(String weiboforwardnum) {
		this.weiboforwardnum = weiboforwardnum;
	}
	
	
	

}
