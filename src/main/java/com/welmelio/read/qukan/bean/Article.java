package com.welmelio.read.qukan.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * One article as parsed from JSON; also a FinalDb row keyed by id (articleid_catid). The content list is not stored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Article implements Serializable {

	/**
	 * 数据库主键：articleid_catid
	 */
	private String id;

	/**
	 * 文章ID
	 */
	private String articleid;

	/**
	 * 栏目ID
	 */
	private String catid;

	/**
	 * 标题
	 */
	private String title;

	/**
	 * 摘要
	 */
	private String description;

	/**
	 * 缩略图URL
	 */
	private String thumb;

	/**
	 * 发布时间（秒）
	 */
	private String inputtime;

	/**
	 * 更新时间（文字）
	 */
	private String updatetime;

	/**
	 * 回复数
	 */
	private String replys;

	/**
	 * 网页地址
	 */
	private String weburl;

	/**
	 * 评论话题ID，"0"表示尚未获取
	 */
	private String wbTopicid;

	/**
	 * 正文：文字段落与以http开头的图片地址
	 */
	private List<String> content;

	/**
	 * 是否收藏
	 */
	private boolean isCollect;

	/**
	 * 收藏时间（毫秒）
	 */
	private long collectTime;

	/**
	 * 是否标记删除
	 */
	private boolean isnNeedDelete;

	/**
	 * 缩略图本地路径
	 */
	private String thumPath;

	/**
	 * 正文图片URL
	 */
	private String contentThum;

	/**
	 * 正文图片本地路径
	 */
	private String contentPath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getInputtime() {
		return inputtime;
	}

	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getReplys() {
		return replys;
	}

	public void setReplys(String replys) {
		this.replys = replys;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public String getWbTopicid() {
		return wbTopicid;
	}

	public void setWbTopicid(String wbTopicid) {
		this.wbTopicid = wbTopicid;
	}

	public List<String> getContent() {
		return content;
	}

	public void setContent(List<String> content) {
		this.content = content;
	}

	public boolean isCollect() {
		return isCollect;
	}

	public void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}

	public long getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(long collectTime) {
		this.collectTime = collectTime;
	}

	public boolean isIsnNeedDelete() {
		return isnNeedDelete;
	}

	public void setIsnNeedDelete(boolean isnNeedDelete) {
		this.isnNeedDelete = isnNeedDelete;
	}

	public String getThumPath() {
		return thumPath;
	}

	public void setThumPath(String thumPath) {
		this.thumPath = thumPath;
	}

	public String getContentThum() {
		return contentThum;
	}

	public void setContentThum(String contentThum) {
		this.contentThum = contentThum;
	}

	public String getContentPath() {
		return contentPath;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

}
