package com.welmelio.read.qukan.api;

/**
 * Base addresses of the news server. Each ends in a query, so callers append "&m=..." or
 * "&mod=...".
 */
public class ApiConfig {

	public static final String HOST = "http://www.newsapp.example";

	/** 新闻接口 */
	public static final String WAPNEWS = HOST + "/index.php?app=wapnews";

	/** 用户中心接口 */
	public static final String APPAPI = HOST + "/center/index.php?app=appapi";
}
