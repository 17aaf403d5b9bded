package com.welmelio.read.qukan.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * One hot group: its time and its articles, the first one shown as the header.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Hot implements Serializable {

	/**
	 * 添加时间（秒）
	 */
	private String addtime;

	/**
	 * 文章列表
	 */
	private List<Article> list;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public List<Article> getList() {
		return list;
	}

	public void setList(List<Article> list) {
		this.list = list;
	}

}
