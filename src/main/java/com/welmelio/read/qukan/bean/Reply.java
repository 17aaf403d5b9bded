/*
 * Bean for one reply from a JSON reply list. It holds the replying user's id, URL, name and
 * avatar, plus the reply id and its text. Every value is a String copied as-is from the JSON key
 * of the same name, and Serializable lets an instance be passed whole between components.
 */
package com.welmelio.read.qukan.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Unknown keys are ignored, so the server can add fields without breaking parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Reply implements Serializable {


	/**
	 * 回复用户id
	 */
	@JsonProperty("replyuserid")
	private String replyuserid;
	/**
	 * 回复用户URL
	 */
	@JsonProperty("replyuserurl")
	private String replyuserurl;
	
	/**
	 * 回复用户名
	 */
	@JsonProperty("replyusername")
	private String replyusername;
	
	/**
	 * 回复用户头像
	 */
	@JsonProperty("replyuseravatar")
	private String replyuseravatar;
	
	/**
	 * 回复id
	 */
	@JsonProperty("replyid")
	private String replyid;
	
	/**
	 * 回复内容
	 */
	@JsonProperty("replycontent")
	private String replycontent;

	/**
	 * Plain accessors with no checks; each field stays null when its key is absent from the JSON.
	 */
	public String getReplyuserid() {
		return replyuserid;
	}

	public void setReplyuserid(String replyuserid) {
		this.replyuserid = replyuserid;
	}

	public String getReplyuserurl() {
		return replyuserurl;
	}

	public void setReplyuserurl(String replyuserurl) {
		this.replyuserurl = replyuserurl;
	}

	public String getReplyusername() {
		return replyusername;
	}

	public void setReplyusername(String replyusername) {
		this.replyusername = replyusername;
	}

	public String getReplyuseravatar() {
		return replyuseravatar;
	}

	public void setReplyuseravatar(String replyuseravatar) {
		this.replyuseravatar = replyuseravatar;
	}

	public String getReplyid() {
		return replyid;
	}

	public void setReplyid(String replyid) {
		this.replyid = replyid;
	}
	

	public String getReplycontent() {
		return replycontent;
	}

	public void setReplycontent(String replycontent) {
		this.replycontent = replycontent;
	}

	
	

}
